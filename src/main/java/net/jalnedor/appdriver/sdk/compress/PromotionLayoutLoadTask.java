/*
 * Calls AppDriverPromotionLayout.loadPromotion for the given layout on a worker thread. The String
 * it returns is then delivered to the layout's onPromotionLoaded on the main thread.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionLayoutLoadTask
  extends AsyncTask
{
  private AppDriverPromotionLayout layout = null;
  
  public PromotionLayoutLoadTask(AppDriverPromotionLayout layout)
  {
    this.layout = layout;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverPromotionLayout.loadPromotion(this.layout);
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    this.layout.onPromotionLoaded((String)result);
  }
}
