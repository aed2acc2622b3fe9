/*
 * Rotates or mirrors a decoded bitmap so it shows upright, going by the EXIF orientation tag of
 * the image file at path. The tag picks a matrix, a new bitmap is drawn through it, and the input
 * bitmap is recycled only once that new bitmap exists; on any failure the input comes back
 * unchanged.
 */
package com.talrino.mrfixclient.image2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapRotator {
	
    public static Bitmap correctOrientation(String path, Bitmap bmp) {
        ExifInterface exif;
        // If the file's EXIF data can't be read, no orientation is known, so the bitmap is
        // returned as it is.
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return bmp;
        }
        // A missing tag reads as 0, which matches no case, so like ORIENTATION_NORMAL it takes the
        // default branch and the bitmap is returned untouched.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        Bitmap rotateBmp = null;
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1f, 1f);
                break;
            default:
                return bmp;
        }
        try {
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            // Filtering smooths the resampled pixels; if memory runs out, rotateBmp stays null and
            // the original is kept.
            rotateBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (rotateBmp == null) {
            return bmp;
        }
        // Past this point the caller must use only the returned bitmap, since the one passed in is
        // recycled.
        bmp.recycle();
        return rotateBmp;
    }
}
