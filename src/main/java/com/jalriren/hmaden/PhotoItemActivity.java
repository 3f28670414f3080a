/*
 * Shows one photo item with its title, description and image, plus comment and share actions. Its
 * fields come either straight from the intent extras or from an APIClient request by itemId run on
 * an AsyncTask. Both paths end in load, which fills the views and fetches the image with AQuery.
 * The image callback keeps a small scaled copy for sharing to Instagram, so that share has to wait
 * for the image.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.Social;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItemActivity extends Activity {
    /**
     * Holds a 100x100 scaled copy of the loaded image; only the Instagram share reads it.
     */
    private Bitmap bitmap;
    private int itemId;
    private String photo, title, content;
    private int comments;
    private Social social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_item);
        Bundle extr = getIntent().getExtras();
        itemId = extr.getInt("itemId");
        social = new Social();
        // A "content" extra means the caller sent the whole item, so no request is made; otherwise
        // the item is fetched by itemId.
        if (extr.containsKey("content")) {
            title = extr.getString("title");
            photo = extr.getString("photo");
            content = extr.getString("content");
            comments = extr.getInt("comments");
            load();
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                APIClient apiClient = new APIClient();
                ProgressDialog pd;
                JSONObject object;

                @Override
                protected void onPreExecute() {

                    pd = new ProgressDialog(PhotoItemActivity.this);
                    pd.setCancelable(true);
                    pd.setMessage(getString(R.string.wait));
                    pd.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread; the result is only read later, in onPostExecute.
                    object = apiClient.getObject("mod=photos&photoid=" + itemId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    pd.dismiss();

                    // A null result shows the no-connection toast and leaves the views empty; a
                    // missing field throws JSONException, which is printed and also skips load.
                    if (object == null)
                        Toast.makeText(PhotoItemActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    else {
                        try {
                            photo = object.getString("photo");
                            title = object.getString("title");
                            content = object.getString("description");
                            comments = object.getInt("comments");
                            load();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            task.execute((Void[]) null);
        }
    }

    /**
     * Called on the UI thread by both paths, once all four fields are set.
     */
    private void load() {
        ImageView imgNews = (ImageView) findViewById(R.id.imageView);
        TextView desc = (TextView) findViewById(R.id.description);
        TextView titleA = (TextView) findViewById(R.id.title);
        titleA.setText(title);

        desc.setText(content);

        AQuery aq = new AQuery(this);
        // bitmap is set only after the image loads; until then the Instagram share asks the
        // user to wait.
        aq.id(imgNews).progress(R.id.progress).image(photo, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                if (bm != null) {
                    iv.setImageBitmap(bm);
                    bitmap = Bitmap.createScaledBitmap(bm, 100, 100, true);
                }
            }
        });
    }

    /**
     * Opens the comments screen for this item, tagged with the type "photo".
     */
    public void comments(View v) {
        Intent i = new Intent(PhotoItemActivity.this, CommentActivity.class);
        i.putExtra("id", itemId);
        i.putExtra("type", "photo");
        startActivity(i);
    }

    /**
     * The Facebook, Twitter and WhatsApp shares each pass the title, an empty string and the photo
     * URL to Social.
     */
    public void facebook(View v) {
        social.shareFacebookDialog(this, title, "", photo);
    }

    /**
     * If Instagram is installed, shares the scaled image to it; otherwise opens Instagram's store
     * page.
     */
    public void instagram(View v) {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent != null) {
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // The bitmap is inserted into the MediaStore image collection under the title, and the
            // URI this returns is what Instagram receives.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, title, null)));
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent2);
        }
    }

    public void twitter(View v) {
        social.shareTwitter(this, title, "", photo);
    }

    public void whatsapp(View v) {
        social.shareWhatsApp(this, title, "", photo);
    }
}
