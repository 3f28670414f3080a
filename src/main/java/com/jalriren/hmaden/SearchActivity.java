/*
 * Lets the user search news items. Submitting a query clears the list and starts a background task
 * that calls the searchnews endpoint with the encoded query and turns each JSON object into an
 * Item. Parsed items are gathered off the UI thread and added to the adapter's list in
 * onPostExecute. The shared fields response, pageCounter and loading carry the outcome of each
 * fetch.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.CustomListViewAdapter;
import com.jalriren.hmaden.vo.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends Activity{
    private CustomListViewAdapter adapter;
    private ListView listView;
    private List<Item> items;
    private APIClient apiClient;
    private ProgressDialog pd;
    /**
     * -1 means no array came back, 1 means an array with entries, and 2 means an empty array.
     */
    private int response;
    /**
     * Starts at 1 and goes up after each -1 or 1 response. An empty result sets it to -1, and it
     * is not incremented after response 2.
     */
    private int pageCounter;
    /**
     * Set true when a fetch starts, and set false only after response 1, so it stays true after a
     * failed or empty fetch.
     */
    private boolean loading = false;
    private int counterAds = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_items);

        apiClient = new APIClient();
        pageCounter = 1;
        items = new ArrayList<Item>();
        listView = (ListView) findViewById(R.id.listView);

        adapter = new CustomListViewAdapter(this, R.layout.list_item, items);
        listView.setAdapter(adapter);

       SearchView search = (SearchView) findViewById(R.id.searchView);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is cleared before loading, so results from a new query never mix with
                // old ones. The background task's results are added to it in onPostExecute.
                items.clear();
                adapter.notifyDataSetChanged();
                loadNews(query);
                return  false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void loadNews(final String q){
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            // Items are collected here on the background thread, so the adapter's list is changed
            // only on the UI thread.
            private List<Item> fetched = new ArrayList<Item>();

            @Override
            protected void onPreExecute() {
                loading = true;
                pd = new ProgressDialog(SearchActivity.this);
                // Not cancelable, so the dialog stays until the task finishes.
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.wait));
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The query is percent-encoded, so an '&' or '=' in it stays part of q.
                String url = apiClient.baseAPI +"mod=searchnews&q="+Uri.encode(q);
                // A null result is treated as failure, and response becomes -1.
                JSONArray array = apiClient.getCategory(url, 1);
                if(array == null){
                    response = -1;
                }else{
                    response = 1;
                    for(int i=0;i< array.length();i++){
                        Item item = new Item();
                        try {
                            // An entry that fails to parse is logged and skipped, and the other
                            // entries are still kept.
                            item = item.fromJson(array.getJSONObject(i));
                            fetched.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty array first gets response 1 in the branch above, then this check
                // changes it to 2. For example, length 0 gives response 2 and pageCounter -1.
                if(array != null&&array.length() == 0){
                    // Don't have data.
                    pageCounter = -1;
                    response = 2;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try{
                    pd.dismiss();
                }catch (Exception e){}
                // Added on every response, but fetched is empty for -1 and 2. The adapter is
                // notified only on response 1.
                items.addAll(fetched);
                //Got response.
                if(response == -1){
                    Toast.makeText(SearchActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    pageCounter ++;
                }else if(response == 1) {
                    loading = false;
                    adapter.notifyDataSetChanged();
                    pageCounter++;
                }
            }

        };
        task.execute((Void[]) null);

    }
}
