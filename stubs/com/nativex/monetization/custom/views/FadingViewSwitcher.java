// Stand-in for NativeX's FadingViewSwitcher: a ViewSwitcher that fades between its two children.
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

public class FadingViewSwitcher extends ViewSwitcher {
	public FadingViewSwitcher(Context context) {
		super(context);
		init();
	}

	public FadingViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		android.util.Log.d("Stub", "FadingViewSwitcher()");
		setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
	}
}
