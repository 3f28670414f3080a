/*
 * Builds an album record from a JSON object that comes in one of two key sets. If the first set is
 * incomplete, the second is used. Fields that every set may lack are read with opt calls, so they
 * never stop the parse. fromJson returns a new instance.
 */
package com.jalriren.hmaden.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {
    public int id;
    public String url;
    public String title;
    public String description;
    public String date;
    public String share;
    public String image;

    public Album fromJson(JSONObject json) {
        Album alb = new Album();

        // If photo, title or api_url is missing, all three are read again from avatar, username
        // and url, replacing any value already taken.
        try {
            alb.image = json.getString("photo");
            alb.title = json.getString("title");
            alb.url = json.getString("api_url");
        } catch (JSONException e) {
            e.printStackTrace();
            alb.image = json.optString("avatar");
            alb.title = json.optString("username");
            alb.url = json.optString("url");
        }
        alb.share = json.optString("share");
        alb.date = json.optString("datecreate");
        alb.description = json.optString("description");
        // The id comes from photoid, then albumid, then id; optInt gives 0 when none is present.
        try {
            alb.id = json.getInt("photoid");
        } catch (JSONException e) {
            try {
                alb.id = json.getInt("albumid");
            } catch (JSONException e1) {
                e1.printStackTrace();
                alb.id = json.optInt("id");
            }
            e.printStackTrace();
        }
        return alb;
    }

}
