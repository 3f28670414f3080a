/*
 * One test walks NewsActivity for the first category. It opens the ad banner, loads further pages
 * by scrolling to the last row, keeps the list intact when a page fails, stops after the last page
 * and refreshes from scratch. `scrollToEnd` selects the last row and idles, which is what triggers
 * the next page load.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

/** The paged news list of a category, a page that failed, its refresh and its ad banner. */
public class NewsActivityTest extends ServerTest {

    @Test
    public void pagesRefreshesAndOpensTheAd() throws Exception {
        Robolectric.setupActivity(SplashActivity.class);
        idle();
        Intent in = new Intent().putExtra("url", MainActivity.categories.get(0).url).putExtra("title", "أخبار محلية");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, in).setup().get();
        // A second instance is created and destroyed at once. Its counterAds must still be 0
        // later, so work tied to a destroyed activity does not advance.
        ActivityController<NewsActivity> closed = Robolectric.buildActivity(NewsActivity.class, in).create().destroy();
        // Allows 1.5 real seconds to pass before the looper is drained.
        Thread.sleep(1500);
        idle();
        news.findViewById(R.id.ads).performClick();
        Intent ad = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        // The banner opens its link with ACTION_VIEW.
        assertEquals("https://example.com/ad1", ad.getDataString());
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(closed.get(), "counterAds"));
        ListView list = news.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        // The port is saved so the server can restart at the same address that APIClient already
        // points to.
        int port = server.port();
        server.stop();
        scrollToEnd(list);
        // A scroll while the server is down leaves the first 10 rows as they were.
        assertEquals(10, list.getAdapter().getCount());
        server = ApiServer.start(port);
        scrollToEnd(list);
        // Once the server is back, the same scroll loads the next page, adding 2 rows.
        assertEquals(12, list.getAdapter().getCount());
        scrollToEnd(list);
        // A further scroll at the end shows a dialog, and one more scroll shows no new dialog and
        // adds no rows.
        Dialog last = ShadowDialog.getLatestDialog();
        scrollToEnd(list);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(12, list.getAdapter().getCount());

        SwipeRefreshLayout swipe = news.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read by reflection, which triggers a swipe without a gesture.
        // The list is emptied first, then page 1 (10 rows) reloads, and paging works again.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(0, list.getAdapter().getCount());
        idle();
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
    }
}
