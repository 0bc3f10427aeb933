package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.CrossPromotionTask;

public class AppDriverCrossPromotionActivity
  extends Activity
{
  private String orientation = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    new CrossPromotionTask(this, (byte)0).execute(new Object[0]);
  }
  
  /** The tracker check's answer (CrossPromotionTask, on the main thread). */
  public void onLaunchAllowed(boolean launchAllowed)
  {
    if (launchAllowed)
    {
      Bundle extras = getIntent().getExtras();
      AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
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
      boolean clickCampaign = layout.getClickCampaign();
      if (!clickCampaign) {
        setContentView(layout);
      }
      layout.showPromotionView();
      clickCampaign = layout.getClickCampaign();
      if (clickCampaign) {
        finish();
      }
      AppDriverUtil.setOrientation(this, this.orientation);
      return;
    }
    finish();
  }
}
