/*
 * Shows a grid of albums fetched page by page from the url in the intent, with the title and a
 * type string also taken from the intent and handed to CustomAlbumAdapter. load resets the list
 * and adapter and starts loadData. Its AsyncTask fetches the page in pageCounter on a worker
 * thread, parses each entry into an Album, and appends the results on the UI thread. The fields
 * response and pageCounter carry the outcome from doInBackground to onPostExecute.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.CustomAlbumAdapter;
import com.jalriren.hmaden.vo.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumsActivity extends Activity {

	private int response;
	private ProgressDialog pd;
	private CustomAlbumAdapter adapter;
	private List<Album> items;
	private APIClient apiClient;
	/**
	 * Page to fetch next; it is set to -1 when an empty page arrives, which the increment in
	 * onPostExecute then turns into 0.
	 */
	private int pageCounter;
	private String url;
	private String type;
	/**
	 * Set while a fetch runs; it is cleared only after a successful page and stays set after a
	 * failed or empty one.
	 */
	private boolean loading = false;
	private GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albums);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		apiClient = new APIClient();
		pageCounter = 1;
		items = new ArrayList<Album>();
		gridView = (GridView) findViewById(R.id.gridView);
		load();

	}

	private void loadData() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private List<Album> fetched = new ArrayList<Album>();

			@Override
			protected void onPreExecute() {
				loading = true;
				pd = new ProgressDialog(AlbumsActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.wait));
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A null array means the request failed (response -1); entries that fail to parse
				// are skipped and the rest are kept.
				JSONArray array = apiClient.getArray(url, pageCounter);
				if (array == null) {
					response = -1;
				} else {
					response = 1;
					for (int i = 0; i < array.length(); i++) {
						Album item = new Album();
						try {
							item = item.fromJson(array.getJSONObject(i));
							fetched.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// An empty page marks the end: response 2 shows no toast and leaves the adapter
				// untouched.
				if (array != null && array.length() == 0) {
					pageCounter = -1;
					response = 2;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				// Added here, on the UI thread, so the grid's list never changes under it.
				items.addAll(fetched);
				if (response == -1) {
					Toast.makeText(AlbumsActivity.this,
							getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				} else if (response == 1) {
					loading = false;
					// For the first page the adapter is rebuilt around items; later pages only
					// notify the adapter already in place.
					if (pageCounter == 1) {
						adapter = new CustomAlbumAdapter(AlbumsActivity.this,
								R.layout.list_item, items, type);
						gridView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				}

				// Runs for every outcome, so page 1 becomes 2 after the first result, and -1
				// becomes 0 after an empty page.
				pageCounter++;
			}

		};
		task.execute((Void[]) null);
	}

	/**
	 * Clears items first so the new adapter starts empty, then fetches page 1.
	 */
	private void load() {
		items.clear();
		adapter = new CustomAlbumAdapter(AlbumsActivity.this,
				R.layout.list_item, items, type);
		gridView.setAdapter(adapter);
		pageCounter = 1;
		loadData();
	}

}
