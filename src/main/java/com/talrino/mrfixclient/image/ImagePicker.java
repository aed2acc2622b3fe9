/*
 * Static helpers around system intents. A two-item dialog starts the camera or the gallery picker
 * from a fragment, so the result arrives in that fragment's onActivityResult. There,
 * getPickedImagePath turns a gallery result into a file path, and navigate opens a map app on
 * given coordinates.
 */
package com.talrino.mrfixclient.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks a photo from the camera or the gallery for a fragment (requests 201 and 202), reads the
 * picked file's path, and hands a position over to a navigation app.
 */
public final class ImagePicker {
  private ImagePicker() {
  }

  /**
   * Asks camera or gallery; the photo taken goes to outputPath.
   */
  public static void pickImage(final Fragment fragment, final String outputPath) {
    // The dialog is built on the fragment's activity, so the fragment must be attached when this
    // is called.
    final Context context = fragment.getActivity();
    new AlertDialog.Builder(context)
        .setItems(new CharSequence[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
          // option 0 builds the capture intent, option 1 the pick intent
          public final void onClick(DialogInterface dialog, int which) {
            Intent intent = null;
            switch (which) {
              // Only item 0 (camera) and item 1 (gallery) start anything; any other index returns.
              default:
                return;
              case 0:
                // Without outputPath, the capture intent carries no EXTRA_OUTPUT, so the camera
                // app chooses what to return.
                if (outputPath == null)
                  intent = ImagePicker.createCaptureIntent(); 
                else
                  intent = ImagePicker.createCaptureIntent(outputPath);
                if (fragment != null) {
                  ImagePicker.startForResult(fragment, intent, 201);
                  return;
                } 
                ImagePicker.start(context, intent);
                return;
              case 1:
                break;
            } 
            if (fragment != null) {
              ImagePicker.startForResult(fragment, ImagePicker.createPickIntent(), 202);
              return;
            } 
            ImagePicker.start(context, ImagePicker.createPickIntent());
          }
        })
        .show();
  }

  public static Intent createCaptureIntent() {
    return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  }

  public static Intent createCaptureIntent(String outputPath) {
    // Uri.fromFile gives a file URI that the camera writes the full photo to.
    return createCaptureIntent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
  }

  public static Intent createPickIntent() {
    // Lists images in external storage's media table, limited to image MIME types.
    return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
  }

  public static void startForResult(Fragment fragment, Intent intent, int requestCode) {
    fragment.startActivityForResult(intent, requestCode);
  }

  public static void start(Context context, Intent intent) {
    context.startActivity(intent);
  }

  /**
   * The file path of a picture picked from the gallery, or null.
   */
  public static String getPickedImagePath(Context context, Intent data) {
    if (data == null || data.getData() == null) {
      return null;
    }
    Uri uri = data.getData();
    // A file URI already carries the path; any other URI, such as a content URI, is looked up in
    // the media store's DATA column.
    if ("file".equals(uri.getScheme())) {
      return uri.getPath();
    }
    Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      // An empty cursor gives null, and the finally block closes the cursor on every path,
      // including an exception from getString.
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  public static void navigate(Context context, double latitude, double longitude) {
    // For example, latitude 1.5 and longitude 2.5 build geo:1.5,2.5?q=1.5,2.5; a device with no
    // app for geo URIs throws ActivityNotFoundException.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude)));
  }
}
