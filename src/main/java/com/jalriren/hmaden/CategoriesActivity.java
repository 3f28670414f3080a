/*
 * Shows a grid of categories loaded from the url in the intent, using CustomGridAdapter over a
 * shared items list. load installs an empty adapter and requests page 1 through loadCategories.
 * Its AsyncTask fetches and parses the page off the UI thread and appends the results in
 * onPostExecute. Here the page number is passed in as an argument, while pageCounter only decides
 * whether the adapter is rebuilt or notified.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.CustomGridAdapter;
import com.jalriren.hmaden.vo.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoriesActivity extends Activity {

	private int response;
	private ProgressDialog pd;
	private CustomGridAdapter adapter;
	private List<Category> items;
	private APIClient apiClient;
	private int pageCounter;
	private String url;
	private boolean loading = false;
	private GridView gridView;
	private int counterAds = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albums);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		Log.d("url is ", "... " + url);
		apiClient = new APIClient();
		pageCounter = 1;
		items = new ArrayList<Category>();
		gridView = (GridView) findViewById(R.id.gridView);
		load();

	}

	/**
	 * page is final so the anonymous task can read it in doInBackground.
	 */
	private void loadCategories(final int page) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private List<Category> fetched = new ArrayList<Category>();

			@Override
			protected void onPreExecute() {
				loading = true;
				pd = new ProgressDialog(CategoriesActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.wait));
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A null result is reported as a lost connection; entries that fail to parse are
				// dropped one at a time.
				JSONArray array = apiClient.getCategory(url, page);
				if (array == null) {
					response = -1;
				} else {
					response = 1;
					for (int i = 0; i < array.length(); i++) {
						Category item = new Category();
						try {
							item = item.fromJson(array.getJSONObject(i));
							fetched.add(item);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// An empty page sets response 2 and pageCounter -1; onPostExecute then neither
				// shows a toast nor touches the adapter or the counter.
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
					Toast.makeText(CategoriesActivity.this,
							getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					// Failure still advances pageCounter, so after a failed first page it is 2,
					// and a later successful result would notify the existing adapter instead of
					// building a new one.
					pageCounter++;
				} else if (response == 1) {
					loading = false;
					// With pageCounter 1 (the first successful page) a fresh adapter replaces the
					// empty one that load set.
					if (pageCounter == 1) {
						adapter = new CustomGridAdapter(CategoriesActivity.this,
								R.layout.list_item, items, true);
						gridView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					pageCounter++;
				}
			}

		};
		task.execute((Void[]) null);
	}

	/**
	 * pageCounter is not reset here; it starts at 1 from onCreate.
	 */
	private void load() {
		items.clear();
		adapter = new CustomGridAdapter(CategoriesActivity.this,
				R.layout.list_item, items, true);
		gridView.setAdapter(adapter);
		loadCategories(1);
	}

}
