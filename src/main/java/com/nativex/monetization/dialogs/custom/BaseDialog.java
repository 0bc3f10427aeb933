/*
 * Creates a dialog with no title bar whose content view is a single vertical LinearLayout.
 * Subclasses add rows through addView and set the background with setDialogBackground.
 */
package com.nativex.monetization.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog without a title bar whose content is a vertical LinearLayout that subclasses fill with addView().
 */
public class BaseDialog extends Dialog {
	
	private LinearLayout content;
	
	public BaseDialog(Context context) {
		super(context);
		init();
	}
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init(){
		// The no-title feature has to be requested before setContentView, which is why it comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		setContentView(content);
	}
	
	@SuppressWarnings("deprecation")
	public void setDialogBackground(Drawable background){
		// The drawable goes on the content layout, not on the dialog window.
		content.setBackgroundDrawable(background);
	}
	
	public void addView(View view, LinearLayout.LayoutParams params){
		content.addView(view, params);
	}
}
