/*
 * Tests the account tab's PostNewsActivity form. `form` opens it through the tab bar. `pick`
 * writes a small PNG, taps an image slot, chooses camera or gallery in the dialog, and returns
 * RESULT_OK for the intent that was started. A gallery result carries the file's URI, while a
 * camera result carries no data, so the camera test writes its picture to the DCIM file
 * beforehand. The first test sends a full post and reads it back through the stub API. The second
 * checks which refusal comes first and that nothing gets posted.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import com.jalriren.hmaden.api.APIClient;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** The account tab's form: pictures from the gallery and the camera, sending, and its refusals. */
public class PostNewsActivityTest extends ServerTest {
    private HomeActivity home;

    private View form() {
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        home.findViewById(R.id.account).performClick();
        idle();
        return home.getFragmentManager().findFragmentById(R.id.content).getView();
    }

    private void pick(View v, int slot, boolean camera, File png) throws Exception {
        // An 8×6 image that can really be decoded, since the slot must end up showing a drawable.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        v.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.camera : R.id.gallery).performClick();
        // The result is delivered to HomeActivity, the activity that started the picker for the
        // fragment.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.fromFile(png)));
        assertNotNull(((ImageView) v.findViewById(slot)).getDrawable());
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void postsTheItemWithItsPictures() throws Exception {
        View v = form();
        File main = new File(home.getCacheDir(), "main.png");
        pick(v, R.id.mainImg, false, main);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs makes sure the DCIM folder exists before the camera picture is written there.
        dcim.mkdirs();
        pick(v, R.id.img1, true, new File(dcim, "camerascript.png"));
        pick(v, R.id.img2, false, new File(home.getCacheDir(), "extra.png"));
        // img2 is picked twice; the second picture replaces the first.
        pick(v, R.id.img2, false, new File(home.getCacheDir(), "other.png"));
        EditText title = v.findViewById(R.id.title), desc = v.findViewById(R.id.description);
        title.setText("خبر جديد");
        desc.setText("وصف الخبر");
        ((Spinner) v.findViewById(R.id.categories)).setSelection(1);
        v.findViewById(R.id.send).performClick();
        idle();
        assertEquals("تم بنجاح", ShadowToast.getTextOfLatestToast());
        // Both fields are cleared on success; concatenating them checks both at once.
        assertEquals("", title.getText().toString() + desc.getText());

        // The new item must be first on page 1 of the chosen category, with id 120.
        JSONObject item = new APIClient().getCategory(MainActivity.categories.get(1).url, 1).getJSONObject(0);
        assertEquals(120, item.getInt("newsid"));
        assertEquals("خبر جديد", item.getString("title"));
        try (InputStream in = new URL(item.getString("photo")).openStream()) {
            // The photo the server serves is byte-for-byte the main picture.
            assertArrayEquals(Files.readAllBytes(main.toPath()), in.readAllBytes());
        }
        // Two <img> tags split the content into 3 parts: one each for img1 and img2, while the
        // main picture is not in the content.
        assertEquals(3, new APIClient().getItemNewById(120).getString("content").split("<img").length);
    }

    @Test
    public void refusesAMissingPictureOrTitle() throws Exception {
        View v = form();
        ((EditText) v.findViewById(R.id.description)).setText("وصف");
        v.findViewById(R.id.send).performClick();
        // A missing picture is caught before the title, synchronously.
        assertEquals("يجب اختيار صوره للخبر", message());
        v.findViewById(R.id.img1).performClick();
        // Opening a slot's dialog and dismissing it without choosing must not count as a picture.
        ShadowDialog.getLatestDialog().dismiss();
        pick(v, R.id.mainImg, false, new File(home.getCacheDir(), "main.png"));
        v.findViewById(R.id.send).performClick();
        idle();
        // With a picture and a description but no title, the title message is shown.
        assertEquals("يجب اختيار عنوان للخبر", message());
        // No item 120 exists, so neither refusal posted anything.
        assertNull(new APIClient().getItemNewById(120));
    }
}
