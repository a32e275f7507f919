// Stand-in for the AppDriver SDK's promotion screen: the promotion layout for the media named in its extras.
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;

public class AppDriverPromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
		layout.setPromotionId(getIntent().getIntExtra("PROMOTION_ID", 0));
		layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
		setContentView(layout);
	}
}
