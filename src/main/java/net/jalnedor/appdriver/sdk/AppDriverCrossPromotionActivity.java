/*
 * Title-less activity that first checks server reachability off the main thread. Only if the
 * server is reachable does it build an AppDriverPromotionLayout from the launching intent's
 * extras; otherwise it finishes at once. Cross-media, promotion, identifier and item settings are
 * each applied only when their extra is present or non-zero.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.CrossPromotionTask;

public class AppDriverCrossPromotionActivity
  extends Activity
{
  /**
   * Holds the ORIENTATION extra, or the activity's current orientation when that extra is absent,
   * and is applied to the activity after the layout is shown.
   */
  private String orientation = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // requestWindowFeature has to run before any content view is set, and here the layout is only
    // set later, in onLaunchAllowed.
    new CrossPromotionTask(this).execute();
  }
  
  /** The tracker check's answer (CrossPromotionTask, on the main thread). */
  public void onLaunchAllowed(boolean launchAllowed)
  {
    if (launchAllowed)
    {
      Bundle extras = getIntent().getExtras();
      AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
      // Color.alpha(0) evaluates to 0, which as a color is fully transparent.
      layout.setBackgroundColor(Color.alpha(0));
      if (extras != null)
      {
        boolean isCrossWall = extras.getBoolean("IS_CROSSWALL");
        boolean isInterstitial = extras.getBoolean("IS_INTERSTITIAL");
        this.orientation = extras.getString("ORIENTATION");
        int crossMediaId = extras.getInt("CROSS_MEDIA_ID");
        if (this.orientation == null) {
          this.orientation = AppDriverUtil.getOrientation(this);
        }
        layout.setISOrientationVal(this.orientation);
        if (crossMediaId != 0)
        {
          layout.setCrossMediaId(crossMediaId);
          // Cross-wall wins when both flags are true, and interstitial is set only when cross-wall
          // is false. Neither is applied without a non-zero CROSS_MEDIA_ID.
          if (isCrossWall)
          {
            layout.setCrossWall(isCrossWall);
          }
          else if (isInterstitial)
          {
            layout.setInterstitial(isInterstitial);
          }
        }
        if (extras.getInt("PROMOTION_ID", 0) != 0)
        {
          layout.setCampaignId(extras.getInt("PROMOTION_ID"));
          if (extras.getBoolean("CLICK_PROMOTION", false))
          {
            layout.setClickPromotion(extras.getBoolean("CLICK_PROMOTION"));
          }
        }
        if (extras.getString("IDENTIFIER") != null) {
          layout.setIdentifier(extras.getString("IDENTIFIER"));
        }
        // Item price, name and image are read only when ITEM_IDENTIFIER is present, and a price of
        // 0 counts as absent.
        if (extras.getString("ITEM_IDENTIFIER") != null)
        {
          layout.setItemIdentifier(extras.getString("ITEM_IDENTIFIER"));
          if (extras.getInt("ITEM_PRICE", 0) != 0) {
            layout.setItemPrice(extras.getInt("ITEM_PRICE"));
          }
          if (extras.getString("ITEM_NAME") != null) {
            layout.setItemName(extras.getString("ITEM_NAME"));
          }
          if (extras.getString("ITEM_IMAGE") != null) {
            layout.setItemImage(extras.getString("ITEM_IMAGE"));
          }
        }
      }
      // A click campaign gets no content view, and the activity finishes right after
      // showPromotionView.
      if (!layout.getClickCampaign()) {
        setContentView(layout);
      }
      layout.showPromotionView();
      if (layout.getClickCampaign()) {
        finish();
      }
      AppDriverUtil.setOrientation(this, this.orientation);
      return;
    }
    finish();
  }
}
