package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The paged news list of a category, its refresh and its ad banner. */
public class NewsActivityTest extends ServerTest {

    @Test
    public void pagesRefreshesAndOpensTheAd() {
        Robolectric.setupActivity(SplashActivity.class);
        idle();
        Intent in = new Intent().putExtra("url", MainActivity.categories.get(0).url).putExtra("title", "أخبار محلية");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, in).setup().get();
        news.findViewById(R.id.ads).performClick();
        Intent ad = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertTrue(ad.getDataString().matches("https://example.com/ad[12]"));
        idle();
        ListView list = news.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        scrollToEnd(list);
        Dialog last = ShadowDialog.getLatestDialog();
        scrollToEnd(list);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(12, list.getAdapter().getCount());

        SwipeRefreshLayout swipe = news.findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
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
