/*
 * Covers HomeActivity's first tab, which shows MainActivity. It checks the category grid, the
 * ticker and the view flipper, the per-category badge counting items added between visits, and the
 * subcategory grid of CategoriesActivity. Expected values come from the static
 * MainActivity.categories and newsTxt lists, which ServerTest clears before each test. `home` runs
 * SplashActivity and then HomeActivity, idling after each. `click` builds one grid cell from the
 * adapter, clicks it and returns the intent it started.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.vo.Category;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home grid, ticker and slides, the new-item counts, and the subcategory grid it opens. */
public class MainActivityTest extends ServerTest {

    private ActivityController<HomeActivity> home() {
        // Splash runs and is idled first, so its loading has finished before HomeActivity is built
        // without an intent.
        Robolectric.setupActivity(SplashActivity.class);
        idle();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return c;
    }

    private static Intent click(Activity a, int id, int i) {
        GridView grid = a.findViewById(id);
        // The cell is built outside the GridView, so this works only because the cell view carries
        // its own click listener.
        grid.getAdapter().getView(i, null, grid).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gridTickerAndSlidesOpenTheirScreens() {
        HomeActivity home = home().get();
        GridView grid = home.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getCount());
        // Cell 0 opens NewsActivity with the category's url and title.
        Intent news = click(home, R.id.grid, 0);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(MainActivity.categories.get(0).url, news.getStringExtra("url"));
        assertEquals("أخبار محلية", news.getStringExtra("title"));
        // Cell 2 opens CategoriesActivity and passes the subcategories field as its "url".
        Intent subs = click(home, R.id.grid, 2);
        assertEquals(CategoriesActivity.class.getName(), subs.getComponent().getClassName());
        assertEquals(MainActivity.categories.get(2).subcategories, subs.getStringExtra("url"));
        // Cell 3 opens AlbumsActivity with type "albums".
        Intent albums = click(home, R.id.grid, 3);
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals(MainActivity.categories.get(3).url, albums.getStringExtra("url"));
        assertEquals("ألبومات", albums.getStringExtra("title"));
        assertEquals("albums", albums.getStringExtra("type"));

        ViewGroup ticker = home.findViewById(R.id.horiztonal_outer_layout_id);
        // The ticker holds 10 text views.
        assertEquals(10, ticker.getChildCount());
        TextView t = (TextView) ticker.getChildAt(3);
        t.performClick();
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        // Each ticker view's tag indexes newsTxt, so view 3 is checked against the entry its tag
        // points to, not against entry 3.
        int i = (Integer) t.getTag();
        assertEquals(MainActivity.newsTxt.get(i).title, t.getText().toString());
        assertEquals(MainActivity.newsTxt.get(i).id, item.getIntExtra("itemId", 0));
        assertEquals(10, ((ViewGroup) home.findViewById(R.id.view_flipper)).getChildCount());
    }

    @Test
    public void aLaterVisitShowsTheNewItemsOfEachCategory() throws Exception {
        // The first visit ends paused, before any new item exists.
        home().pause();
        File pic = File.createTempFile("pic", ".png");
        // Only a few bytes are written; the upload just needs a file.
        Files.write(pic.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        assertEquals(120, new APIClient().postNew("جديد", "وصف", "5", 1, pic.getPath()));
        // The second visit is paused and resumed so the grid reflects the item posted in between.
        ActivityController<HomeActivity> c = home().pause().resume();
        GridView grid = c.get().findViewById(R.id.grid);
        TextView diff = grid.getAdapter().getView(0, null, grid).findViewById(R.id.diff);
        // Cell 0 shows a visible badge of "1", while cell 1 hides its badge.
        assertEquals("1", diff.getText().toString());
        assertEquals(View.VISIBLE, diff.getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.diff).getVisibility());
    }

    @Test
    public void subcategoryGridOpensTheirNews() {
        Intent in = click(home().get(), R.id.grid, 2);
        ActivityController<CategoriesActivity> c = Robolectric.buildActivity(CategoriesActivity.class, in);
        // Setup and the fetch's background part run, but the result is not delivered yet, so the
        // grid is still empty until the idle below.
        inBackground(c::setup);
        CategoriesActivity subs = c.get();
        GridView grid = subs.findViewById(R.id.gridView);
        assertEquals(0, grid.getAdapter().getCount());
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("أسواق", ((Category) grid.getAdapter().getItem(0)).title);
        assertEquals("بنوك", ((Category) grid.getAdapter().getItem(1)).title);
        // The second subcategory opens NewsActivity with that subcategory's url.
        Intent news = click(subs, R.id.gridView, 1);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(((Category) grid.getAdapter().getItem(1)).url, news.getStringExtra("url"));
    }
}
