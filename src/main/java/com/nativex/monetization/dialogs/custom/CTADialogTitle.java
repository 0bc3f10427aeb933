/*
 * Builds the title bar of a reward dialog: a horizontal row holding a two-page text switcher and a
 * close button. The switcher's first page carries a free-form thanks message and its second a
 * "You've earned <quantity> <currency>!" line, and switchText advances between them. The
 * constructor must create the child views before the attribute and layout passes, since both
 * dereference them. Every public method checks for null and logs and swallows exceptions, and
 * release detaches backgrounds and the close listener and drops the switcher, after which the text
 * setters and switchText do nothing.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.FadingViewSwitcher;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class CTADialogTitle extends LinearLayout {

	/**
	 * Fixed ids given to the child views by createViews and by the nested classes' init methods.
	 */
	public final static int ID_REWARD_TITLE = 6780;
	public final static int ID_THANKS_TITLE = 6789;
	public final static int ID_REWARD_TITLE_EARNED = 6782;
	public final static int ID_REWARD_TITLE_QUANTITY = 6783;
	public final static int ID_REWARD_TITLE_CURRENCY = 6784;
	public final static int ID_THANKS_TITLE_TEXT = 6781;
	public final static int ID_TITLE = 89585;
	public final static int ID_CLOSE = 1004;
	/**
	 * Edge length of the square close button, passed through DensityManager.getDIP before use.
	 */
	public final static int CLOSE_BUTTON_SIZE = 30;
	
	/**
	 * Text sizes for the nested title views; TextView.setTextSize(float) reads them as scaled
	 * pixels.
	 */
	private static int EARNED_TEXT_SIZE = 16;
	private static int QUANTITY_TEXT_SIZE = 32;
	private static int CURRENCY_TEXT_SIZE = 18;
	private static int THANKS_TEXT_SIZE = 25;
	
	private Button close;
	private Title title;
	
	public CTADialogTitle(Context context){
		super(context);
		init();
		// Order matters: setViewAttributes and setViewLayoutParams read close and title, which
		// stay null until createViews runs.
		createViews(context);
		
		setViewAttributes();
		setViewLayoutParams();
	}
	
	private void init(){
		
	}
	
	private void createViews(Context context){
		title = new Title(context);
		close = new Button(context);
		
		title.setId(ID_TITLE);
		close.setId(ID_CLOSE);
		
		// Title is added first, so it sits left of the close button in the default horizontal
		// orientation.
		addView(title);
		addView(close);
		
	}
	
	private void setViewAttributes(){
		// With a weight sum of 1.0 and the title weighted 1.0, the title takes the width left over
		// after the fixed-size close button.
		setWeightSum(1.0f);
		
		ThemeManager.setViewBackground(close, ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND);
		ThemeManager.setViewBackground(this, ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND);
	}
	
	private void setViewLayoutParams(){
		
		// Only the button size goes through DensityManager; the margins below are raw pixels, as
		// setMargins expects.
		LayoutParams closeParams = new LayoutParams(DensityManager.getDIP(getContext(), CLOSE_BUTTON_SIZE), DensityManager.getDIP(getContext(), CLOSE_BUTTON_SIZE));
		closeParams.setMargins(0, 5, 5, 0);
		closeParams.gravity=Gravity.TOP | Gravity.RIGHT;
		close.setLayoutParams(closeParams);
		
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		titleParams.setMargins(10, 5, 0, 5);
		titleParams.gravity=Gravity.CENTER_VERTICAL;
		title.setLayoutParams(titleParams);
	}
	
	/**
	 * Replaces any earlier close listener; passing null removes it.
	 */
	public void setOnCloseListener(View.OnClickListener l){
		try{
			if(close != null){
				close.setOnClickListener(l);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setOnCloseListener()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the switcher's first page, forwarded to ThanksTitle, which shows it as plain text.
	 */
	public void setPrimaryText(String text){
		try{
			if(title != null){
				title.setPrimaryText(text);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setPrimaryText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the reward page; for example ("50", "Coins") shows 50 next to "Coins!".
	 */
	public void setSecondaryText(String quantity, String itemName){
		try{
			if(title != null){
				title.setSecondaryText(quantity, itemName);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setSecondaryText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances the switcher to its other page; any animation is up to FadingViewSwitcher.
	 */
	public void switchText(){
		try{
			if(title != null){
				title.showNext();
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in switchText()");
			e.printStackTrace();
		}
	}
	
	public void release(){
		try{
			if(title != null){
				title.release();
				// Nulling title turns later setPrimaryText, setSecondaryText and switchText calls
				// into no-ops through their null checks.
				title = null;
			}
			if(close != null){
				// close stays referenced, so setOnCloseListener still reaches it after release.
				close.setBackgroundDrawable(null);
				close.setOnClickListener(null);
			}
			setBackgroundDrawable(null);
		}catch(Exception e){
			Log.d("CTADialogTitle: Caught unexpected exception in release().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Two-page switcher: primaryTitle holds the thanks message and secondaryTitle the reward line,
	 * added in that order.
	 */
	private class Title extends FadingViewSwitcher{
		ThanksTitle primaryTitle;
		RewardTitle secondaryTitle;
		
		public Title(Context context) {
			super(context);
			init();
		}
		
		public Title(Context context, AttributeSet attr){
			super(context, attr);
			init();
		}
		
		private void init(){
			primaryTitle = new ThanksTitle(getContext());
			secondaryTitle = new RewardTitle(getContext());
			
			primaryTitle.setId(ID_THANKS_TITLE);
			secondaryTitle.setId(ID_REWARD_TITLE);
			
			addView(primaryTitle);
			addView(secondaryTitle);
			
			// Both pages match the switcher's width and sit at its bottom, so a shorter page lines
			// up with the bottom of a taller one.
			FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			firstParams.gravity = Gravity.BOTTOM;
			primaryTitle.setLayoutParams(firstParams);
			
			FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			secondParams.gravity = Gravity.BOTTOM;
			secondaryTitle.setLayoutParams(secondParams);
		}
		
		public void setPrimaryText(String text){
			if(primaryTitle != null){
				primaryTitle.setText(text);
			}
		}
		
		public void setSecondaryText(String quantity, String currency){
			if(secondaryTitle != null){
				secondaryTitle.setText(quantity, currency);
			}
		}
		
		public void release(){
			if(primaryTitle != null){
				primaryTitle.release();
				primaryTitle = null;
			}
			if(secondaryTitle != null){
				secondaryTitle.release();
				secondaryTitle = null;
			}
			// Runs after both pages have been released and nulled, so the switcher ends with no
			// children.
			removeAllViews();
		}
	}
	
	/**
	 * Single-TextView page that shows the thanks text.
	 */
	private class ThanksTitle extends LinearLayout{
		
		private TextView titleText;
		
		public ThanksTitle(Context context) {
			super(context);
			init();
		}
		
		public ThanksTitle(Context context, AttributeSet attr){
			super(context, attr);
			init();
		}
		
		private void init(){
			titleText = new TextView(getContext());
			
			addView(titleText);
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			titleText.setLayoutParams(params);
			
			titleText.setId(ID_THANKS_TITLE_TEXT);
			
			titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR));
			
			setupViews();
		}
		
		private void setupViews(){
			titleText.setTextSize(THANKS_TEXT_SIZE);
			titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR));
		}
		
		/**
		 * Private, yet callable from Title, because nested classes share private access within
		 * CTADialogTitle.
		 */
		private void setText(String text){
			titleText.setText(text);
		}
		
		public void release(){
			removeAllViews();
		}
	}
	
	/**
	 * Horizontal row: a fixed two-line "You've earned" label, a bold quantity, then the currency
	 * name.
	 */
	private class RewardTitle extends LinearLayout{
		
		private TextView earnedText;
		private TextView quantity;
		private TextView currency;
		
		public RewardTitle(Context context) {
			super(context);
			init();
		}
		
		public RewardTitle(Context context, AttributeSet attr){
			super(context, attr);
			init();
		}
		
		private void init(){
			earnedText = new TextView(getContext());
			quantity = new TextView(getContext());
			currency = new TextView(getContext());
			
			earnedText.setId(ID_REWARD_TITLE_EARNED);
			quantity.setId(ID_REWARD_TITLE_QUANTITY);
			currency.setId(ID_REWARD_TITLE_CURRENCY);
			
			addView(earnedText);
			addView(quantity);
			addView(currency);
			// Weight sum 1.0 with the currency view weighted 1.0 gives it all space left after the
			// label and the quantity.
			setWeightSum(1.0f);
			
			LayoutParams earned = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			earned.gravity=Gravity.BOTTOM;
			// Right margins of 10 raw pixels separate the label from the quantity and the quantity
			// from the currency.
			earned.setMargins(0, 0, 10, 0);
			
			earnedText.setLayoutParams(earned);
			
			LayoutParams num = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			num.setMargins(0, 0, 10, 0);
			quantity.setLayoutParams(num);
					
			LayoutParams text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			currency.setLayoutParams(text);

			setupViews();
		}
		
		private void setupViews(){
			int textColor = ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR);
			
			earnedText.setTextSize(EARNED_TEXT_SIZE);
			
			// Each text gets a black shadow of radius 1 shifted 2 pixels upward.
			earnedText.setShadowLayer(1f, 0f, -2f, Color.BLACK);
			quantity.setShadowLayer(1f, 0f, -2f, Color.BLACK);
			currency.setShadowLayer(1f, 0f, -2f, Color.BLACK);
			
			// The embedded newline stacks the label over two lines beside the larger quantity.
			earnedText.setText("You've\nearned");
			earnedText.setGravity(Gravity.CENTER_VERTICAL);

			quantity.setTextSize(QUANTITY_TEXT_SIZE);
			quantity.setTypeface(Typeface.DEFAULT_BOLD);
			quantity.setGravity(Gravity.CENTER_VERTICAL);
			
			currency.setTextSize(CURRENCY_TEXT_SIZE);
			currency.setGravity(Gravity.CENTER_VERTICAL);
			
			earnedText.setTextColor(textColor);
			quantity.setTextColor(textColor);
			currency.setTextColor(textColor);
		}
		
		public void setText(String quantity, String currency){
			this.quantity.setText(quantity);
			// Appends "!" to the currency; a null currency becomes "null!" through string
			// concatenation.
			this.currency.setText(currency+"!");

		}
		
		/**
		 * Only detaches the TextViews; their fields stay set.
		 */
		public void release(){
			removeAllViews();
		}
	}
}
