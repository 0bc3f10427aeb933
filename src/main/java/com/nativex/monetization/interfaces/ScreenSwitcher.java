/*
 * Contract for a view holding an indexed sequence of child screens. Screens are added at the end
 * or at an index, removed by index or by view, and fetched by index. Movement happens by index or
 * by next and previous steps, through both scroll and go variants. A nested listener receives the
 * new index when the screen changes.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

public interface ScreenSwitcher {
	public static interface OnScreenChangedListener { 
		public void onScreenChanged(int index);
	}
	
	public int getNextScreenIndex();
	public int getPrevScreenIndex();
	/**
	 * Both scrollToScreen and goToScreen take a target index and return a boolean.
	 */
	public boolean scrollToScreen(int screenIndex);
	public boolean goToScreen(int screenIndex);
	public void addScreen(View viewToAdd);
	public void addScreen(View viewToAdd, int index);
	public void removeScreen(int screenIndex);
	public void removeScreen(View viewToRemove);
	public View getScreenAt(int index);
	public void disableScrolling(boolean enabled);
	public void setOnScreenChangedListener(OnScreenChangedListener listener);
	public void scrollPrev();
	public void scrollNext();
	public void goToNext();
	public void goToPrev();
}
