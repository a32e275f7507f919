/*
 * Callback handed a WebView together with an int progress value.
 */
package com.nativex.monetization.listeners;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {
	public void progressChanged(WebView view, int progress);
}
