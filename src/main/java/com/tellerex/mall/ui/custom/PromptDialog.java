/*
 * The Builder stores a title, a message, an optional content view and two button texts with their
 * listeners, and show() builds the dialog from them, shows it and returns it. Button 1 becomes the
 * positive button and button 2 the negative one. Each button is added only when its text is
 * non-null. A click goes to the caller's listener with the dialog as a Dialog and the button id.
 */
package com.tellerex.mall.ui.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框
 * Built with PromptDialog.Builder: a title, a message or a view, and up to two buttons. The
 * button listeners get the dialog and close it themselves.
 */
public class PromptDialog extends AlertDialog {

    /**
     * Private, so a PromptDialog can only be made through Builder.show().
     */
    private PromptDialog(Context context) {
        super(context);
    }

    /**
     * Gets the dialog, so the listener can dismiss it, and the id of the pressed button:
     * BUTTON_POSITIVE for button 1, BUTTON_NEGATIVE for button 2.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View view;
        private String button1Text;
        private String button2Text;
        private OnClickListener button1Listener;
        private OnClickListener button2Listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each setter returns the builder so calls can be chained; leaving a button's text null
         * leaves that button out.
         */
        public Builder setButton1(String text, OnClickListener listener) {
            button1Text = text;
            button1Listener = listener;
            return this;
        }

        public Builder setButton2(String text, OnClickListener listener) {
            button2Text = text;
            button2Listener = listener;
            return this;
        }

        public PromptDialog show() {
            PromptDialog dialog = new PromptDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (view != null) {
                dialog.setView(view);
            }
            // The listener is bound when show() runs, so a listener set after show() has no effect
            // on that dialog.
            if (button1Text != null) {
                dialog.setButton(BUTTON_POSITIVE, button1Text, callBack(button1Listener));
            }
            if (button2Text != null) {
                dialog.setButton(BUTTON_NEGATIVE, button2Text, callBack(button2Listener));
            }
            dialog.show();
            return dialog;
        }

        /**
         * Adapts the framework's DialogInterface callback to this class's OnClickListener and
         * passes the button id through unchanged.
         */
        private DialogInterface.OnClickListener callBack(final OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick((Dialog) dialog, which);
                }
            };
        }
    }
}
