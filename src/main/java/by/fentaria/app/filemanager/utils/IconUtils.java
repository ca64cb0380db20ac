package by.fentaria.app.filemanager.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import by.fentaria.app.filemanager.R;

import java.io.File;

/**
 * One icon for folders and one for files.
 */
public final class IconUtils {

    @DrawableRes
    public static int getIconResId(@NonNull File file) {
        return file.isDirectory() ? R.drawable.vector_folder : R.drawable.vector_file;
    }

    public static Drawable getIcon(@NonNull Context context, @NonNull File file) {
        return AppCompatResources.getDrawable(context, getIconResId(file));
    }

    public static void loadIcon(@NonNull File file, @NonNull ImageView view) {
        view.setImageResource(getIconResId(file));
    }
}
