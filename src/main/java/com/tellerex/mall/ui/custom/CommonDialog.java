package com.tellerex.mall.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用对话框
 * A title or a view of the caller's, a confirm and a cancel button. A button calls its listener
 * (which may be null) and closes the dialog; a confirm button given a flag only calls its listener
 * and leaves closing to the caller.
 */
public class CommonDialog extends AlertDialog {

    private BtnClickedListener keepOpenListener;

    /**
     * The callers pass their class name and 100, or "" and 0; nothing they do tells what these
     * values are for, so they are not used.
     */
    public CommonDialog(Context context, String tag, int value) {
        super(context);
    }

    /**
     * The callers' title is the dialog's whole text, at times long or on two lines, so it is shown
     * as the message; null shows none.
     */
    public void setTitle(String title) {
        setMessage(title);
    }

    public void addSelfView(View content) {
        setView(content);
    }

    public void setPositiveButton(BtnClickedListener listener, String text) {
        setButton(BUTTON_POSITIVE, text, callBack(listener));
    }

    public void setPositiveButton(BtnClickedListener listener, String text, String flag) {
        setPositiveButton(listener, text);
        keepOpenListener = listener;
    }

    public void setCancleButton(BtnClickedListener listener, String text) {
        setButton(BUTTON_NEGATIVE, text, callBack(listener));
    }

    public void showDialog() {
        show();
        if (keepOpenListener != null) {
            // Replaces the button's own handler, which would close the dialog after the listener.
            getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keepOpenListener.onBtnClicked();
                }
            });
        }
    }

    private DialogInterface.OnClickListener callBack(final BtnClickedListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onBtnClicked();
                }
            }
        };
    }

    public interface BtnClickedListener {
        void onBtnClicked();
    }
}
