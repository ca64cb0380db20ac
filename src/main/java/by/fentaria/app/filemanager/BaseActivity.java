package by.fentaria.app.filemanager;

import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;

import app.storage.StorageManager;

import by.fentaria.app.filemanager.objects.FileWatcher;
import by.fentaria.app.filemanager.objects.StateData;

import java.io.File;

/**
 * Drawer screen whose items switch the root of the file listing or open the settings.
 */
public abstract class BaseActivity extends BaseDrawerActivity {
	private static final int SETTINGS_REQUEST = 124;

	@Override
	protected boolean handleMenuItem(MenuItem menuItem) {
		switch(menuItem.getItemId()) {
			case R.id.itemExStorage:
				openRoot(Environment.getExternalStorageDirectory(),
						StorageManager.getInstance(this).getPrimaryLabel(), R.id.itemExStorage);
				return true;
			case R.id.item7:
				openRoot(File.listRoots()[0], getString(R.string.root_directory), R.id.item7);
				return true;
			case R.id.settings:
				closeDrawer();
				startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_REQUEST);
				return false;
			default:
				return false;
		}
	}

	/**
	 * Switches the pool to a new root, building the state as MainPool.createDefaultState does.
	 */
	void openRoot(File rootFile, String label, int drawerItemId) {
		StateData state = new StateData();
		state.title = getString(R.string.app_name);
		state.rootFile = rootFile;
		state.label = label;
		state.drawerItemId = drawerItemId;
		App.getPool().changeState(state);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Listing settings may have changed: every open list reloads, as on a FileWatcher change.
		// The result code is not read, since a theme switch recreates the settings screen and
		// its new instance returns RESULT_CANCELED.
		if(requestCode == SETTINGS_REQUEST) {
			for(File file : App.getPool().getStackFiles().getValue()) {
				FileWatcher.evictCache(file);
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
