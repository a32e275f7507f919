// Stand-in for Google Play services' PlusShare: builds the intent that shares a post, with a deep link back into
// the app, in the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		public Builder(Activity activity) {
			intent.putExtra("callingPackage", activity.getPackageName());
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			intent.putExtra("deepLinkId", deepLinkId).putExtra("title", title).putExtra("description", description)
					.putExtra("thumbnailUri", thumbnailUri);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
