package by.fentaria.app.filemanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.adapters.FileAdapter;
import by.fentaria.app.filemanager.dialogs.SearchSettingsDialog;
import by.fentaria.app.filemanager.objects.FileSearch;
import by.fentaria.app.filemanager.views.BufferActionView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches below the folder passed as "file", labelled with "label". Results are kept by
 * FileSearch until the screen is left for good.
 */
public class SearchActivity extends AppCompatActivity implements FileSearch.SearchListener, TextView.OnEditorActionListener {

	File basePath;
	final List<File> foundFiles = new ArrayList<>();
	FileAdapter adapter;
	private final SearchEventListener eventListener = new SearchEventListener(this);
	private final BufferActionView.BufferSource bufferListener = new SearchBufferActionListener(this);
	private View progressBar;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.search);
		getSupportActionBar().setSubtitle(getIntent().getStringExtra("label"));

		basePath = new File(getIntent().getStringExtra("file"));
		progressBar = findViewById(R.id.progressBar);
		emptyView = findViewById(R.id.empty_text);
		((EditText) findViewById(R.id.search_text)).setOnEditorActionListener(this);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new FileAdapter(new SearchFileSelectListener(this, this), this);
		recyclerView.setAdapter(adapter);

		// A recreated screen takes up the results and the running search where they are.
		FileSearch search = FileSearch.getInstance();
		foundFiles.addAll(search.getResults());
		adapter.setFiles(foundFiles);
		search.setListener(this);
		progressBar.setVisibility(search.getStatus() == AsyncTask.Status.RUNNING ? View.VISIBLE : View.GONE);

		eventListener.register(this, "event_rename", "event_delete");
	}

	@Override
	protected void onDestroy() {
		eventListener.unregister(this);
		FileSearch.getInstance().setListener(null);
		if(isFinishing()) {
			FileSearch.reset();
		}
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action, or a hardware Enter once on its key-down.
		boolean enterDown = event != null && event.getAction() == KeyEvent.ACTION_DOWN;
		if(actionId != EditorInfo.IME_ACTION_SEARCH && !enterDown) {
			return false;
		}
		foundFiles.clear();
		adapter.setFiles(foundFiles);
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		FileSearch.getInstance().search(basePath, v.getText().toString());
		return true;
	}

	@Override
	public void onFileFound(File file) {
		foundFiles.add(file);
		adapter.notifyItemInserted(foundFiles.size() - 1);
	}

	@Override
	public void onSearchFinished(List<File> results) {
		progressBar.setVisibility(View.GONE);
		emptyView.setVisibility(foundFiles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem bufferItem = menu.findItem(R.id.action_buffer);
		BufferActionView bufferActionView = (BufferActionView) bufferItem.getActionView();
		bufferActionView.bind(bufferItem, bufferListener, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_search_settings) {
			SearchSettingsDialog.showSearchSettings(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
