package galnofen.android.membership;

import java.util.Timer;
import java.util.TimerTask;

import galnofen.android.core.GalnofenServices;

/**
 * A member, known by its id. It expires at its expiry time; the MembershipCallbacks hear of it
 * then, unless the expiry was reset in the meantime.
 */
public class Member {

	/**
	 * One daemon timer thread is shared by all members, and it does not keep the process alive.
	 */
	private static final Timer timer = new Timer("Membership", true);

	private final String id;
	private final GalnofenServices galnofenServices;
	private long expiry;
	private TimerTask expiryTask;

	public Member(String id, GalnofenServices galnofenServices) {
		this.id = id;
		this.galnofenServices = galnofenServices;
	}

	public String getId() {
		return id;
	}

	public synchronized long getExpiry() {
		return expiry;
	}

	/**
	 * A member never reset has an expiry of 0 and counts as expired.
	 */
	public synchronized boolean isExpired() {
		return System.currentTimeMillis() >= expiry;
	}

	/** The member expires duration milliseconds from now. */
	public synchronized void resetExpiry(long duration) {
		expiry = System.currentTimeMillis() + duration;
		if (expiryTask != null) {
			// Only the latest reset fires; the earlier task is cancelled.
			expiryTask.cancel();
		}
		expiryTask = new TimerTask() {
			@Override
			public void run() {
				// The callback runs on the services' handler, not on the timer thread.
				galnofenServices.getHandler().post(new Runnable() {
					@Override
					public void run() {
						galnofenServices.getCallbackCenter().getCallback(MembershipCallback.class).onMemberExpire(Member.this);
					}
				});
			}
		};
		// A zero or negative duration fires at once; Timer.schedule rejects a negative delay.
		timer.schedule(expiryTask, Math.max(duration, 0));
	}

}
