// Stand-in for Google Play services' +1 button (a plain placeholder): a red box showing "+1"; a click hands the
// listener the intent that +1s the button's URL in the Google+ app (none before initialize).
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlusOneButton extends TextView {

	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	private OnPlusOneClickListener listener;
	private String url;

	public PlusOneButton(Context context) {
		super(context);
		setText("+1");
		setTextSize(24);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFFDD4B39);
		setGravity(Gravity.CENTER);
		setMinWidth(160);
		setMinHeight(80);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onPlusOneClick(url == null ? null : new Intent("com.google.android.apps.plus.PLUS_ONE")
							.setPackage("com.google.android.apps.plus").putExtra("url", url));
				}
			}
		});
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The request code is ignored; without a listener a click does nothing.
	 */
	public void initialize(String url, int requestCode) {
		this.url = url;
	}
}
