package com.jalriren.hmaden.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalriren.hmaden.api.APIClient;

/**
 * Sharing through plain intents (no social SDK), and the points a user earns by sharing.
 */
public class Social {

    /**
     * Asks the server off the main thread to add a point to the user; the answer is not shown.
     */
    public void addPoints(final String userId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // userId is encoded so that characters such as & or a space stay inside the one
                // parameter.
                new APIClient().getObject("mod=addpoints&userid=" + Uri.encode(userId));
                return null;
            }
        }.execute();
    }

    public void shareFacebookDialog(Activity activity, String title, String text, String url) {
        // The link is encoded so that its own ? and & stay part of the u parameter.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url))));
    }

    public void shareTwitter(Activity activity, String title, String text, String url) {
        // Title and text share one text parameter, joined by a space. The url goes in its own
        // parameter.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                + Uri.encode(title + " " + text) + "&url=" + Uri.encode(url))));
    }

    /**
     * Sends the title and link to WhatsApp, or opens its store page when it is not installed.
     */
    public void shareWhatsApp(Activity activity, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The package limits the send to WhatsApp. When WhatsApp is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + text + " " + url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
        }
    }
}
