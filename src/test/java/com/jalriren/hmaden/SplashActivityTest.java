package com.jalriren.hmaden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends ServerTest {

    @Test
    public void fillsTheListsAndOpensTheHomeGrid() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle();
        assertEquals(4, MainActivity.categories.size());
        assertEquals(10, MainActivity.newsTxt.size());
        assertEquals(2, NewsActivity.ads.size());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        GridView grid = home.findViewById(R.id.grid);
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.title);
        assertEquals("أخبار محلية", first.getText().toString());
    }

    @Test
    public void opensHomeWithoutAConnection() {
        server.stop();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle();
        assertEquals("لا يوجد اتصال بالانترنت", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.categories.isEmpty());
    }
}
