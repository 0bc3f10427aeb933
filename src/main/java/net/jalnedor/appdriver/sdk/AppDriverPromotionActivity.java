package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.PromotionActivityTask;

/**
 * The promotion screen for the extras MEDIA_ID, IDENTIFIER and PROMOTION_ID; it closes when the tracker cannot be reached.
 */
public class AppDriverPromotionActivity extends Activity {

	private boolean isLaunchAllowed() {
		PromotionActivityTask promotionActivityTask = new PromotionActivityTask(this, (byte) 0);
		promotionActivityTask.execute(new Object[0]);
		try {
			return ((Boolean) promotionActivityTask.get()).booleanValue();
		} catch (InterruptedException e) {
			AppDriverUtil.logInfo("AppDriverPromotionActivity", "InterruptedException " + e);
		} catch (ExecutionException e) {
			AppDriverUtil.logInfo("AppDriverPromotionActivity", "ExecutionException " + e);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLaunchAllowed()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
			if (getIntent().getIntExtra("PROMOTION_ID", 0) != 0) {
				layout.setPromotionId(getIntent().getIntExtra("PROMOTION_ID", 0));
			}
			setContentView(layout);
			layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
			return;
		}
		finish();
	}
}
