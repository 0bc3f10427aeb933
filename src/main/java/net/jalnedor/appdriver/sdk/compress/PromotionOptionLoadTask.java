/*
 * Loads a promotion option on AsyncTask's background thread by passing the option given at
 * construction to AppDriverPromotionOption.loadOption.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;

public final class PromotionOptionLoadTask
  extends AsyncTask
{
  private AppDriverPromotionOption option = null;
  
  public PromotionOptionLoadTask(AppDriverPromotionOption option)
  {
    this.option = option;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    return AppDriverPromotionOption.loadOption(this.option);
  }
}
