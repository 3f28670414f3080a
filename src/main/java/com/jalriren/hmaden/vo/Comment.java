package com.jalriren.hmaden.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    public int id;
    public String date;
    public String comment;
    public String username;
    public String img;
    public int userId;
    public JSONObject js;
    public Comment fromJson(JSONObject json) {
        Comment c = new Comment();
        try {
            // The content keeps its unicode escapes, which the parse turns back into letters; any
            // other backslash and every quote are escaped so that they parse as themselves.
            String string = json.optString("content").replace("\\\\u","\\u")
                    .replaceAll("\\\\(?!u[0-9a-fA-F]{4})", "\\\\\\\\").replace("\"", "\\\"");
            c.js = new JSONObject("{\"content\":\""+string+"\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing date skips every field after it, so comment and username stay null.
        try {
            c.date = json.getString("date");
            c.id = json.getInt("commentid");
            c.userId = json.getInt("userid");
            c.comment = json.optString("content");
            c.username = json.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return c;

    }
}
