/*
 * Static helpers that check whether an intent has a handler, convert dp to pixels with the
 * application's display metrics, start an email composer, force the action bar's overflow button
 * through reflection, and show a short message. sendEmail falls back to showMessage when no app
 * can take its mailto intent. showMessage picks a Snackbar or a Toast by the type of the context.
 */
package by.fentaria.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.log.Logger;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.objects.ViewProvider;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;

public class AppUtils {

    public static boolean canResolveIntent(Intent intent, Context context) {
        // False for a null intent as well as for one that no installed activity can handle.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static float dipToPixels(float dipValue) {
        // Uses the application context's metrics, not the caller's; at density 2.0, 16dp gives
        // 32.0 pixels.
        DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static void sendEmail(Context context, String email, String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.setData(Uri.parse("mailto:" + email));
        if (canResolveIntent(intent, context)) {
            context.startActivity(intent);
        } else {
            showMessage(context, R.string.not_found_app, Toast.LENGTH_SHORT);
        }
    }


    public static void forceOverflowMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Any reflection failure, such as the field being absent, is caught and logged, and
            // the menu stays as it was.
            try {
                // pretend there is no hardware menu key so the action bar shows the overflow button
                ViewConfiguration config = ViewConfiguration.get(App.getAppContext());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
                Logger.StaticLogger.error(e, false);
            }
        }
    }


    public static int dipToPixelsInt(float dipValue) {
        // The cast truncates toward zero: 1.5dp at density 1.5 is 2.25 pixels, giving 2.
        return (int) dipToPixels(dipValue);
    }


    public static void showMessage(Context context, int messageId, int duration) {

        // duration takes Toast constants; LENGTH_LONG maps to Snackbar.LENGTH_LONG and any other
        // value to LENGTH_SHORT. Contexts implementing ViewProvider get a Snackbar shown on
        // provider.getView(), and all others get a Toast.
        if (context instanceof ViewProvider) {
            final ViewProvider provider = (ViewProvider) context;
            int snackBarDuration;
            switch (duration) {
                case Toast.LENGTH_LONG:
                    snackBarDuration = Snackbar.LENGTH_LONG;
                    break;
                default:
                    snackBarDuration = Snackbar.LENGTH_SHORT;
                    break;
            }
            Snackbar snackbar = Snackbar.make(provider.getView(), messageId,
                    snackBarDuration);
            snackbar.show();
        } else {
            Toast.makeText(context, messageId, duration).show();
        }
    }
}
