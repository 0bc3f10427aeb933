/*
 * Lays out a horizontal row with a square icon on the left and a vertical stack on the right, a
 * bold name above a smaller description. The row is filled either from an OfferFull through
 * setOffer or through the separate setters. release frees the icon and then empties the row.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.DensityManager;

/**
 * An offer's icon beside its name and description.
 */
public class OfferLayout extends LinearLayout {
	
	/**
	 * The three children get fixed ids so that they can be found by id.
	 */
	public final static int ID_ICON = 7655;
	public final static int ID_NAME = 7656;
	public final static int ID_DESCRIPTION = 7657;
	
	private CustomImageView icon;
	private TextView name;
	private TextView description;
	
	public OfferLayout(Context context) {
		super(context);
		icon = new CustomImageView(context);
		name = new TextView(context);
		description = new TextView(context);
		icon.setId(ID_ICON);
		name.setId(ID_NAME);
		description.setId(ID_DESCRIPTION);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setTextSize(16);
		description.setTextSize(13);
		
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.addView(name);
		texts.addView(description);
		
		// The values 60 and 5 go through DensityManager.getDIP before they are used as pixel sizes
		// for the icon and the padding.
		int iconSize = DensityManager.getDIP(context, 60);
		int padding = DensityManager.getDIP(context, 5);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
		addView(icon, new LayoutParams(iconSize, iconSize));
		// Weight 1 lets the text column take whatever width remains after the icon and padding.
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		// Only the left margin is set, so the text begins one padding away from the icon.
		textParams.setMargins(padding, 0, 0, 0);
		addView(texts, textParams);
	}
	
	public void setOffer(OfferFull offer){
		setOfferName(offer.getDisplayName());
		setOfferDescription(offer.getShortConversionActionMessage());
		// The icon is loaded from the offer's small icon URL, while the name and description are
		// set straight away.
		icon.setImageFromInternet(offer.getSmallIconUrl());
	}
	
	public void setOfferName(String text){
		name.setText(text);
	}
	
	public void setOfferDescription(String text){
		description.setText(text);
	}
	
	public void setOfferNameTextColor(int color){
		name.setTextColor(color);
	}
	
	public void setOfferDescriptionTextColor(int color){
		description.setTextColor(color);
	}
	
	public void release(){
		// The icon is released before the children are removed from the row.
		icon.release();
		removeAllViews();
	}
}
