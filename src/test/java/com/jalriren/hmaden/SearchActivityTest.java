package com.jalriren.hmaden;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.SearchView;

import com.jalriren.hmaden.vo.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching the news. */
public class SearchActivityTest extends ServerTest {

    @Test
    public void aSubmittedQueryListsTheMatchesOnly() {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        SearchView box = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.listView);
        box.setQuery("مهرجان", true);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(107, ((Item) list.getAdapter().getItem(0)).id);
        box.setQuery("لا يوجد", true);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getChildCount());
    }
}
