package com.jalriren.hmaden.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalriren.hmaden.ServerTest;
import com.jalriren.hmaden.vo.Item;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseHelperTest extends ServerTest {

    @Test
    public void favoriteUserIsStoredOnceFoundAndRemoved() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertFavoriteUser(7, "سالم", "a.png");
        db.insertFavoriteUser(7, "سالم", "a.png");
        assertEquals(1, db.getFavoriteUser().size());
        assertEquals("سالم", db.getFavoriteUser().get(0).username);
        assertTrue(db.isFavoriteUser(7));
        db.removeFavoriteUser(7);
        assertFalse(db.isFavoriteUser(7));
    }

    @Test
    public void aStoredItemCountsInItsCategory() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Item item = new Item();
        item.id = 5;
        item.catId = 3;
        db.insertOneItem(item);
        assertEquals(1, db.getNewsCount(3));
    }
}
