/*
 * Builds a news item from a JSON object, one field at a time. Nearly every read has its own try
 * block, so a missing key only leaves that field at its default: null for text and 0 for numbers.
 * The exceptions are next with prev, and title with photo, which are read together. fromJson
 * returns a new instance, and favorite always starts at 0.
 */
package com.jalriren.hmaden.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
    public int id;
    public int catId;
    public String url;
    public String photo;
    public String title;
    public String description;
    public String content;
    public String prev;
    public String next;
    public String catName;
    public String date;
    public String share;
    public int userId;
    public String username;
    public int views;
    public int comments;
    public int favorite;

    public Item fromJson(JSONObject json) {
        Item item = new Item();
        item.favorite = 0;
        try {
            item.url = json.getString("url");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            item.content = json.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // next is read first, so if it is missing, prev is never read and stays null.
        try {
            item.next = json.getString("next");
            item.prev = json.getString("prev");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.username = json.optString("username");
        // The user fields use opt calls, giving an empty string and 0 when the key is absent.
        item.userId = json.optInt("userId");
        try {
            item.description = json.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.catName = json.getString("catName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing newsid leaves id at 0 and, unlike the other fields, prints nothing.
        try {
            item.id = json.getInt("newsid");
        } catch (JSONException e) {
        }

        // If title is missing, photo is not read either.
        try {
            item.title = json.getString("title");
            item.photo = json.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // date is filled from the lastUpdate key.
        try {
            item.date = json.getString("lastUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.share = json.getString("share");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.views = json.getInt("views");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The comment count is read from numberOfComments and stays 0 if that key is absent.
        try {
            item.comments = json.getInt("numberOfComments");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;

    }
}
