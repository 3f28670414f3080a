/*
 * Lists news items from the URL in the intent one page at a time, with pull-to-refresh, more pages
 * loaded on reaching the end of the list, and an ad banner that changes every 10 seconds. loadNews
 * fetches a page through APIClient on an AsyncTask. The response and pageCounter fields carry
 * state from the background step to onPostExecute on the UI thread. The loading flag keeps
 * requests from overlapping, and pageCounter names the next page until an empty page sets it to
 * -1. The first load and each refresh both go through load, which starts again from page 1.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.CustomListViewAdapter;
import com.jalriren.hmaden.vo.Ads;
import com.jalriren.hmaden.vo.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
    /**
     * Static list read for the banner; loadAdsImg only starts rotating if the list has entries
     * when the activity is created.
     */
    public static List<Ads> ads = new ArrayList<Ads>();

    private ImageView imgAds;
    private ListView listView;
    private List<Item> items;
    private CustomListViewAdapter adapter;
    private APIClient apiClient;
    private String url;
    /**
     * Next page to fetch, starting at 1; -1 means an empty page came back and no more pages are
     * requested.
     */
    private int pageCounter;
    /**
     * True while a page request is in flight or a refresh has begun, which stops onScroll from
     * starting a second request.
     */
    private boolean loading = false;
    private ProgressDialog pd;
    private SwipeRefreshLayout swipe;
    /**
     * Set in doInBackground and read in onPostExecute: -1 means no data, 1 means a page arrived,
     * and 2 means the page was empty.
     */
    private int response;
    /**
     * Index of the ad the next tick will show; it wraps to 0 after the last ad.
     */
    private int counterAds = 0;
    /**
     * The ad whose image the banner was last asked to show; a tap opens its link.
     */
    private int shownAds = 0;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.items);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        Log.d("url is ", "... " + url);
        apiClient = new APIClient();
        pageCounter = 1;
        items = new ArrayList<Item>();

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Loads the next page when the last row is visible, e.g. first visible 10 plus 5
            // visible against a total of 15; lastItem != 0 keeps an empty list from triggering it.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                if (pageCounter != -1 && lastItem == totalItemCount && lastItem != 0
                        && !loading) {
                    Log.d("load more", "loading" + lastItem + " "
                            + totalItemCount);

                    loadNews(pageCounter);
                }
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and marks loading before the fetch so scrolling can't request a
                // page in the meantime; load clears items again and attaches a fresh adapter.
                pageCounter = 1;
                items.clear();
                loading = true;
                load();
            }
        });

        imgAds = (ImageView) findViewById(R.id.ads);
        imgAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure here, such as an empty ads list, is swallowed, so the tap does
                    // nothing.
                    Log.d("url is ", ads.get(shownAds).target);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(shownAds).target));
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
        loadAdsImg();
        load();
    }

    private void loadAdsImg() {
        if (ads.size() != 0) {
            final AQuery aq = new AQuery(this);
            timer = new Timer();
            // Cancelled in onDestroy, so it stops with the activity.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Timer ticks run off the UI thread, so the image request and the index
                        // update are posted to it; the first tick comes after 1 s, then one every
                        // 10 s.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                shownAds = counterAds;
                                aq.id(imgAds).progress(R.id.progress).image(ads.get(counterAds).image, false, true, 0, 0, new BitmapAjaxCallback() {
                                    @Override
                                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                        if (bm != null)
                                            iv.setImageBitmap(bm);
                                    }
                                });
                                // With 3 ads the order is 0, 1, 2, 0 and so on.
                                if (++counterAds == ads.size())
                                    counterAds = 0;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 10000);
        }

    }

    /**
     * onPreExecute sets loading and shows a non-cancelable progress dialog; onPostExecute clears
     * both.
     */
    private void loadNews(int page) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private List<Item> fetched = new ArrayList<Item>();

            @Override
            protected void onPreExecute() {
                loading = true;
                pd = new ProgressDialog(NewsActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.wait));
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread, so the page goes to fetched; onPostExecute adds it to
                // items, the list the adapter shows.
                JSONArray array = apiClient.getCategory(url, page);
                if (array == null)
                    response = -1;
                else {
                    response = 1;
                    for (int i = 0; i < array.length(); i++) {
                        Item it = new Item();
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            it = it.fromJson(obj);
                            fetched.add(it);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty array ends paging; response 2 then skips both the adapter update and
                // the page increment.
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
                loading = false;
                swipe.setRefreshing(false);
                // The rows are appended before the adapter check, so both the new adapter and the
                // change notification see them.
                items.addAll(fetched);

                if (response == -1)
                    Toast.makeText(NewsActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                else if (response == 1) {
                    // pageCounter is still 1 while the first page is handled, because it is only
                    // raised below, so the first page gets a new adapter and later pages only
                    // notify the existing one.
                    if (pageCounter == 1) {
                        adapter = new CustomListViewAdapter(NewsActivity.this, R.layout.list_item, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Skipped once paging has ended, so -1 stays unchanged, and after a failure, so the
                // next scroll asks for the same page again.
                if (pageCounter != -1 && response != -1)
                    pageCounter++;
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * Shows an empty list at once and then fetches page 1; both onCreate and pull-to-refresh use
     * it.
     */
    private void load() {
        items.clear();
        adapter = new CustomListViewAdapter(NewsActivity.this, R.layout.list_item, items);
        listView.setAdapter(adapter);
        loadNews(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }


}
