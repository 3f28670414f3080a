/*
 * Fills a grid of albums or of one album's photos, depending on type. A cell shows the title and
 * loads the image. A click on an album reopens AlbumsActivity with the album's url and type
 * "photos", whose cells then take the photo branch. A click on a photo puts its id, image,
 * description and title in the intent for PhotoItemActivity.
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
import com.jalriren.hmaden.PhotoItemActivity;
import com.jalriren.hmaden.R;
import com.jalriren.hmaden.vo.Album;

import java.util.List;

/**
 * Albums or the photos of one album: an album opens its photos, a photo opens PhotoItemActivity
 * with everything it shows, so that screen needs no fetch.
 */
public class CustomAlbumAdapter extends ArrayAdapter<Album> {
    private final Activity activity;
    private final int layout;
    /**
     * "albums" makes a click open the album's photos; any other value makes it open a single
     * photo.
     */
    private final String type;

    public CustomAlbumAdapter(Activity activity, int layout, List<Album> items, String type) {
        super(activity, layout, items);
        this.activity = activity;
        this.layout = layout;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so each field and the click listener must be set again on
        // every call.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        final Album album = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(album.title);
        // AQuery loads the image from album.image into the cell's imageView.
        new AQuery(view).id(R.id.imageView).image(album.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if ("albums".equals(type)) {
                    intent = new Intent(activity, AlbumsActivity.class);
                    intent.putExtra("url", album.url);
                    // With type "photos", the next AlbumsActivity builds this adapter for photos,
                    // so its clicks take the else branch.
                    intent.putExtra("type", "photos");
                } else {
                    intent = new Intent(activity, PhotoItemActivity.class);
                    intent.putExtra("itemId", album.id);
                    intent.putExtra("photo", album.image);
                    intent.putExtra("content", album.description);
                }
                // Both branches carry the title, so the next screen can show it without a fetch.
                intent.putExtra("title", album.title);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
