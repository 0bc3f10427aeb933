/*
 * Builds a Button whose background and text colour follow its pressed, focused or normal state.
 * Each setter stores one value and then rebuilds the whole state list from all the stored fields,
 * so the setters can be called in any order. release() detaches the click listener and drops both
 * backgrounds, leaving the text colours in place.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button with its own background and text colour for the pressed, focused and normal (depressed) states.
 */
public class AdvancedButton extends Button {
	
	/**
	 * These are state sets that are checked in order. NORMAL is empty, so it matches every state
	 * and must stay last in each list; placed earlier, it would hide the pressed and focused
	 * entries.
	 */
	private static final int[] PRESSED = {android.R.attr.state_pressed};
	private static final int[] FOCUSED = {android.R.attr.state_focused};
	private static final int[] NORMAL = {};
	
	private Drawable pressedBackground;
	private Drawable depressedBackground;
	private int pressedTextColor;
	private int focusedTextColor;
	private int depressedTextColor;
	
	public AdvancedButton(Context context) {
		super(context);
		// All three colours start as the current colour, so setting only one of them leaves the
		// other states looking as they did.
		pressedTextColor = focusedTextColor = depressedTextColor = getCurrentTextColor();
	}
	
	public void setBackgroundPressedDrawable(Drawable d){
		pressedBackground = d;
		updateBackground();
	}
	
	public void setBackgroundDepressedDrawable(Drawable d){
		depressedBackground = d;
		updateBackground();
	}
	
	public void setPressedTextColor(int color){
		pressedTextColor = color;
		updateTextColor();
	}
	
	public void setFocusedTextColor(int color){
		focusedTextColor = color;
		updateTextColor();
	}
	
	public void setDepressedTextColor(int color){
		depressedTextColor = color;
		updateTextColor();
	}
	
	@SuppressWarnings("deprecation")
	private void updateBackground(){
		// A new list is built on each call. Only pressed and normal entries exist, so a focused
		// button shows the normal background; with neither drawable set, the list is empty.
		StateListDrawable states = new StateListDrawable();
		if(pressedBackground != null)
			states.addState(PRESSED, pressedBackground);
		if(depressedBackground != null)
			states.addState(NORMAL, depressedBackground);
		setBackgroundDrawable(states);
	}
	
	private void updateTextColor(){
		// Pressed is checked before focused, so a button that is both pressed and focused takes
		// the pressed colour.
		setTextColor(new ColorStateList(new int[][] {PRESSED, FOCUSED, NORMAL},
				new int[] {pressedTextColor, focusedTextColor, depressedTextColor}));
	}
	
	@SuppressWarnings("deprecation")
	public void release(){
		setOnClickListener(null);
		setBackgroundDrawable(null);
		pressedBackground = null;
		depressedBackground = null;
	}
}
