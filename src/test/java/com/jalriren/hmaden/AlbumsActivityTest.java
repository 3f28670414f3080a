/*
 * Robolectric tests of the albums flow against the test server from ServerTest. One test fetches
 * albums, opens an album's photos, then opens a photo with the server stopped, which proves the
 * photo screen needs only its intent. The other test checks the share intents for Facebook and
 * Twitter, the Instagram click, and WhatsApp's fallback to the store page. The static helpers
 * click grid cells or labelled views and return the intent the activity started.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Albums, their photos, and a photo's screen with its share buttons. */
public class AlbumsActivityTest extends ServerTest {

    /**
     * Builds the cell at i through the grid's adapter and clicks it, so the click listener runs
     * without laying out the grid.
     */
    static Intent clickCell(Activity a, int i) {
        GridView grid = a.findViewById(R.id.gridView);
        grid.getAdapter().getView(i, null, grid).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first view whose text matches label; if none matches, get(0) throws.
     */
    static Intent click(Activity a, String label) {
        ArrayList<View> v = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(v, label, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void albumOpensItsPhotosAndAPhotoShowsWithoutAFetch() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class)
                .putExtra("url", server.base() + "mod=albums").putExtra("title", "ألبومات").putExtra("type", "albums");
        ActivityController<AlbumsActivity> c = Robolectric.buildActivity(AlbumsActivity.class, i);
        // setup runs in the background helper, so the fetch it starts completes only when idle is
        // called.
        inBackground(c::setup);
        AlbumsActivity albums = c.get();
        // Before idle the grid is still empty; after it, both albums from the server are shown.
        assertEquals(0, ((GridView) albums.findViewById(R.id.gridView)).getAdapter().getCount());
        idle();
        assertEquals(2, ((GridView) albums.findViewById(R.id.gridView)).getAdapter().getCount());

        Intent photosIntent = clickCell(albums, 0);
        // Clicking an album leads to the photos type, so the built AlbumsActivity lists photos.
        assertEquals("photos", photosIntent.getStringExtra("type"));
        AlbumsActivity photos = Robolectric.buildActivity(AlbumsActivity.class, photosIntent).setup().get();
        idle();
        assertEquals("صور من المدينة", text(photos, R.id.title));
        assertEquals(3, ((GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());

        Intent photo = clickCell(photos, 1);
        // The server is stopped before PhotoItemActivity is built, so its title and description
        // can only come from the intent that CustomAlbumAdapter filled.
        server.stop();
        PhotoItemActivity p = Robolectric.buildActivity(PhotoItemActivity.class, photo).setup().get();
        idle();
        assertEquals("السوق القديم", text(p, R.id.title));
        assertEquals("صورة: السوق القديم", text(p, R.id.description));
    }

    @Test
    public void shareButtonsCarryThePhotoAndWhatsAppFallsBackToTheStore() {
        // The photo url is the server base with "api.php?" replaced by the image path.
        String url = server.base().replace("api.php?", "img/photo12.png"), title = "السوق القديم";
        server.stop();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoItemActivity.class).putExtra("itemId", 12)
                .putExtra("photo", url).putExtra("content", "صورة: " + title).putExtra("title", title);
        PhotoItemActivity p = Robolectric.buildActivity(PhotoItemActivity.class, i).setup().get();

        Intent fb = click(p, "فيسبوك");
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url), fb.getDataString());
        Intent tw = click(p, "تويتر");
        assertTrue(tw.getDataString().startsWith("https://twitter.com/intent/tweet?text=" + Uri.encode(title)));
        assertTrue(tw.getDataString().endsWith("&url=" + Uri.encode(url)));

        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "Main";
        // Registers an Instagram launcher activity so that the package is seen as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), instagram);
        // The Instagram click starts no activity and only shows the wait toast.
        assertNull(click(p, "انستجرام"));
        assertEquals(p.getString(R.string.wait), ShadowToast.getTextOfLatestToast());

        // From here on, Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, so the WhatsApp send fails and the store fallback runs.
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
        // Only the store intent is registered, so the started intent must be that fallback.
        assertEquals(store.getData(), click(p, "واتساب").getData());
    }
}
