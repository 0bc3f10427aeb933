/*
 * Runs AppDriverUtil.isServerReachable() on an AsyncTask worker thread and hands the Boolean
 * result to AppDriverCrossPromotionActivity.onLaunchAllowed on the main thread, which then shows
 * the promotion or finishes.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;

public final class CrossPromotionTask
  extends AsyncTask
{
  private AppDriverCrossPromotionActivity activity = null;
  
  public CrossPromotionTask(AppDriverCrossPromotionActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverUtil.isServerReachable();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    this.activity.onLaunchAllowed(((Boolean)result).booleanValue());
  }
}
