package com.jalriren.hmaden.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.hmaden.R;
import com.jalriren.hmaden.vo.Comment;

import java.util.List;

/**
 * The comments of an item. The text comes from js, where Comment.fromJson has turned the \\u
 * escapes that AddCommentActivity sends back into the characters typed.
 */
public class CustomCommentAdapter extends ArrayAdapter<Comment> {
    private final Activity activity;
    private final int layout;

    public CustomCommentAdapter(Activity activity, int layout, List<Comment> items) {
        super(activity, layout, items);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets all three texts set again, so no text from another comment remains.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        Comment comment = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(comment.username);
        ((TextView) view.findViewById(R.id.date)).setText(comment.date);
        // js is null when the content did not parse, e.g. with a quote in it: show it as stored.
        ((TextView) view.findViewById(R.id.comment))
                .setText(comment.js != null ? comment.js.optString("content") : comment.comment);
        return view;
    }
}
