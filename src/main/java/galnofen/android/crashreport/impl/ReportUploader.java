package galnofen.android.crashreport.impl;

import java.util.LinkedList;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.util.Logger;

/**
 * Handles the reply to a crash report upload: the uploaded stored reports are deleted and the
 * CrashReportCallbacks told; on failure they stay for the next start.
 */
class ReportUploader extends BasicApiHandler {

	private static final Logger log = new Logger(ReportUploader.class);

	private final CrashDataProvider provider;

	ReportUploader(CrashDataProvider provider) {
		this.provider = provider;
	}

	@Override
	public String getApiMethod() {
		return "crashReport";
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		// getAndSet takes the batch exactly once, so a second reply finds null and deletes
		// nothing.
		LinkedList<CrashData> uploaded = CrashReport.uploadData.getAndSet(null);
		int deleted = 0;
		for (int i = 0; uploaded != null && i < uploaded.size(); i++) {
			// delete returns 0 for a row already gone, so only reports actually removed are
			// counted.
			deleted += provider.delete(uploaded.get(i).id);
		}
		if (deleted > 0) {
			// Callbacks are told only when at least one stored report was removed.
			Galnofen.getInstance().getCallbackCenter().getCallback(CrashReportCallback.class).onPreviousSessionCrash();
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		// The rows stay in the table, so they are sent again on a later start.
		CrashReport.uploadData.set(null);
		log.d("Crash report upload failed: %s", api.getExceptions());
	}

}
