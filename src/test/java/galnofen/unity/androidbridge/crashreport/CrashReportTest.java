/*
 * Follows a crash across two SDK sessions. An uncaught exception on a worker thread is stored
 * without telling Unity. A later CrashReport.init over the same context reports the previous crash
 * once and uploads it to the test server's store, keyed by install id. After sendReports the
 * stored reports are expected to be gone, so no second callback follows.
 */
package galnofen.unity.androidbridge.crashreport;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.android.Galnofen;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.crashreport.impl.CrashReport;
import server.PushCrashVersionMethods;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void aCrashIsStoredThenUploadedAndToldAtTheNextStart() throws Exception {
		launch("galnofen.unity.androidbridge.crashreport.CrashReportCallbackProxy");
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom in session one");
			}
		});
		crashing.start();
		crashing.join();
		// Nothing is reported in the crashing session itself; the notice waits for the next start.
		assertEquals(0, sent("onPreviousSessionCrash").length());

		// The next start of the SDK: fresh services over the same app storage.
		GalnofenContext context = Galnofen.getInstance().getGalnofenContext();
		CrashReport.init(context, new GalnofenServices(context));
		idle();
		assertEquals(1, sent("onPreviousSessionCrash").length());
		String stacktrace = PushCrashVersionMethods.crashReports.get(context.getDeviceId().getInstallId()).getJSONObject(0).getString("stacktrace");
		assertTrue(stacktrace.contains("boom in session one"));

		CrashReport.sendReports();
		idle();
		assertEquals("uploaded reports are gone", 1, sent("onPreviousSessionCrash").length());
	}
}
