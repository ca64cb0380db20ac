/*
 * Main file-browser screen: each file in the pool's stack list is a page of a ViewPager2 with a
 * matching tab, and the current page index picks the folder that actions apply to. The pager is
 * built or refreshed whenever the stack changes and on resume. Back steps to the previous page,
 * then asks for confirmation with a snackbar before leaving. On start the activity checks storage
 * write permission and restarts itself once it is granted.
 */
package by.fentaria.app.filemanager;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.log.Logger;

import by.fentaria.app.filemanager.adapters.FileActionsDelegate;
import by.fentaria.app.filemanager.adapters.FileListAdapter;
import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.objects.ViewProvider;
import by.fentaria.app.filemanager.utils.TrackerUtils;
import by.fentaria.app.filemanager.views.BufferActionView;
import by.fentaria.lib.PermissionsActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewProvider {

	private TabLayout tabLayout;
	public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
	ViewPager2 pager;
	private FloatingActionButton fab;
	private Snackbar snackbar;
	private final BufferActionView.BufferSource bufferListener = new BufferActionListener(this);
	private FileActionsDelegate fileActions;
	FileListAdapter adapter;

	final File getCurrentFile() {
		int position = pager.getCurrentItem();
		// Page i shows the i-th entry of the stack, so the stack must hold at least as many
		// entries as the pager's current index.
		return App.getPool().getStackFiles().getValue().get(position);
	}

	final void setupQuitSnackbar() {
		snackbar = Snackbar.make(fab, "Quit the application?", Snackbar.LENGTH_SHORT);
		// Pressing OK on the snackbar calls onClick with a view other than the fab, which leaves
		// the activity.
		snackbar.setAction(android.R.string.ok, this);
		snackbar.addCallback(new QuitSnackbarCallback(this));
	}

	private void setupPager() {
		// The adapter and tab mediator are created once; later calls, from onResume and the stack
		// observer, only refresh the adapter.
		if(adapter == null) {
			adapter = new FileListAdapter(this);
			pager.setAdapter(adapter);
			// Each tab takes its title from the adapter's page title, and the title is logged with
			// its index.
			new TabLayoutMediator(tabLayout, pager, (p, i) -> {
				CharSequence title = adapter.getPageTitle(i);
				p.setText(title);
				Logger.StaticLogger.info(i, title);
			}).attach();
		}
		else {
			adapter.refresh(pager);
		}
		int position = App.getPool().getCurrentFilePosition();
		// The pager then moves, with animation, to the position stored in the pool.
		pager.setCurrentItem(position, true);
	}

	@Override
	public View getView() {
		return findViewById(R.id.main_content);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch(requestCode) {
			// 123 is the request code onStart uses for the permission screen: a refusal finishes
			// the activity, a grant starts it again in a new task and ends the current process.
			case 123:
				if(resultCode != RESULT_OK) {
					finish();
				}
				else {
					Intent i = Intent.makeRestartActivityTask(
							new ComponentName(this, MainActivity.class));
					startActivity(i);
					System.exit(0);
				}

				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if(drawerLayout.isDrawerOpen(Gravity.START)) {
			closeDrawer();
			return;
		}
		// Back first closes the drawer, then moves one page toward the root; on the root page the
		// first press shows the quit snackbar and a press while it is visible exits.
		int position = pager.getCurrentItem();

		if(position > 0) {
			position--;
			pager.setCurrentItem(position, true);
		}
		else if(!snackbar.isShown()) {
			snackbar.show();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(final View v) {
		if(v == fab) {
			int position = pager.getCurrentItem();
			// The fab creates a folder inside the current page's folder, passing the page title as
			// its label.
			FileAction.performAction(this, FileAction.ActionType.CREATE_FOLDER,
					                                getCurrentFile(),
					                                adapter.getPageTitle(position).toString(),
					                                null);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A home-screen shortcut opens its folder as the root, before the drawer reads the state.
		String shortcutAction = getPackageName() + ".shortcut.LAUNCHER";
		if(savedInstanceState == null && shortcutAction.equals(getIntent().getAction())) {
			File rootFile = new File(getIntent().getStringExtra("rootFile"));
			openRoot(rootFile, rootFile.getName(), 0);
		}
		super.onCreate(savedInstanceState);
		fileActions = new FileActionsDelegate(this);

		pager = findViewById(R.id.container);
		pager.registerOnPageChangeCallback(new PageChangeListener(this));
		tabLayout = findViewById(R.id.tabs);
		fab = findViewById(R.id.fab);
		fab.setOnClickListener(this);
		setupQuitSnackbar();

		// The observer is tied to this activity's lifecycle, so stack changes rebuild the pages
		// only while it is started.
		App.getPool().getStackFiles().observe(this, model -> setupPager());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem bufferItem = menu.findItem(R.id.action_buffer);
		BufferActionView bufferActionView = (BufferActionView) bufferItem.getActionView();
		// The buffer view in the menu gets its menu item, the buffer listener and this activity as
		// the view provider.
		bufferActionView.bind(bufferItem, bufferListener, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int position = pager.getCurrentItem();
		int id = item.getItemId();

		switch(id) {
			case R.id.action_search:

				TrackerUtils.sendEvent("click", item.getTitle().toString(), this);
				File file = getCurrentFile();
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("file", file.getAbsolutePath());
				// On the first page the search is labelled with the root's label from the saved
				// state, on deeper pages with the folder's own name.
				String label = position == 0
						                    ? App.getPool().getState().label
						                    : file.getName();
				intent.putExtra("label", label);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(App.getPool().getState().title);
		setupPager();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved here so that the next start restores the same root, folders and buffer.
		App.getPool().saveState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean granted = PermissionsActivity.hasPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
		// The permission screen is not launched again while PermissionsActivity reports a settings
		// visit as pending.
		if(!granted && !PermissionsActivity.isSettingsPending()) {
			Intent i = PermissionsActivity.createIntent(
					this,
					getString(R.string.no_permission_message),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			startActivityForResult(i,
					123);
		}
	}

	@Override
	protected int getDefaultDrawerItemId() {
		// The drawer starts on the item stored in the pool's state.
		return App.getPool().getState().drawerItemId;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main2;
	}

	public FileActionsDelegate getFileActions() {
		return fileActions;
	}
}
