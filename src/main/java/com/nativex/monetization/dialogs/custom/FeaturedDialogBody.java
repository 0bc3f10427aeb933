/*
 * Lays out the body of a featured-offer dialog: an offer panel stacked above a "Get It!" button.
 * init creates and themes both views at construction; the public setters forward to them and do
 * nothing once release has nulled the fields. Click listeners for the panel and the button are set
 * separately.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class FeaturedDialogBody extends LinearLayout { 
	
	public final static int ID_BUTTON = 7654;
	
	private OfferLayout offerLayout;
	private AdvancedButton getItButton;
	
	public FeaturedDialogBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FeaturedDialogBody(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		offerLayout = new OfferLayout(getContext());
		getItButton = new AdvancedButton(getContext());
		getItButton.setId(ID_BUTTON);
		
		// Pressed and normal states get separate backgrounds, while all three text colours come
		// from the same theme entry.
		getItButton.setBackgroundPressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED));
		getItButton.setBackgroundDepressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL));
		
		getItButton.setPressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setDepressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setFocusedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		
		setOrientation(LinearLayout.VERTICAL);
		// Weight sum 1.0 with the offer panel weighted 1.0 lets the panel fill all height left
		// after the button.
		setWeightSum(1.0f);
		
		addView(offerLayout);
		addView(getItButton);
		
		LayoutParams offerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		offerLayout.setLayoutParams(offerParams);
		
		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Side margins of 50 and vertical margins of 5 are raw pixels, unlike the padding below,
		// which goes through DensityManager.
		buttonParams.setMargins(50, 5, 50, 5);
		buttonParams.gravity=Gravity.CENTER_HORIZONTAL;
		getItButton.setLayoutParams(buttonParams);
		
		int buttonPadding = DensityManager.getDIP(getContext(), 5f);
		getItButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		
		// Default label until setButtonText replaces it.
		getItButton.setText("Get It!");
		
		ThemeManager.setViewBackground(offerLayout, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND);
		offerLayout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR));
		offerLayout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
		
	}
	
	public void setButtonText(String text){
		if(getItButton != null)
			getItButton.setText(text);
	}
	
	public void setOffer(OfferFull offer){
		if(offerLayout != null)
			offerLayout.setOffer(offer);
	}
	
	public void setOnOfferClickListener(View.OnClickListener ocl){
		if(offerLayout != null)
			offerLayout.setOnClickListener(ocl);
	}
	
	public void setOfferDescription(String text){
		if(offerLayout != null)
			offerLayout.setOfferDescription(text);
	}
	
	public void setOfferName(String text){
		if(offerLayout != null)
			offerLayout.setOfferName(text);
	}
	
	/**
	 * Clears the listener and background before releasing each child, then drops the references so
	 * later setter calls are skipped by their null checks.
	 */
	public void release(){
		if(offerLayout != null){
			offerLayout.setOnClickListener(null);
			offerLayout.setBackgroundDrawable(null);
			offerLayout.release();
			offerLayout = null;
		}
		if(getItButton != null){
			getItButton.release();
			getItButton = null;
		}
		removeAllViews();
	}

	public void setOnButtonClickListener(View.OnClickListener onClickListener) {
		if(getItButton != null){
			getItButton.setOnClickListener(onClickListener);
		}
	}
	
	
}
