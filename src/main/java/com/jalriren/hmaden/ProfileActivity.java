/*
 * Shows a page supplied by the server. A background task fetches a JSON object for page id 27 from
 * APIClient.baseAPI, puts its title in a TextView and loads its HTML content into a WebView. The
 * fields object and response carry the fetch result from the background thread to onPostExecute.
 * The WebView client shows a progress view while a page loads and keeps link navigation inside the
 * WebView.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity  extends Fragment {
    private View rootView;

    /**
     * Holds the fetched JSON. It is null on failure, and response is then -1.
     */
    private JSONObject object;
    private ProgressDialog pd;
    private Activity activity;
    private String content;
    private int response;
    private WebView web;

    @Override
    public void onAttach(Activity mactivity) {
        super.onAttach(mactivity);
        activity = mactivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.web_item, container, false);

        web = (WebView) rootView.findViewById(R.id.webView);
        web.setVisibility(View.VISIBLE);
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setJavaScriptEnabled(true);
        // This client replaces the plain WebViewClient set a few lines above, so only these
        // overrides apply.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            }

            // Load errors are ignored. The progress view is hidden by onPageFinished.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        load();

        return rootView;
    }

    private void load() {
        final TextView title = (TextView) rootView.findViewById(R.id.title);
        // The page id is fixed, so this fragment always shows the same page.
        final String url = APIClient.baseAPI +"mod=pages&pageid=27";
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(activity);
                pd.setCancelable(true);
                pd.setMessage(getString(R.string.wait));
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                APIClient apiClient = new APIClient();
                object = apiClient.getObject(url);

                if(object != null){
                    response = 1;
                }else{
                    response = -1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                }
                //Got response.
                if(response == -1){
                    // The fragment may be detached by now, so the string comes from the activity.
                    Toast.makeText(activity,  activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // optString returns an empty string when title is absent. getString throws
                        // when content is absent, which skips loading the WebView and only logs
                        // the error.
                        title.setText(object.optString("title"));
                        content = object.getString("content");
                        // With a null base URL, relative links or resources inside the content
                        // have no base to resolve against.
                        web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        task.execute((Void[]) null);
    }



}
