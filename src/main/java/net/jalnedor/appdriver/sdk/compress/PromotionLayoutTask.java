/*
 * Checks server reachability on an AsyncTask worker thread and reports the Boolean answer to the
 * layout's onServerReachable on the main thread.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionLayoutTask
  extends AsyncTask
{
  private AppDriverPromotionLayout layout = null;
  
  public PromotionLayoutTask(AppDriverPromotionLayout layout)
  {
    this.layout = layout;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverUtil.isServerReachable();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    this.layout.onServerReachable(((Boolean)result).booleanValue());
  }
}
