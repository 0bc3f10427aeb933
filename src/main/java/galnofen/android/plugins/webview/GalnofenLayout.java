/*
 * Centres a content view at a configured size inside a RelativeLayout and draws a rounded border
 * ring behind its edges. update compares the style's width and height with the display's pixel
 * size, shrinks a box that is too large while keeping its aspect ratio, and turns the leftover
 * space into margins for the border layer and the content view. The fitted size is written back
 * into the shared style object, so later updates start from it. update runs on construction, on
 * setView, on setViewLayoutParams and on configuration changes.
 */
package galnofen.android.plugins.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import galnofen.android.GalnofenException;

public class GalnofenLayout extends RelativeLayout {
    
	/**
	 * Holds the border drawable; created on the first update and reused afterwards.
	 */
	private LinearLayout bgLinearLayout = null;
	private GalnofenWebViewConfiguration galnofenWebViewConfiguration = null;
	// layout params for the bgLinearLayout
	private RelativeLayout.LayoutParams bgLayoutParams;
	
	// layout params for the contentViewLayout
	private RelativeLayout.LayoutParams contentViewLayoutParams;
	private String title;
	private View customView;
	/**
	 * Set by unStyle; from then on update no longer adds the border layer back.
	 */
	private boolean unStyled;
	

	public GalnofenLayout(Context context, GalnofenWebViewConfiguration galnofenWebViewConfiguration) throws GalnofenException {
		super(context);
		this.galnofenWebViewConfiguration = galnofenWebViewConfiguration;
		update();
	}

	public void update(){
		
		// These offsets shift both the border and the content margins alike; offsetWidth stays 0.
		int offsetHeight = 0;
		int offsetWidth = 0;
		
		// Kindle Fire needs a vertical offset
		if (Build.MODEL.equals("Kindle Fire"))
			offsetHeight = -10;
		
		
		int margin = this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getMargin();
		// Unless both style dimensions are non-zero, the configured margin is used on all four
		// sides.
		int marginLR = margin;
		int borderWidth = this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getBorderWidth();
		float borderInset = borderWidth;
		float originalBorderRadius = (float)this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getCornerRadius();
		// The outer radius grows by the border width so the ring keeps an even thickness at the
		// corners. For example, radius 8 and border 2 give outer 10 and inner 8; radius 0 keeps
		// square corners.
		float borderRadius = originalBorderRadius + borderWidth;
		if (originalBorderRadius == 0)
			borderRadius = 0;
		
		if (this.bgLinearLayout == null) {
			this.bgLinearLayout = new LinearLayout(this.getContext());
			this.bgLinearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		if (this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight() != 0 && this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth() != 0) {
			// A box that reaches or exceeds the display in either dimension is fitted first.
			if (this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight() >= getScreenHeight() || 
					this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth() >= getScreenWidth()) {
				int height = this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight();
				int width = this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth();
				int heightWithBorder = height + (borderWidth * 2);
				int widthWithBorder = width + (borderWidth * 2);
				//this scale equation uses screen height and width rather than decorView
				if ((double)(widthWithBorder) / (getScreenWidth()) > (double)(heightWithBorder) / getScreenHeight()) {
					this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth(getScreenWidth() - (borderWidth * 2));
					this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight((int)((getScreenWidth() - (borderWidth * 2)) * ((double)height/width)));
				}
				else {
					this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight(this.getScreenHeight() - (borderWidth * 2));
					this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth((int)((getScreenHeight() - (borderWidth * 2)) * ((double)width/height)));
				}
			}
			// The leftover space is split evenly, with integer division dropping an odd pixel. In
			// the example, (1280-390)/2=445 top and bottom, and (800-780)/2=10 left and right.
			int height = this.getScreenHeight() - this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getHeight();
			margin = height / 2;
			int width = this.getScreenWidth() - this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getWidth();
			marginLR = width / 2;
		}
		
		bgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Border margins are smaller by borderWidth, so the border extends one border width past
		// the content on each side; in the example that is 0 left and right and 435 top and
		// bottom.
		bgLayoutParams.setMargins(marginLR - borderWidth + offsetWidth, margin - borderWidth + offsetHeight, marginLR - borderWidth + offsetWidth, margin - borderWidth + offsetHeight);
		ShapeDrawable shapeDrawable = null;
		float[] outerR = { borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius };	// 8 radius
		RectF  inset = new RectF(borderInset, borderInset, borderInset, borderInset);
		float[] innerR = { originalBorderRadius, originalBorderRadius, originalBorderRadius, originalBorderRadius, originalBorderRadius, originalBorderRadius, originalBorderRadius, originalBorderRadius };			// 8 radius
		// Because of the inset, the shape paints only the ring between the outer and inner rounded
		// rectangles, leaving the middle clear for the content.
		RoundRectShape rr = new RoundRectShape(outerR, inset, innerR);
		shapeDrawable = new ShapeDrawable(rr);
		shapeDrawable.getPaint().setColor(this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().getBorderColor());
		this.bgLinearLayout.setBackgroundDrawable(shapeDrawable);
		this.bgLinearLayout.setLayoutParams(bgLayoutParams);

		contentViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentViewLayoutParams.setMargins(marginLR + offsetWidth, margin + offsetHeight, marginLR + offsetWidth, margin + offsetHeight);

		
		if(customView != null) {
			customView.setLayoutParams(this.contentViewLayoutParams);
		}
		// The border layer goes on top of the children so its ring covers the content edges; the
		// parent check keeps it from being added twice.
		if (!unStyled && this.bgLinearLayout.getParent() != this) 
			this.addView(this.bgLinearLayout, this.getChildCount());
	}
	
	/**
	 * A view that already has a parent is ignored. Content goes in at index 0 so it stays beneath
	 * the border layer.
	 */
	public void setView(View view) {
		if (view.getParent() == null) {
			customView = view;
			addView(view, 0, contentViewLayoutParams);
			this.update();
		}
			
	}
	
	@Override
	public void removeView(View view) {
		
		// Views that are null or not children are ignored. Clearing customView stops later updates
		// from resetting its params.
		if(view != null && this.indexOfChild(view) != -1) {
	
			this.removeViewAt(this.indexOfChild(view));
			if (view == this.customView)
				this.customView = null;
		}
	}
	
	public void setViewLayoutParams(ViewGroup.LayoutParams layoutParams) {
		if(layoutParams != null) {
			// These sizes are written into the shared style; a zero in either one turns off the
			// centred sizing on the next update.
			this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setHeight(layoutParams.height);
			this.galnofenWebViewConfiguration.getGalnofenWebViewStyle().setWidth(layoutParams.width);
			this.update();
		}
			
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScreenWidth() {
        // Uses the full display metrics, not the size of this view or its parent.
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
	}
	
	public int getScreenHeight() {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
	}
	
    @Override
	protected void onConfigurationChanged(Configuration newConfig) {
    	// Recomputes fitting and margins for the new display size, for example after rotation.
    	this.update();
		super.onConfigurationChanged(newConfig);
	}

	public void unStyle() {
		unStyled = true;
		// Takes the border layer out; the unStyled flag keeps update from adding it back.
		this.removeView(this.bgLinearLayout);
	}

}
