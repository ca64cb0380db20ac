/*
 * Application class that, at process start, stores itself as the global context, installs the
 * error callback used for reported log errors, restores the shared MainPool and applies the saved
 * light or dark theme.
 */
package by.fentaria.app.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.log.Logger;

import by.fentaria.app.filemanager.objects.MainPool;
import by.fentaria.lib.util.AppUtils;

public class App extends Application {

	private static Context appContext;
	private static MainPool pool;

	public static Context getAppContext() {
		return appContext;
	}

	public static Context getContext() {
		return appContext;
	}

	public static MainPool getPool() {
		return pool;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.StaticLogger.verbose("App onCreate");
		// Set first so getAppContext and getContext return it for the rest of start-up; both
		// return null before onCreate has run.
		appContext = this;

		Logger.setErrorCallback(new FabricErrorProtocol(this));
		pool = MainPool.restore();

		AppUtils.forceOverflowMenu();

		// With readAgain false the XML defaults are written only if they have never been applied
		// before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isDark = p.getBoolean("theme", false);
		int newMode = isDark
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
		if(AppCompatDelegate.getDefaultNightMode() != newMode)
			AppCompatDelegate.setDefaultNightMode(newMode);
	}
}
