/*
 * Shows a featured offer in a BaseDialog: a title strip with a close button sits above a body that
 * fills the rest of the height. Most setters just pass offer text, button text and click listeners
 * on to the body. Dismissing the dialog releases both child views and clears the background. After
 * that, the null-checked setters do nothing. The userProceeded flag is only stored here and read
 * back by callers.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class FeaturedOfferDialog extends BaseDialog { 
	
	private OfferFull offer;
	
	/**
	 * Stays false until a caller sets it; nothing in this class changes it.
	 */
	private boolean userProceeded = false;
	
	private FeaturedDialogBody body;
	private FeaturedDialogTitle title;
	
	public FeaturedOfferDialog(Context context) {
		super(context);
		init();
	}
	
	public FeaturedOfferDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init(){
		this.setCancelable(true);
		
		this.setDialogBackground(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_BACKGROUND));
		
		title = new FeaturedDialogTitle(getContext());
		body = new FeaturedDialogBody(getContext());
		
		title.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(title, titleParams);
		// The weight of 1.0 lets the body take all the height left after the wrap-content title.
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		addView(body, bodyParams);
		
		title.setTitle("Featured Offer Dialog");
		
	}
	
	public void setButtonText(String text){
		if(body != null)
			body.setButtonText(text);
	}
	
	public void setUserProceeded(boolean didProceed){
		this.userProceeded = didProceed;
	}
	
	public boolean userDidProceed(){
		return userProceeded;
	}
	
	@Override
	public void setTitle(CharSequence title){
		// The title view is null after release, so this call is then skipped; a null argument is
		// passed on as null.
		if(this.title != null)
			this.title.setTitle(title != null ? title.toString() : null);
	}
	
	public void setOffer(OfferFull offer){
		body.setOffer(offer);
		this.offer = offer;
	}
	
	public OfferFull getOffer(){
		return offer;
	}
	
	public void setOnOfferClickListener(View.OnClickListener ocl){
		if(body != null)
			body.setOnOfferClickListener(ocl);
	}
	
	public void setOfferDescription(String text){
		if(body != null)
			body.setOfferDescription(text);
	}
	
	public void setOfferName(String text){
		if(body != null)
			body.setOfferName(text);
	}

	public void setOnButtonClickListener(View.OnClickListener onClickListener) {
		if(body != null)
			body.setOnButtonClickListener(onClickListener);
	}
	
	@Override
	public void dismiss(){
		// The parent closes first, and then the children are released, so later forwarding setters
		// find null fields.
		super.dismiss();
		this.release();
	}
	
	/**
	 * Each child field is set to null after its release, so a second call only clears the
	 * background again.
	 */
	public void release(){
		if(body != null){
			body.release();
			body = null;
		}
		if(title != null){
			title.release();
			title = null;
		}
		this.setDialogBackground(null);
	}
	
	
	
}
