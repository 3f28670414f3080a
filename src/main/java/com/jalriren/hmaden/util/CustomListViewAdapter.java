/*
 * Fills a news list. Each row shows the title, date, comment count and photo, and a click opens
 * ItemActivity for that item, passing along its id and comment count.
 */
package com.jalriren.hmaden.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalriren.hmaden.ItemActivity;
import com.jalriren.hmaden.R;
import com.jalriren.hmaden.vo.Item;

import java.util.List;

/**
 * A news list; a click opens the item.
 */
public class CustomListViewAdapter extends ArrayAdapter<Item> {
    private final Activity activity;
    private final int layout;

    public CustomListViewAdapter(Activity activity, int layout, List<Item> items) {
        super(activity, layout, items);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field and the listener are set again for the new
        // position.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        final Item item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((TextView) view.findViewById(R.id.date)).setText(item.date);
        ((TextView) view.findViewById(R.id.comments)).setText(item.comments + "");
        new AQuery(view).id(R.id.imageView).image(item.photo);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ItemActivity.class);
                intent.putExtra("itemId", item.id);
                // The count the list already has goes along with the id.
                intent.putExtra("comments", item.comments);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
