package com.tellerex.mall.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选择图片来源对话框
 * Offers the camera or the album; the caller's listener for the choice starts the matching
 * intent and closes the dialog.
 */
public class SelectPhotoDialog extends AlertDialog {

    public SelectPhotoDialog(Context context, String title, DialogInterface.OnClickListener takePhoto,
            DialogInterface.OnClickListener pickFromAlbum) {
        super(context);
        setTitle(title);
        setButton(BUTTON_POSITIVE, "拍照", takePhoto);
        setButton(BUTTON_NEGATIVE, "从相册选择", pickFromAlbum);
    }
}
