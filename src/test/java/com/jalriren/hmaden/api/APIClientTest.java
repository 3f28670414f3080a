package com.jalriren.hmaden.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalriren.hmaden.ServerTest;

import java.io.File;

import org.junit.Test;

public class APIClientTest extends ServerTest {

    @Test
    public void failuresGiveWhatTheScreensTestFor() throws Exception {
        APIClient api = new APIClient();
        File photo = File.createTempFile("photo", ".png");
        assertNull(api.getItemNewById(999));
        assertEquals(-1, api.uploadPhoto(999, photo.getPath()));
        assertEquals(-1, api.postNew("", "", "", 1, photo.getPath()));

        server.stop();
        assertNull(api.getCategory(APIClient.baseAPI + "mod=categories", 1));
        assertNull(api.getObject("mod=pages&pageid=27"));
        assertNull(api.comments(101, false));
        assertNull(api.contactUs("name", "content"));
        assertEquals("", api.addComment("name", "comment", 101, "0"));
        assertEquals(-1, api.postNew("title", "description", "", 1, photo.getPath()));
    }
}
