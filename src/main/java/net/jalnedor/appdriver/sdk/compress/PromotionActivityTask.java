/*
 * Runs AppDriverUtil.isServerReachable() on an AsyncTask worker thread and passes the answer to
 * AppDriverPromotionActivity.onLaunchAllowed on the main thread. The result is cast to Boolean
 * before it is unboxed.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;

public final class PromotionActivityTask
  extends AsyncTask
{
  private AppDriverPromotionActivity activity = null;
  
  public PromotionActivityTask(AppDriverPromotionActivity activity)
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
