/*
 * Builds a category record from a JSON object. Each group of keys is read in its own try block, so
 * one missing key does not stop the rest. fromJson returns a new instance.
 */
package com.jalriren.hmaden.vo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    public int id;
    public String photo;
    public String url;
    public String title;

    public String type;
    public String subcategories;
    public int diff;
    public int items;


    public Category fromJson(JSONObject json) {
        Category cat = new Category();
        // The id comes from catid, falling back to pageid, and stays 0 if neither is present.
        try {
            cat.id = json.getInt("catid");
        } catch (JSONException e) {
            try {
                cat.id = json.getInt("pageid");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        try {
            cat.photo = json.getString("photo");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.d("photo ", "<.." + cat.photo);
        // The title is read before the url, so a missing title also leaves url null.
        try {
            cat.title = json.getString("title");
            cat.url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString returns an empty string rather than null when the key is absent.
        cat.subcategories = json.optString("subcategories");
        cat.type = json.optString("type");
        // Without totalnews, items stays 0.
        try {
            cat.items = json.getInt("totalnews");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return cat;

    }
}
