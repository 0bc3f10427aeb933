/*
 * Builds one row of an offer list as a horizontal LinearLayout with three children from left to
 * right: an icon, a title-over-description block, and a reward box showing the reward amount above
 * a FREE or PAID label. The constructor that takes a DeviceScreenSize passes the size fields to
 * ScreenDependendSize first, then creates the children, then lays them out. Layout reads those
 * sizes and children, so this order is required. setOfferData fills every child from one
 * OfferBasic. A static paint and a static maximum reward width are shared by all rows, and release
 * detaches the children when the row is discarded.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallRow extends LinearLayout {

    /**
     * Stacks the reward amount above the cost label vertically. Each child has weight 1 out of a
     * weight sum of 2, so they split the box height evenly.
     */
    private class RewardLayout extends LinearLayout {

        private ScrollingTextView reward;
        private TextView offerCost;

        public RewardLayout(Context c) {
            super(c);
            createViews(c);
            setViewsLayouts();
            // Reads the outer row's rewardRightPadding and text sizes while being constructed, so
            // it must be created after the outer init has run.
            setViewsStyle(c);
        }

        private void createViews(Context c) {
            reward = new ScrollingTextView(c);
            offerCost = new TextView(c);
            // The public id constants let code outside the row look these text views up by id.
            reward.setId(ID_OFFER_AWARDED);
            offerCost.setId(ID_OFFER_COST);
            addView(reward);
            addView(offerCost);
        }

        private void setViewsLayouts() {
            setWeightSum(2f);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f);
            reward.setLayoutParams(lParams);
            lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f);
            offerCost.setLayoutParams(lParams);
        }

        private void setViewsStyle(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            reward.setTextSize(CURRENCY_AWARDER_TEXT_SIZE);
            reward.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            reward.setTypeface(Typeface.DEFAULT_BOLD);
            reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_REWARD_TEXT_COLOR));
            reward.setPadding(0, 0, rewardRightPadding.size, 0);
            offerCost.setTextSize(OFFER_COST_TEXT_SIZE);
            offerCost.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            offerCost.setTypeface(Typeface.DEFAULT_BOLD);
            offerCost.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_PRICE_TEXT_COLOR));
            offerCost.setPadding(0,0,rewardRightPadding.size,0);
        }

        /**
         * Clears the backgrounds, drops both references and removes the children. setOfferData
         * dereferences reward and offerCost, so it must not run on this row afterwards.
         */
        private void release() {
            if (reward != null) {
                reward.setBackgroundDrawable(null);
                reward = null;
            }
            if(offerCost != null) {
                offerCost.setBackgroundDrawable(null);
                offerCost = null;
            }
            removeAllViews();
        }

    }

    /**
     * Places the title at the top and the description directly under it.
     */
    private class OfferDescriptionLayout extends RelativeLayout {

        private ScrollingTextView offerTitle;
        private TextView offerDescription;

        private OfferDescriptionLayout(Context c) {
            super(c);
            createViews(c);
            setViewsLayout();
            setViewsStyles();
        }

        private void createViews(Context c) {
            offerTitle = new ScrollingTextView(c);
            offerDescription = new TextView(c);
            offerTitle.setId(ID_OFFER_TITLE);
            offerDescription.setId(ID_OFFER_DESCRIPTION);
            addView(offerTitle);
            addView(offerDescription);
        }

        private void setViewsLayout() {
            // Set style rules for the offer name scroller.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            offerTitle.setLayoutParams(rlParams);

            rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The BELOW rule points at ID_OFFER_TITLE, which createViews assigned to the title
            // before this method runs. Without that id the description would overlap the title.
            rlParams.addRule(RelativeLayout.BELOW, ID_OFFER_TITLE);
            offerDescription.setLayoutParams(rlParams);

        }

        /**
         * The title is limited to one line at 16 and the description to two lines at 11.
         * setTextSize with a bare number uses scaled pixels.
         */
        private void setViewsStyles() {
            offerTitle.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR));
            offerTitle.setTypeface(Typeface.DEFAULT_BOLD);
            offerTitle.setMaxLines(1);
            offerTitle.setTextSize(16);

            offerDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTON_TEXT_COLOR));
            offerDescription.setTypeface(Typeface.DEFAULT);
            offerDescription.setMaxLines(2);
            offerDescription.setTextSize(11);
        }

        public void release() {
            offerTitle = null;
            offerDescription = null;
            removeAllViews();
        }
    }

    /**
     * Shared by every row. While it is null, onDraw draws no divider.
     */
    private static Paint gridlinePaint;
    /**
     * Shared by every row. Zero means the reward box wraps its content; any other value is a fixed
     * width in pixels.
     */
    private static int rewardBoxMaxWidth = 0;
    private OfferBasic _offer;
    private int CURRENCY_AWARDER_TEXT_SIZE = 20;
    private int OFFER_COST_TEXT_SIZE = 12;
    /**
     * Only the size field of these objects is read, after init has passed them to
     * ScreenDependendSize.setScreensizes.
     */
    private ScreenDependendSize rewardRightPadding = new ScreenDependendSize(10, 10, 10, 10);
    private ScreenDependendSize rewardBottomHeight = new ScreenDependendSize(40, 45, 40, 30);
    private ScreenDependendSize rowPaddingHorizontal = new ScreenDependendSize(5, 10, 10, 10);
    private ScreenDependendSize rowPaddingVertical = new ScreenDependendSize(10, 10, 10, 10);
    private ScreenDependendSize iconSize = new ScreenDependendSize(50, 80, 80, 80);
    private ScreenDependendSize rewardBoxWidth = new ScreenDependendSize(90, 120, 120, 120);
    private ScreenDependendSize rewardBoxHeight = new ScreenDependendSize(60, 70, 80, 80);

    private CustomImageView icon;
    private RewardLayout rewardBox;
    private OfferDescriptionLayout offerDesctiptionLayout;
    public static final int ID_OFFER_AWARDED = 2001;
    public static final int ID_OFFER_COST = 2002;
    public static final int ID_OFFER_TITLE = 2003;
    public static final int ID_OFFER_DESCRIPTION = 2004;
    public static final int ID_DESCRIPTION_LAYOUT = 2005;
    public static final int ID_OFFER_ICON = 2006;
    public static final int ID_REWARD_BOX = 2007;
    public static final String PRICE_FREE = "FREE";
    public static final String PRICE_PAID = "PAID";

    /**
     * Creates no child views; only the DeviceScreenSize constructor builds the row's contents.
     */
    public OfferwallRow(Context context) {
        super(context);
    }

    public OfferwallRow(Context context, DeviceScreenSize varient) {
        super(context);
        init(varient);
        createViews(context);
        setViewsLayout();
    }

    public OfferwallRow(Context c, AttributeSet attr) {
        super(c, attr);
    }
    
    /**
     * Must run before createViews, because RewardLayout reads rewardRightPadding when it is
     * constructed.
     */
    private void init(DeviceScreenSize varient) {
        ScreenDependendSize.setScreensizes(varient, rowPaddingHorizontal, rowPaddingVertical, iconSize, rewardBottomHeight, rewardBoxWidth, rewardBoxHeight ,rewardRightPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (gridlinePaint != null) {
            // Draws a vertical divider inset by a tenth of the row height at both ends, one pixel
            // left of the reward box. For example, a height of 100 gives a line from y=10 to y=90.
            int padding = this.getHeight() / 10;
            int startY = padding;
            int stopY = this.getHeight() - padding;
            int x = rewardBox.getLeft() - 1;
            canvas.drawLine(x, startY, x, stopY, gridlinePaint);
        }
    }

    /**
     * Only rows whose resetRewardBoxWidth runs after this call pick up the new width. Rows already
     * laid out keep their old parameters.
     */
    public static void setRewardBoxMaxWidth(int width) {

        rewardBoxMaxWidth = width;

    }

    public void resetRewardBoxWidth() {
        LayoutParams lParams;
        if (rewardBoxMaxWidth == 0) {
            lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            lParams = new LayoutParams(rewardBoxMaxWidth, LayoutParams.WRAP_CONTENT);
        }
        
        // Converts 7 dp to pixels and truncates the result. At density 1.5 this gives 10.5, which
        // becomes 10. The vertical padding of 5 is in raw pixels.
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());
        
        rewardBox.setLayoutParams(lParams);
        rewardBox.setPadding(paddingLeft, 5, rowPaddingHorizontal.size, 5);
    }

    public static void setGridlinePaint(Paint paint) {
        gridlinePaint = paint;
    }

    /**
     * Returns the width from the last measure pass, so it is 0 before the row has been measured.
     */
    public int getRewardBoxWidth() {
        return rewardBox.getMeasuredWidth();
    }

    public ImageView getmParsedimage(){
        return icon;
    }

    /**
     * The order of the addView calls fixes the left-to-right order in this horizontal layout:
     * icon, description, reward box.
     */
    private void createViews(Context c) {
        rewardBox = new RewardLayout(c);
        icon = new CustomImageView(c);
        offerDesctiptionLayout = new OfferDescriptionLayout(c);

        // Set ids to the child views.
        rewardBox.setId(ID_REWARD_BOX);
        icon.setId(ID_OFFER_ICON);
        offerDesctiptionLayout.setId(ID_DESCRIPTION_LAYOUT);

        // Put the 3 views in current layout - parent to them.
        addView(icon);
        addView(offerDesctiptionLayout);
        addView(rewardBox);
    }

    private void setViewsLayout() {

        // Style current layout(parent of everything).
        setWeightSum(1.0f);
        
        // Runs first so the reward box has its width parameters before the other children are
        // configured.
        resetRewardBoxWidth();

        // Set style to the icon.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(iconSize.size, iconSize.size);
        icon.setLayoutParams(lParams);
        icon.setPadding(rowPaddingHorizontal.size, 5, 0, 5);

        // Set style to the description layout.
        lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        offerDesctiptionLayout.setLayoutParams(lParams);
        offerDesctiptionLayout.setPadding(rowPaddingHorizontal.size, rowPaddingVertical.size, rowPaddingHorizontal.size, rowPaddingVertical.size);

        setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * Sets the background rather than the image. Whatever setImageFromInternet loads in
     * setOfferData is drawn on top of it.
     */
    public void setAppIconImageView(Drawable appIconView) {

        icon.setBackgroundDrawable(appIconView);

    }

    public void setOfferData(OfferBasic offerData) {

        _offer = offerData;
        String offerRewardAmount;
        String offerCost;
        offerDesctiptionLayout.offerDescription.setText(offerData.getShortConversionActionMessage());
        
        // Parses the price text as a number. "0" or "0.00" gives FREE and "1.99" gives PAID.
        // Non-numeric text throws NumberFormatException and null throws NullPointerException.
        if(Double.parseDouble(offerData.getPurchasePrice()) == 0){
            offerCost = PRICE_FREE;
        }
        else{
            offerCost = PRICE_PAID;
        }
        
        rewardBox.offerCost.setText(offerCost);
        
        // Prefixes a plus sign: an amount of "50" is shown as "+50". When no currency matches the
        // selected index, only "+" is shown.
        offerRewardAmount = "+" + getRewardAmount(offerData);
        rewardBox.reward.setText(offerRewardAmount);

        String offerDisplayName = offerData.getDisplayName();
        offerDesctiptionLayout.offerTitle.setText(offerDisplayName);

        icon.setImageFromInternet(offerData.getSmallIconUrl());

    }

    public OfferBasic getOffer() {

        return _offer;

    }

    /**
     * Uses the index selected in SelectedCurrencyManager to pick a publisher currency. If the
     * offer's list is too short for that index, it returns the empty string instead of reading
     * past the end.
     */
    private String getRewardAmount(OfferBasic offerData){
        int selectedIndex = SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex();
        VirtualCurrency vc;
        String toReturn = "";
        if(offerData.getPublisherCurrencies().size() > selectedIndex){
            vc = offerData.getPublisherCurrencies().get(selectedIndex);
            toReturn = vc.getAmount();
        }
        
        return toReturn;
    }
    
    /**
     * The null checks let this run on rows made by the constructors that build no children. The
     * icon reference is dropped, while the two layouts are only released.
     */
    public void release() {

        if(rewardBox != null) {
            rewardBox.release();
        }

        if(offerDesctiptionLayout != null) {
            offerDesctiptionLayout.release();
        }

        if(icon != null) {
            icon.release();
            icon = null;
        }

        setBackgroundDrawable(null);
        removeAllViews();
    }

}
