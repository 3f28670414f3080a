/*
 * Makes the app's HTTP calls. Every public method goes through request, which resolves relative
 * URLs against baseAPI, percent-encodes the URL, sends a GET or a POST and returns the body as a
 * UTF-8 string. The public methods parse that string as JSON or trim it, and catch every exception
 * so they can return their failure value. Form posts are built by form, and photo posts by upload
 * as multipart bodies.
 */
package com.jalriren.hmaden.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the news server (../shared/api.md). On any failure it returns what the callers test
 * for: null for a JSON result, -1 for an id and "" from addComment.
 */
public class APIClient {
    /**
     * The base of every request; a URL that does not start with http is taken as relative to it.
     */
    public static String baseAPI = "http://127.0.0.1:8080/api.php?";

    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public JSONArray getArray(String url, int page) {
        try {
            // getArray(baseAPI + "mod=categories", 1) requests "...mod=categories&page=1".
            return new JSONArray(request(url + "&page=" + page, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getCategory(String url, int page) {
        // Only passes the call on to getArray.
        return getArray(url, page);
    }

    public JSONObject getObject(String url) {
        try {
            return new JSONObject(request(url, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getItemNewById(int id) {
        // The path is relative, so request adds baseAPI in front of it.
        return getObject("mod=news&newsid=" + id);
    }

    public JSONArray comments(int id, boolean market) {
        try {
            // market adds "&market=1"; without it the parameter is left out entirely.
            return new JSONArray(request("mod=comments&newsid=" + id + (market ? "&market=1" : ""), null, null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param market "1" when the comment is on a market item, else "0"
     */
    public String addComment(String name, String comment, int id, String market) {
        try {
            return request("mod=addcomment", "application/x-www-form-urlencoded",
                    form("name", name, "comment", comment, "newsid", "" + id, "market", market)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public JSONObject contactUs(String name, String content) {
        try {
            return new JSONObject(request("mod=contactus", "application/x-www-form-urlencoded",
                    form("name", name, "content", content)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the new item's id, or -1 when it was not created
     */
    public int postNew(String title, String description, String userId, int catId, String imagePath) {
        JSONObject res = upload("postnews", imagePath, "title", title, "description", description,
                "userid", userId, "catid", "" + catId);
        // optString gives "" when status is missing, so the comparison needs no null check; an
        // "ok" reply without newsid also gives -1.
        return res != null && res.optString("status").equals("ok") ? res.optInt("newsid", -1) : -1;
    }

    public int uploadPhoto(int itemId, String imagePath) {
        JSONObject res = upload("uploadphoto", imagePath, "newsid", "" + itemId);
        // 1 means the server answered "ok"; any other answer, or a failed upload, gives -1.
        return res != null && res.optString("status").equals("ok") ? 1 : -1;
    }

    /**
     * Posts the fields and the picture file as multipart/form-data.
     */
    private JSONObject upload(String mod, String imagePath, String... fields) {
        try {
            // The boundary is built from the current time so that it is unlikely to appear inside
            // the field values or the file bytes.
            String boundary = "----hmaden" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // fields holds name and value pairs in turn; an odd count throws on fields[i + 1] and
            // ends with null.
            for (int i = 0; i < fields.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                        + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            File file = new File(imagePath);
            // The file is sent as the part named "photo", under its own file name.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // A missing or unreadable file throws here, and upload returns null.
            body.write(Files.readAllBytes(file.toPath()));
            // The closing boundary ends with "--", which marks the end of the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return new JSONObject(request("mod=" + mod, "multipart/form-data; boundary=" + boundary,
                    body.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] form(String... fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Only the values are URL-encoded, and URLEncoder turns spaces into '+': form("name",
            // "a b", "content", "x") gives "name=a+b&content=x".
            sb.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * GET, or POST when a body is given; an HTTP error throws. Spaces and non-ASCII characters of
     * the URL are sent percent-encoded, as a device's HTTP stack does.
     */
    private String request(String url, String contentType, byte[] body) throws Exception {
        if (!url.startsWith("http"))
            url = baseAPI + url;
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xFF;
            // Each UTF-8 byte at or below the space, or at 0x7F and above, becomes %XX: "a b"
            // becomes "a%20b", and a two-byte Arabic letter becomes two escapes. '%' itself passes
            // through unchanged, so a URL that is already encoded is not encoded twice.
            encoded.append(c <= 0x20 || c >= 0x7F ? String.format("%%%02X", c) : String.valueOf((char) c));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        // Only a body turns the call into a POST; with a null body the connection stays a GET.
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        try {
            InputStream in = con.getInputStream();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                res.write(buffer, 0, length);
            }
            in.close();
            return res.toString("UTF-8");
        } finally {
            // The connection is closed on success and when reading throws.
            con.disconnect();
        }
    }
}
