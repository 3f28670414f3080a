/*
 * Gets the picture chosen from the camera or the gallery ready for upload. getImage decodes the
 * bitmap. A getCorrectOrientationImage overload then rotates it upright and records the picture's
 * file path in the static imagePath. The upload later reads that path. The camera always writes to
 * one fixed file in DCIM, so the camera branch of getImage and the camera overload both read that
 * file.
 */
package com.jalriren.hmaden.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Reads the picture that the camera or the gallery returned to PostNewsActivity, turns it upright
 * and keeps its file in imagePath for the upload.
 */
public class ProfileImageSelectionUtil {
    /**
     * Shared static state: set by the getCorrectOrientationImage overloads and read when the file
     * is uploaded. If a content query finds no row, the path from the earlier call stays.
     */
    public static String imagePath;

    /**
     * A gallery result is read from the Uri in data; a camera result (no data) from the file that
     * PostNewsActivity asked the camera to write. null when it can't be read.
     */
    public static Bitmap getImage(Intent data, Activity activity) {
        try {
            // No data, or data without a Uri, is read as a camera result from the fixed camera
            // file.
            if (data == null || data.getData() == null)
                return BitmapFactory.decodeFile(cameraFile().getPath());
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getCorrectOrientationImage(Activity activity, Bitmap bitmap) {
        // The camera path is always the fixed file, and its EXIF tag gives the rotation.
        imagePath = cameraFile().getPath();
        return rotate(bitmap, exifDegrees(imagePath));
    }

    public static Bitmap getCorrectOrientationImage(Activity activity, Uri uri, Bitmap bitmap) {
        if (!"content".equals(uri.getScheme())) {
            imagePath = uri.getPath();
            return rotate(bitmap, exifDegrees(imagePath));
        }
        int degrees = 0;
        // For a content Uri, MediaStore provides both the file path (DATA) and the stored rotation
        // (ORIENTATION), so no EXIF is read.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION}, null, null, null);
        // A null cursor or one with no rows leaves degrees at 0, so the bitmap comes back
        // unrotated.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(0);
                degrees = cursor.getInt(1);
            }
            cursor.close();
        }
        return rotate(bitmap, degrees);
    }

    private static File cameraFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camerascript.png");
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270.
     */
    private static int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normal orientation, any other tag value, or an unreadable file gives 0.
        return 0;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // With 0 degrees the same bitmap is returned, with no copy made.
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 degree turn of a 400x300 bitmap gives a 300x400 one; true turns on filtering while
        // it is transformed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
