package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;

public final class CrossPromotionTask
  extends AsyncTask
{
  private CrossPromotionTask(AppDriverCrossPromotionActivity activity) {}
  
  public CrossPromotionTask(AppDriverCrossPromotionActivity activity, byte unused)
  {
    this(activity);
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverUtil.isServerReachable();
  }
}
