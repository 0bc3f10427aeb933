package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import net.jalnedor.appdriver.sdk.compress.PromotionActivityTask;

/**
 * The promotion screen for the extras MEDIA_ID, IDENTIFIER and PROMOTION_ID; it closes when the tracker cannot be reached.
 */
public class AppDriverPromotionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, so before the layout is created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new PromotionActivityTask(this).execute();
	}

	/** The tracker check's answer (PromotionActivityTask, on the main thread). */
	public void onLaunchAllowed(boolean launchAllowed) {
		if (launchAllowed) {
			AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
			// 0 counts as no promotion id; only a non-zero one is sent to the page.
			if (getIntent().getIntExtra("PROMOTION_ID", 0) != 0) {
				layout.setPromotionId(getIntent().getIntExtra("PROMOTION_ID", 0));
			}
			setContentView(layout);
			// MEDIA_ID defaults to 0 when absent.
			layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
			return;
		}
		finish();
	}
}
