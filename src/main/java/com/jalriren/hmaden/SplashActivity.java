/*
 * Starts the app. It first copies out the local database, then makes three server requests in the
 * background for categories, latest news and ads. On the UI thread it swaps the results into the
 * static lists that MainActivity and NewsActivity read. It then always opens HomeActivity and
 * closes itself. The static lists are shared state, so whatever is put in them here is what the
 * home screen shows.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.api.DatabaseHelper;
import com.jalriren.hmaden.vo.Ads;
import com.jalriren.hmaden.vo.Category;
import com.jalriren.hmaden.vo.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The launcher: creates the local database, fills the lists that the home screen is built from
 * (categories, the newest items and the ads), then opens HomeActivity, without a connection too.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(this);
        text.setText(R.string.wait);
        setContentView(text);
        // The database is created before anything else, so later screens can open it; an
        // IOException is only printed and startup goes on.
        try {
            new DatabaseHelper(this).createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The three lists belong to the task. They are filled in doInBackground and read only in
        // onPostExecute, which runs after it on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            List<Category> categories = new ArrayList<Category>();
            List<Item> latest = new ArrayList<Item>();
            List<Ads> ads = new ArrayList<Ads>();

            @Override
            protected Boolean doInBackground(Void... params) {
                APIClient apiClient = new APIClient();
                // The three requests run one after another, each for page 1, and getCategory
                // returns null on any network or parse failure.
                JSONArray cats = apiClient.getCategory(APIClient.baseAPI + "mod=categories", 1);
                JSONArray news = apiClient.getCategory(APIClient.baseAPI + "mod=latest", 1);
                JSONArray banners = apiClient.getCategory(APIClient.baseAPI + "mod=ads", 1);
                // If any request fails, nothing is copied, so the static lists keep whatever they
                // held before.
                if (cats == null || news == null || banners == null)
                    return false;
                // A JSONException stops parsing part-way: the lists keep the entries read so far
                // and the result still counts as connected.
                try {
                    for (int i = 0; i < cats.length(); i++)
                        categories.add(new Category().fromJson(cats.getJSONObject(i)));
                    for (int i = 0; i < news.length(); i++)
                        latest.add(new Item().fromJson(news.getJSONObject(i)));
                    for (int i = 0; i < banners.length(); i++)
                        ads.add(new Ads().fromJson(banners.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                // The lists are cleared and refilled in place rather than replaced, so any adapter
                // already holding them sees the new entries.
                if (connected) {
                    MainActivity.categories.clear();
                    MainActivity.categories.addAll(categories);
                    MainActivity.newsTxt.clear();
                    MainActivity.newsTxt.addAll(latest);
                    NewsActivity.ads.clear();
                    NewsActivity.ads.addAll(ads);
                } else {
                    Toast.makeText(SplashActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                // finish removes the splash from the back stack, so Back from the home screen does
                // not return here.
                finish();
            }
        }.execute();
    }
}
