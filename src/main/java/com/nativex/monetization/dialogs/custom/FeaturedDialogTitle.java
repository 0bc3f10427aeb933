/*
 * Header of a featured-offer dialog: a bold title text to the left of a square close image
 * anchored at the top right. init builds and positions both views; setTitle and
 * setOnCloseClickListener only forward to them. release clears the close listener and image and
 * removes the children without nulling the fields.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class FeaturedDialogTitle extends RelativeLayout { 
	
	protected static final int DEFAULT_CLOSE_BUTTON_SIZE = 30;
	protected static final int DEFAULT_TITLE_TEXT_SIZE = 16;
	
	public final static int ID_CLOSE = 4234;
	public final static int ID_TITLE = 4235;
	
	private ScrollingTextView titleText;
	private ImageView closeButton;
	
	public FeaturedDialogTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FeaturedDialogTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FeaturedDialogTitle(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		titleText = new ScrollingTextView(getContext());
		closeButton = new ImageView(getContext());
		
		// The id must be set before setupViews, because the title's LEFT_OF rule refers to
		// ID_CLOSE.
		titleText.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		
		addView(titleText);
		addView(closeButton);
		
		setupViews();
	}
	
	private void setupViews(){
		closeButton.setImageDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND));
		
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF keeps a long title from running under the close button, while WRAP_CONTENT still
		// shrinks it around short text.
		titleParams.addRule(RelativeLayout.LEFT_OF, ID_CLOSE);
		
		titleText.setLayoutParams(titleParams);
		
		// Padding of 10 raw pixels on every side; only the close size and top margin go through
		// DensityManager.
		titleText.setPadding(10, 10, 10, 10);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextSize(DEFAULT_TITLE_TEXT_SIZE);
		
		titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR));
		
		// Square button of DEFAULT_CLOSE_BUTTON_SIZE on each side, passed through
		// DensityManager.getDIP.
		LayoutParams closeParams = new LayoutParams(DensityManager.getDIP(getContext(), DEFAULT_CLOSE_BUTTON_SIZE), DensityManager.getDIP(getContext(), DEFAULT_CLOSE_BUTTON_SIZE));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		closeParams.setMargins(0, DensityManager.getDIP(getContext(), 5), 0, 0);
		closeButton.setLayoutParams(closeParams);
	}
	
	public void setOnCloseClickListener(View.OnClickListener ocl){
		try{
			if(closeButton != null){
				closeButton.setOnClickListener(ocl);
			}
		}catch(Exception e){
			Log.e("FeaturedDialogTitle: Unexpected exception caught in setOnCloseClickListener().", e);
			e.printStackTrace();
		}
	}
	
	public void setTitle(String title){
		try{
			if(titleText != null){
				titleText.setText(title);
			}
		}catch(Exception e){
			Log.e("FeaturedDialogTitle: Unexpected exception caught in setTitle().", e);
			e.printStackTrace();
		}
	}
	
	public void release(){
		// No null checks here; this class never nulls the fields, so repeated calls still reach
		// the same views.
		closeButton.setOnClickListener(null);
		closeButton.setImageDrawable(null);
		removeAllViews();
	}

}
