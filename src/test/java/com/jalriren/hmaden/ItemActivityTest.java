/*
 * Checks ItemActivity against the stub server. The first open fetches item 101 and stores it
 * through DatabaseHelper, so a second open still shows it with the server stopped. Favourite
 * clicks add and remove the item in the database. A new intent switches the shown item. Sharing
 * sends the title with a link and credits points to the USER_ID kept in the default preferences.
 * `open` builds and idles the activity so the fetched content is on screen before assertions.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.api.DatabaseHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A news item: fetched then stored, favourite toggle, share with points. */
public class ItemActivityTest extends ServerTest {
    static final String TITLE = "افتتاح مكتبة عامة جديدة في وسط المدينة";

    static ItemActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("itemId", 101).putExtra("comments", 2);
        ItemActivity a = Robolectric.buildActivity(ItemActivity.class, i).setup().get();
        idle();
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fetchedOnceThenShownFromTheDatabaseAndFavouriteToggles() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The freshly copied database has no stored row for item 101, so the first open must come
        // from the server.
        assertNull(db.getItem(101));
        ItemActivity a = open();
        assertEquals(TITLE, text(a, R.id.title));
        assertEquals("2026-01-01 10:00", text(a, R.id.date));
        assertEquals(TITLE, db.getItem(101).title);

        // With the server stopped, this second open can only show what the first one stored.
        server.stop();
        a = open();
        assertEquals(TITLE, text(a, R.id.title));
        assertEquals("2026-01-01 10:00", text(a, R.id.date));

        // Each click flips the favourite state in the database; two clicks return it to empty.
        a.findViewById(R.id.favorite_item).performClick();
        assertTrue(db.isFavorite(101));
        assertEquals(TITLE, db.getFavorite().get(0).title);
        a.findViewById(R.id.favorite_item).performClick();
        assertFalse(db.isFavorite(101));
        assertTrue(db.getFavorite().isEmpty());
    }

    @Test
    public void aNewIntentShowsItsItem() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("itemId", 101);
        ActivityController<ItemActivity> c = Robolectric.buildActivity(ItemActivity.class, i).setup();
        idle();
        // The same activity receives a new intent with item 107, and idling lets it fetch and show
        // that item.
        c.newIntent(new Intent(i).putExtra("itemId", 107));
        idle();
        assertTrue(text(c.get(), R.id.title).contains("مهرجان"));
    }

    @Test
    public void shareSendsTitleAndLinkAndRaisesTheUsersPoints() {
        // commit() writes synchronously, so USER_ID is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("USER_ID", "u7").commit();
        ItemActivity a = open();
        ArrayList<View> share = new ArrayList<>();
        // The share button is found by its label text, not by an id.
        a.getWindow().getDecorView().findViewsWithText(share, "مشاركة", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The expected text is the title, a space, then a link built from the server base by
        // replacing "/api.php?" with "/news/101".
        assertEquals(TITLE + " " + server.base().replace("/api.php?", "/news/101"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Reading the points for user u7 straight from the stub must report 2 after this single
        // share.
        assertEquals(2, new APIClient().getObject("mod=addpoints&userid=u7").optInt("points"));
    }
}
