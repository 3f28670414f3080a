/*
 * Displays one news item: its title, date, comment count, HTML body and photo, with buttons for
 * comments, favorites and sharing. onNewIntent reads the item id, looks up the item and its
 * favorite state in the local database and renders it through loadFromDb. If rendering throws,
 * loadItem fetches the item on a background task, renders it and writes it back to the database.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.api.DatabaseHelper;
import com.jalriren.hmaden.util.Social;
import com.jalriren.hmaden.vo.Item;

import org.json.JSONObject;

public class ItemActivity extends Activity {

	private int itemId;
	private boolean isFavorite;

	private Item item;

	private DatabaseHelper db;

	private ProgressDialog pd;

	private String url, content, photo, title, shareUrl;

	private ImageView favorite;

	private int response;

	private int commentsValue;

	public float factor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sending the launch intent through onNewIntent means a first launch and a re-delivered
		// intent rebuild the screen the same way.
		onNewIntent(getIntent());

	}

	@Override
	public void onNewIntent(Intent intent) {
		setContentView(R.layout.item);

		factor = getResources().getDisplayMetrics().density;

		db = new DatabaseHelper(this);

		Bundle extr = intent.getExtras();
		itemId = extr.getInt("itemId");
		// Bundle.getInt returns 0 for a missing key, so callers that send no comments extra, such
		// as FavoriteActivity, show a count of 0.
		commentsValue = extr.getInt("comments");

		favorite = (ImageView) findViewById(R.id.favorite_item);

		isFavorite = db.isFavorite(itemId);

		Log.d("item id is ", ">>>" + itemId);

		// With url empty, loadItem requests the item by id rather than by URL.
		url = "";

		item = db.getItem(itemId);

		// Show the locally stored item; if that fails, fetch it from the server
		try {
			loadFromDb();
		} catch (Exception e) {
			e.printStackTrace();
			loadItem();
		}
	}

	private void loadFromDb() {
		ImageView imgNews = (ImageView) findViewById(R.id.imageView);

		// A null item makes this line throw, and onNewIntent then falls back to loadItem.
		title = item.title;
		shareUrl = item.share;
		photo = item.photo;
		if (isFavorite) {
			favorite.setBackgroundResource(R.drawable.fav_h);
		} else {
			favorite.setBackgroundResource(R.drawable.fav);
		}

		TextView titleBar = (TextView) findViewById(R.id.titleBar);
		titleBar.setText(title);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		TextView date = (TextView) findViewById(R.id.date);
		TextView comments = (TextView) findViewById(R.id.comments);

		date.setText(item.date + "");
		comments.setText(commentsValue + "");
		content = item.content;

		WebView description = (WebView) findViewById(R.id.description);
		description.getSettings().setJavaScriptEnabled(true);
		description.loadDataWithBaseURL(null, content, "text/html", "utf-8",
				null);

		AQuery aq = new AQuery(this);
		aq.id(imgNews).progress(R.id.progress)
				.image(photo, false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						if (bm != null) {
							iv.setImageBitmap(bm);
						}
					}
				});
	}

	private void loadItem() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(ItemActivity.this);
				pd.setCancelable(true);
				pd.setMessage(getString(R.string.wait));
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				APIClient apiClient = new APIClient();

				JSONObject object;
				if (url.equals(""))
					object = apiClient.getItemNewById(itemId);
				else
					object = apiClient.getObject(url);

				// doInBackground runs off the UI thread and passes its outcome to onPostExecute
				// through the item and response fields: 1 for a parsed object, -1 when the client
				// returned null.
				if (object != null) {
					item = new Item();
					// The value returned by fromJson replaces item, so the new Item only serves as
					// the receiver of that call.
					item = item.fromJson(object);
					response = 1;
				} else
					response = -1;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					// Errors from dismissing the dialog are ignored so the result is still
					// handled.
					pd.dismiss();
				} catch (Exception e) {
				}
				if (response == -1) {
					Toast.makeText(ItemActivity.this,
							getString(R.string.no_connection), Toast.LENGTH_SHORT)
							.show();
				} else {
					loadFromDb();

					// A zero result from updateItem is taken to mean no stored row, and the item
					// is inserted instead.
					int res = db.updateItem(itemId, item.content);
					if (res == 0) {
						db.insertOneItem(item);
					}
				}
			}

		};

		task.execute((Void[]) null);
	}

	public void comments(View v) {
		Intent i = new Intent(this, CommentActivity.class);
		i.putExtra("id", itemId);
		startActivity(i);
	}

	public void addToFavorite(View v) {
		// The stored favorite and the icon are toggled together so that isFavorite keeps matching
		// the database for the next tap.
		if (isFavorite) {
			db.removeFavorite(item.id);
			favorite.setBackgroundResource(R.drawable.fav);
			isFavorite = false;
			Toast.makeText(this, "تم بنجاح", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "تم بنجاح", Toast.LENGTH_SHORT).show();
			db.insertFavorite(item);
			isFavorite = true;
			favorite.setBackgroundResource(R.drawable.fav_h);
		}
	}

	public void share(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + shareUrl);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);

		// Points are requested as soon as the share intent is started, not after the user finishes
		// sharing. The user id falls back to an empty string when none is saved.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		Social social = new Social();
		social.addPoints(settings.getString("USER_ID", ""));
	}

}
