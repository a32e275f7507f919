// Stand-in ad screen shared by the ad SDK stand-ins (Vungle, AdColony, TrialPay): a plain screen naming the
// network and what it shows, with a Close button; when it goes away, the SDK that opened it is told.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {

	private static final Map<Integer, Runnable> onClose = new HashMap<Integer, Runnable>();
	private static int shown;

	/** Opens an ad screen; onClosed runs once it has gone. */
	public static void show(Context context, String title, Runnable onClosed) {
		synchronized (onClose) {
			onClose.put(++shown, onClosed);
			context.startActivity(new Intent(context, AdActivity.class).putExtra("title", title).putExtra("shown", shown)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.rgb(40, 40, 120));
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextColor(Color.WHITE);
		title.setTextSize(24);
		layout.addView(title);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Runnable closed;
		synchronized (onClose) {
			closed = onClose.remove(getIntent().getIntExtra("shown", 0));
		}
		if (closed != null) {
			closed.run();
		}
	}
}
