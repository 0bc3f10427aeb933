package com.nativex.monetization.listeners;

import android.content.DialogInterface;

public interface OnDialogButtonClick extends DialogInterface.OnClickListener {
	public int BUTTON_NEGATIVE = -2;
	public int BUTTON_NEUTRAL = -3;
	public int BUTTON_POSITIVE = -1;
}
