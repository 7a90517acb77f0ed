/*
 * Shows a dialog with a title, one editable text field and confirm and cancel buttons. The
 * constructor only stores the title, initial text, hint, input type and listeners; onCreate, run
 * when the dialog is first shown, inflates the layout and applies them. Button taps are handed to
 * the matching listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. onClick never dismisses the
 * dialog itself, so a listener that wants it closed must dismiss it.
 */
package com.tellerex.mall.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerex.mall.R;

public class CommonEditDialog extends AlertDialog implements View.OnClickListener{
	
	private DialogInterface.OnClickListener mConfirmListener;
	private DialogInterface.OnClickListener mCancelListener;
	private Button comfirmBtn;
	private Button cancelBtn;
	private String mTitle;
	private String mContent;
	private String mHint;
	/**
	 * The only constructor always replaces this default with its inputType argument.
	 */
	private int mInputType = InputType.TYPE_CLASS_PHONE;
	private TextView titleTextView;
	private EditText contentEditText;

	 public CommonEditDialog(Context context, String title, String content,String hint, int inputType, 
			 DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
	        super(context);
	        mTitle = title;
	        mContent = content;
	        mHint = hint;
	        mInputType = inputType;
	        mConfirmListener = confirmListener;
	        mCancelListener = cancelListener;
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.common_edit_dialog_layout);
	        titleTextView = (TextView) findViewById(R.id.common_edit_dialog_title);
	        // A null title, content or hint leaves the layout's own text in place.
	        if(mTitle != null)
	        	titleTextView.setText(mTitle);
	        contentEditText = (EditText) findViewById(R.id.common_edit_dialog_edittext);
	        if(mContent != null)
	        	contentEditText.setText(mContent);
	        if(mHint != null)
	        	contentEditText.setHint(mHint);
	        contentEditText.setInputType(mInputType);
	        comfirmBtn = (Button) findViewById(R.id.btn_confirm);
	        cancelBtn =  (Button) findViewById(R.id.btn_cancel);
	        comfirmBtn.setOnClickListener(this);
	        cancelBtn.setOnClickListener(this);
	        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM on its window, which keeps the soft
	        // keyboard from showing; clearing it lets the EditText bring up the keyboard.
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    }
	    
	    @Override
	    public void onClick(View v) {
	    	switch (v.getId()) {
			case R.id.btn_confirm:
		        if(mConfirmListener != null){
		            mConfirmListener.onClick(CommonEditDialog.this, DialogInterface.BUTTON_POSITIVE);
		        }
				break;
			case R.id.btn_cancel:
		        if(mCancelListener != null){
		            mCancelListener.onClick(CommonEditDialog.this, DialogInterface.BUTTON_NEGATIVE);
		        }
				break;
			default:
				break;
			}
	    }
	    
	    /**
	     * contentEditText is assigned only in onCreate, so calling this before the dialog has been
	     * shown throws NullPointerException.
	     */
	    public String getEditContent(){
	    	return contentEditText.getText().toString();
	    }
}
