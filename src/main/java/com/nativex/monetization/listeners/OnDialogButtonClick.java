/*
 * Dialog click listener that re-exports the platform's dialog button IDs as constants, so
 * implementers can compare the clicked button against them.
 */
package com.nativex.monetization.listeners;

import android.content.DialogInterface;

public interface OnDialogButtonClick extends DialogInterface.OnClickListener {
	public int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	public int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
	public int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
}
