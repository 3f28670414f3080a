/*
 * Fills the category grid and sends each click to the screen that fits the category. Each cell
 * shows the title and photo, and, in layouts that have one, a count of new items. A click goes to
 * AlbumsActivity for type "albums". If sub is false and the category has a subcategory url, it
 * goes to CategoriesActivity. Otherwise it goes to NewsActivity with the category's url.
 */
package com.jalriren.hmaden.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalriren.hmaden.AlbumsActivity;
import com.jalriren.hmaden.CategoriesActivity;
import com.jalriren.hmaden.NewsActivity;
import com.jalriren.hmaden.R;
import com.jalriren.hmaden.vo.Category;

import java.util.List;

/**
 * The category grid. A click opens the album list for type "albums", the subcategory grid for a
 * category that has subcategories (unless this is already the subcategory grid), else its news.
 */
public class CustomGridAdapter extends ArrayAdapter<Category> {
    private final Activity activity;
    private final int layout;
    /**
     * True when this grid already lists subcategories, so a click never opens one more subcategory
     * level.
     */
    private final boolean sub;

    public CustomGridAdapter(Activity activity, int layout, List<Category> items, boolean sub) {
        super(activity, layout, items);
        this.activity = activity;
        this.layout = layout;
        this.sub = sub;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        final Category cat = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(cat.title);
        new AQuery(view).id(R.id.imageView).image(cat.photo);
        // Only grid_item has the diff view: the number of new items since the last visit.
        TextView diff = (TextView) view.findViewById(R.id.diff);
        if (diff != null) {
            // The count is turned into text because setText with an int would be read as a
            // resource id.
            diff.setText(cat.diff + "");
            // A diff of 0 hides the badge, and a diff of 3 shows "3".
            diff.setVisibility(cat.diff > 0 ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> screen = NewsActivity.class;
                String url = cat.url;
                // The albums type is checked first, so an album category opens AlbumsActivity even
                // when it has subcategories.
                if (cat.type.equals("albums")) {
                    screen = AlbumsActivity.class;
                } else if (!sub && !cat.subcategories.equals("")) {
                    screen = CategoriesActivity.class;
                    // In the subcategory case, the url passed on is the subcategory list, not the
                    // category's news url.
                    url = cat.subcategories;
                }
                Intent intent = new Intent(activity, screen);
                intent.putExtra("url", url);
                intent.putExtra("title", cat.title);
                // The type is passed on in every case, so the next screen knows what kind of list
                // it shows.
                intent.putExtra("type", cat.type);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
