/*
 * Builds the offer wall's top bar: a close image at the left, a scrolling title in the middle, and
 * Rewards and History buttons at the right, all colored from ThemeManager. Only the constructor
 * that takes a DeviceScreenSize builds anything. It resolves colors and sizes, creates and adds
 * the child views, lays them out, and then styles them, in that order. Later calls swap which tab
 * button shows, change the title, attach click listeners, or strip drawables and children through
 * release.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallTopBar extends RelativeLayout {

    /**
     * These fixed ids are set on the children before they are added, so the RelativeLayout rules
     * in setViewsLayouts can refer to sibling views by id.
     */
    public static final int ID_CLOSE = 101;
    public static final int ID_TITLE = 102;
    public static final int ID_REWARDS = 103;
    public static final int ID_HISTORY = 104;
    private ScrollingTextView title = null;
    private ImageView closeButton = null;
    private Button rewards = null;
    private Button history = null;
    /**
     * Each size is built from four values and passed to ScreenDependendSize.setScreensizes in
     * init; its size field is then read as a pixel count for layout params.
     */
    private ScreenDependendSize closeSize = new ScreenDependendSize(30, 30, 30, 30);
    private ScreenDependendSize buttonWidth = new ScreenDependendSize(80, 80, 80, 80);
    private ScreenDependendSize titleHorizontalMargins = new ScreenDependendSize(3, 5, 10, 10);
    /**
     * Both colors stay 0 until init reads the theme's normal and pushed button text colors.
     */
    private int inactiveColor = 0;
    private int activeColor = 0;

	/**
	 * This constructor and the two AttributeSet constructors create no children, so every field
	 * stays null and the null-guarded public methods do nothing.
	 */
	public OfferwallTopBar(Context context) {
		super(context);
	}

    /**
     * The order matters: sizes and colors must be resolved before layout and styling read them,
     * and views must exist before their params are set.
     */
    public OfferwallTopBar(Context context, DeviceScreenSize varient) {
    	super(context);
		init(context, varient);
        createViews(context);
        setViewsLayouts();
        setViewsProperties(context);
    }

    public OfferwallTopBar(Context context, AttributeSet attrs) {
         super(context, attrs);
    }

    public OfferwallTopBar(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
    }

    private void init(Context context, DeviceScreenSize varient) {
        inactiveColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR);
        activeColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_TEXT_COLOR);
        ScreenDependendSize.setScreensizes(varient, closeSize, buttonWidth, titleHorizontalMargins);
    }

    /**
     * Ids are assigned here before any layout rule names them.
     */
    private void createViews(Context context) {
        title = new ScrollingTextView(context);
        closeButton = new ImageView(context);
        rewards = new Button(context);
        history = new Button(context);
        title.setId(ID_TITLE);
        closeButton.setId(ID_CLOSE);
        rewards.setId(ID_REWARDS);
        history.setId(ID_HISTORY);
        addView(closeButton);
        addView(title);
        addView(rewards);
        addView(history);
    }

    private void setViewsLayouts() {

        // The close button is a square of closeSize.size pixels with a raw 3-pixel left margin.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(closeSize.size, closeSize.size);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.setMargins(3, 0, 0, 0);
        closeButton.setLayoutParams(rlParams);

        // Set style rules for the offer name scroller.
        rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With MATCH_PARENT width bounded by RIGHT_OF close and LEFT_OF rewards, the title fills
        // the gap between them, minus the screen-dependent margins on both sides.
        rlParams.addRule(RelativeLayout.RIGHT_OF, ID_CLOSE);
        rlParams.addRule(RelativeLayout.LEFT_OF, ID_REWARDS);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.setMargins(titleHorizontalMargins.size, 0, titleHorizontalMargins.size, 0);
        title.setLayoutParams(rlParams);
        
        // Both margins take whatever DensityManager.getDIP returns for 4, so the buttons keep the
        // same inset whatever the screen density.
        int buttonVerticcalMargin = DensityManager.getDIP(getContext(), 4);
        int buttonRightMargin = DensityManager.getDIP(getContext(), 4);

        // Set style to the history button.
        rlParams = new RelativeLayout.LayoutParams(buttonWidth.size, ViewGroup.LayoutParams.MATCH_PARENT);
        // History anchors the button row to the right edge, and rewards is positioned relative to
        // it.
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.setMargins(3, buttonVerticcalMargin, buttonRightMargin, buttonVerticcalMargin);
        history.setLayoutParams(rlParams);

        // Set style to the rewards button.
        rlParams = new RelativeLayout.LayoutParams(buttonWidth.size, ViewGroup.LayoutParams.MATCH_PARENT);
        // Rewards sits left of history, and the title's LEFT_OF rule in turn hangs off rewards, so
        // the chain runs from the right edge leftward.
        rlParams.addRule(RelativeLayout.LEFT_OF, ID_HISTORY);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.setMargins(3, buttonVerticcalMargin, buttonRightMargin, buttonVerticcalMargin);
        rewards.setLayoutParams(rlParams);

        
    }

    @SuppressWarnings("deprecation")
	private void setViewsProperties(Context context) {

// CloseButton Style -------------------------------------------------------------------------------------------------------

        Drawable topBarCloseImage = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
        // If the theme has no close image, the same element key is read as a color and used as a
        // plain background instead.
        if(topBarCloseImage != null){
            closeButton.setImageDrawable(topBarCloseImage);
        }else{
            closeButton.setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
        }
        closeButton.setPadding(3, 0, 3, 0);

// Rewards Button Style --------------------------------------------------------------------------------------
        
        
        ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
        rewards.setPadding(2, 2, 4, 2);
        rewards.setText("Rewards");
        rewards.setTypeface(Typeface.DEFAULT);
        // Text size 13 is in scaled pixels, the TextView default unit. Rewards starts in the
        // inactive color, the same as history.
        rewards.setTextSize(13);
        rewards.setTextColor(inactiveColor);


//History Button Style ---------------------------------------------------------------------------------------------------
        ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
        history.setPadding(2, 2, 4, 2);
        history.setText("History");
        history.setTypeface(Typeface.DEFAULT);
        history.setTextSize(13);
        history.setTextColor(inactiveColor);
    
//Title Style -------------------------------------------------------------------------------------------------------------        
        
        // Set initial title text.
        String appName = MonetizationSharedDataManager.getApplicationName();
        // The app name is only the initial text, and setTitle may replace it later.
        title.setText(appName);

        // Title styling.
        title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR));
        
  //TopBar Background Style -------------------------------------------------------------------------------------------------------------        
        ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND);
    }

    /**
     * Drops the close image and all three backgrounds, then detaches every child. The fields still
     * point at the detached views, so later setters act on views that are no longer shown.
     */
    public void release() {
        try{
            if(closeButton != null){
                closeButton.setImageBitmap(null);
            }
            if(rewards!=null) {
                rewards.setBackgroundDrawable(null);
            }
            if(history!=null) {
                history.setBackgroundDrawable(null);
            }
            setBackgroundDrawable(null);
            removeAllViews();
        } catch (Exception e){
            // Any failure during teardown is logged and its stack trace printed, but it is not
            // rethrown to the caller.
            Log.d("OfferwallTopBar: Unexpected exception caught while releasing.");
            e.printStackTrace();
        }
    }

    /**
     * This does nothing when the bar was built without children.
     */
    public void setTitle(String text) {
        if(this.title != null) {
            this.title.setText(text);
        }
    }

    /**
     * GONE removes both buttons from layout rather than just hiding them. In this layout the title
     * is placed LEFT_OF rewards.
     */
    public void hideButton() {
        if(this.rewards != null) {
            this.rewards.setVisibility(View.GONE);
        }
        if(this.history != null) {
            this.history.setVisibility(View.GONE);
        }
    }

    public void viewButton() {
        if(this.rewards != null) {
            this.rewards.setVisibility(View.VISIBLE);
        }
        if(this.history != null) {
            this.history.setVisibility(View.VISIBLE);
        }
    }

    public void setHistoryListener(OnClickListener onHistoryClicked) {
        if(this.history != null) { 
            this.history.setOnClickListener(onHistoryClicked);
        }
    }

    public void setRewardsListener(OnClickListener onRewardsClicked) {
        if(this.rewards != null) {
            this.rewards.setOnClickListener(onRewardsClicked);
        }
    }

    public void setCloseListener(OnClickListener onCloseClicked) {
        if(this.closeButton != null) {
            this.closeButton.setOnClickListener(onCloseClicked);
        }
    }

    /**
     * The selected tab's button is hidden and made unclickable. The other button is reset to the
     * normal background and inactive color, so only one tab button is ever offered.
     */
    public void setRewardsSelected() {
        if(this.rewards != null) {
            this.rewards.setClickable(false);
            this.rewards.setVisibility(View.GONE);
        }

        if(this.history != null) {
            ThemeManager.setViewBackground(this.history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
            this.history.setTextColor(inactiveColor);
            this.history.setClickable(true);
            this.history.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This mirrors setRewardsSelected, showing rewards and hiding history.
     */
    public void setHistorySelected() {
        if(this.rewards != null) {

            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)(this.rewards.getLayoutParams());
            // History is about to go GONE, so this rule pins rewards to the right edge as well as
            // keeping its LEFT_OF rule. The params object is changed in place.
            lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            this.rewards.setVisibility(View.VISIBLE);
            ThemeManager.setViewBackground(this.rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
            this.rewards.setTextColor(inactiveColor);
            this.rewards.setClickable(true);
        }

        if(this.history != null) {
            this.history.setClickable(false);
            this.history.setVisibility(View.GONE);
        }
    }
}
