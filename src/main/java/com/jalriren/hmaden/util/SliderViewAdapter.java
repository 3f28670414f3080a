/*
 * Builds one slide of the home slider from MainActivity.newsTxt at the given position. The slide
 * shows the item's title and photo, and a click opens ItemActivity with the item's id.
 */
package com.jalriren.hmaden.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalriren.hmaden.ItemActivity;
import com.jalriren.hmaden.MainActivity;
import com.jalriren.hmaden.R;
import com.jalriren.hmaden.vo.Item;

/**
 * One slide of the home ViewFlipper: the photo and title of MainActivity.newsTxt at the index; a
 * click opens the item.
 */
public class SliderViewAdapter {

    public View getView(final Activity activity, int position, View convertView, String type) {
        // A new view is inflated on every call; convertView and type are not used.
        View view = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        // position must be a valid index into newsTxt, which SplashActivity fills.
        final Item item = MainActivity.newsTxt.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        new AQuery(view).id(R.id.imageView).image(item.photo);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ItemActivity.class);
                // Only the id is passed, so ItemActivity has to fetch the rest.
                intent.putExtra("itemId", item.id);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
