package com.talrino.mrfixclient.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

final class ImagePicker$1 implements DialogInterface.OnClickListener {
  private final String outputPath;
  private final Fragment fragment;
  private final int captureRequestCode;
  private final Context context;
  private final int pickRequestCode;

  ImagePicker$1(String outputPath, Fragment fragment, Context context) {
    this.outputPath = outputPath;
    this.fragment = fragment;
    this.captureRequestCode = 201;
    this.context = context;
    this.pickRequestCode = 202;
  }
  
  // option 0 builds the capture intent, option 1 the pick intent
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = null;
    switch (which) {
      default:
        return;
      case 0:
        if (this.outputPath == null)
          intent = ImagePicker.createCaptureIntent(); 
        else
          intent = ImagePicker.createCaptureIntent(this.outputPath);
        if (this.fragment != null) {
          ImagePicker.startForResult(this.fragment, intent, this.captureRequestCode);
          return;
        } 
        ImagePicker.start(this.context, intent);
        return;
      case 1:
        break;
    } 
    if (this.fragment != null) {
      ImagePicker.startForResult(this.fragment, ImagePicker.createPickIntent(), this.pickRequestCode);
      return;
    } 
    ImagePicker.start(this.context, ImagePicker.createPickIntent());
  }
}
