/*
 * Cross-fades between two TextViews using the platform fade_in and fade_out animations. The first
 * TextView holds the primary text and the second the secondary, and switchText shows whichever is
 * hidden. Every styling setter applies to both TextViews, so either looks the same once shown, and
 * each call logs and swallows exceptions.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nativex.common.Log;

public class FadingTextSwitcher extends ViewSwitcher{

	private TextView primaryText;
	private TextView secondaryText;
	
	public FadingTextSwitcher(Context context){
		super(context);
		init(context);
		setAttributes();
	}
	
	private void init(Context context){
		primaryText = new TextView(context);
		secondaryText = new TextView(context);
		
		// ViewSwitcher accepts at most two children; these two fill it, and any later addView
		// throws IllegalStateException.
		addView(primaryText);
		addView(secondaryText);
	}
	
	private void setAttributes(){
		// The out animation plays on the view leaving and the in animation on the one arriving, so
		// each switch fades between the pages.
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
	}
	
	public void setTextSize(int size){
		try{
			primaryText.setTextSize(size);
			secondaryText.setTextSize(size);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setTextSize()");
			e.printStackTrace();
		}
	}
	
	public void setTextColor(int color){
		try{
			primaryText.setTextColor(color);
			secondaryText.setTextColor(color);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setTextColor()");
			e.printStackTrace();
		}
	}
	
	public void setTypeface(Typeface tf){
		try{
			primaryText.setTypeface(tf);
			secondaryText.setTypeface(tf);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setTypeface()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Text is parsed with Html.fromHtml, so markup such as <b> renders and a literal < must be
	 * escaped.
	 */
	public void setPrimaryText(String text){
		try{
			primaryText.setText(Html.fromHtml(text));
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setPrimaryText()");
			e.printStackTrace();
		}
	}
	
	public void setSecondaryText(String text){
		try{
			secondaryText.setText(Html.fromHtml(text));
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setSecondaryText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * With two children, showNext alternates: first to second, then back to first.
	 */
	public void switchText(){
		try{
			showNext();
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in switchText()");
			e.printStackTrace();
		}
	}
	
	public void setGravity(int gravity){
		try{
			primaryText.setGravity(gravity);
			secondaryText.setGravity(gravity);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setGravity()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Overridden to colour the TextViews instead of the switcher; setBackgroundDrawable and
	 * setPadding below do the same, so the container's own background and padding are left
	 * untouched.
	 */
	@Override
	public void setBackgroundColor(int color){
		try{
			primaryText.setBackgroundColor(color);
			secondaryText.setBackgroundColor(color);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setBackgroundColor()");
			e.printStackTrace();
		}
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d){
		try{
			// Both children receive the same Drawable instance.
			primaryText.setBackgroundDrawable(d);
			secondaryText.setBackgroundDrawable(d);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setBackgroundDrawable()");
			e.printStackTrace();
		}
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom){
		try{
			primaryText.setPadding(left, top, right, bottom);
			secondaryText.setPadding(left, top, right, bottom);
		}catch(Exception e){
			Log.e("FadingTextSwitcher: Unexpected exception caught in setPadding()");
			e.printStackTrace();
		}
	}
	
}
