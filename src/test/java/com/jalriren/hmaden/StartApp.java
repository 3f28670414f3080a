package com.jalriren.hmaden;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not part of the test suite: launches SplashActivity against the server at
 * APIClient.baseAPI, waits until HomeActivity shows, prints the texts on screen and writes
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The native runtime looks up its Java classes on first use; doing that here, on the main
        // thread, keeps a picture loading in the background from doing it, which can abort.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent home = null;
        for (int i = 0; i < 300 && home == null; i++) {
            wait(50);
            home = shadowOf(splash).getNextStartedActivity();
        }
        View screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getWindow().getDecorView();
        // Time for the pictures to arrive.
        for (int i = 0; i < 60; i++)
            wait(50);
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/home.png");
    }

    private static void wait(int millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
