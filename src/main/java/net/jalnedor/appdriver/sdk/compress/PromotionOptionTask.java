/*
 * Runs AppDriverUtil.isServerReachable() on an AsyncTask worker thread and returns its answer as
 * the task result; no main-thread callback is defined here.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;

public final class PromotionOptionTask
  extends AsyncTask
{
  public PromotionOptionTask(AppDriverPromotionOption option) {}
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverUtil.isServerReachable();
  }
}
