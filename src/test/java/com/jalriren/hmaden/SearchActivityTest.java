/*
 * Submits queries through the SearchView, whose results arrive by AsyncTask, so counts are checked
 * before and after idling. The test covers one match, a query with no match that must empty the
 * list, and a freshly posted title containing "&".
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.SearchView;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.vo.Item;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching the news. */
public class SearchActivityTest extends ServerTest {

    @Test
    public void aSubmittedQueryListsTheMatchesOnly() throws Exception {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        SearchView box = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.listView);
        box.setQuery("مهرجان", true);
        // Submission starts the search, but no rows are delivered before the idle.
        assertEquals(0, list.getAdapter().getCount());
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(107, ((Item) list.getAdapter().getItem(0)).id);
        box.setQuery("لا يوجد", true);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // The child count is 0 as well, so no stale rows remain on screen.
        assertEquals(0, list.getChildCount());

        File pic = File.createTempFile("pic", ".png");
        Files.write(pic.toPath(), new byte[] {1, 2, 3});
        // The "&" must be encoded in the request, or it would split the query and the new item
        // would not be found.
        assertEquals(120, new APIClient().postNew("أسعار الذهب & الفضة", "وصف", "5", 3, pic.getPath()));
        box.setQuery("الذهب & الفضة", true);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(120, ((Item) list.getAdapter().getItem(0)).id);
    }
}
