/*
 * Builds an ad record (id, image link, target link) from a JSON object. fromJson fills and returns
 * a new instance and leaves the object it is called on untouched.
 */
package com.jalriren.hmaden.vo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads {
    public int id;
    public String target;
    public String image;

    public Ads fromJson(JSONObject json) {
        Ads ad = new Ads();

        // The first missing or mistyped key ends the block, so that field and the ones after it
        // stay at their defaults.
        try {
            ad.id = json.getInt("adsid");
            ad.image = json.getString("fileurl");
            ad.target = json.getString("targeturl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ads ", ad.image + "");
        return ad;
    }
}
