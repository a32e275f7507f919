// The start: plays Unity's C# side under Robolectric. Starts the server stand-ins, launches the
// Unity activity (-Dactivity=native picks the native one), then runs the Unity calls in a script
// (example/unity-calls.txt, or -Dcalls=FILE), one a line: "<class> <method> <arg>...", args split
// on spaces, 'quoted' where they hold spaces; in an arg, $_ stands for the last value returned and
// $name for the last "name" string sent to Unity, e.g. $objectId (the first in its message; $lastObjectId:
// the last in it); the word activity, for an Activity or Context parameter, is the top activity. A started
// activity that finishes hands its result to the one that started it. Also: "shot FILE.png", "click TEXT"
// (the view showing TEXT, or its clickable parent, or the list item), "back", "broadcast ACTION key=value..."
// (a broadcast with string extras), "tap X Y" (a touch in the top window) and "crash TEXT" (an uncaught
// exception with that text on a new thread).
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.GalnofenUnityPlayerNativeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * One Robolectric test drives the whole script. NATIVE graphics mode makes view.draw produce real
 * pixels, so "shot" files show what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

	/**
	 * The activities in launch order, with the top one last. Index 0 is the launched Unity
	 * activity and is never removed, so the list is never empty.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * The value that $_ stands for. String.valueOf turns a null return into "null", which convert
	 * turns back into null.
	 */
	private String returned = "";

	@Test
	public void run() throws Exception {
		server.GalnofenServer.start();
		server.AppDriverServer.start();
		server.AdServer.start();
		server.AdbrixServer.start();
		server.NativeXServer.start();
		// Only the exact value "native" picks the native activity. Any other value, or none, gives
		// the plain one.
		Class<? extends Activity> unity = "native".equals(System.getProperty("activity"))
				? GalnofenUnityPlayerNativeActivity.class : GalnofenUnityPlayerActivity.class;
		// Like Unity's scripts, the first call runs while the activity starts and the SDK boots.
		ActivityController<? extends Activity> launched = Robolectric.buildActivity(unity).create();
		activities.add(launched);
		System.out.println("launched " + unity.getSimpleName());

		BufferedReader script = new BufferedReader(new FileReader(System.getProperty("calls", "example/unity-calls.txt")));
		for (String line; (line = script.readLine()) != null;) {
			List<String> words = split(line.trim());
			// A comment needs "#" at the start of its first word. Blank lines split to no words
			// and are skipped too.
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				run(words);
			} catch (Throwable e) {
				// Reflective calls wrap the callee's exception in InvocationTargetException, so
				// the cause is printed. A failing line never stops the script.
				System.out.println("  threw " + (e.getCause() != null ? e.getCause() : e));
			}
			// The launched activity is only created until the first line has run. It is then taken
			// through start to visible once, after which its decor view is attached and this is
			// skipped.
			if (!launched.get().getWindow().getDecorView().isAttachedToWindow()) {
				launched.start().postCreate(null).resume().visible();
			}
			settle();
		}
		script.close();
	}

	private void run(List<String> words) throws Exception {
		String word = words.get(0);
		if (word.equals("shot")) {
			View view = topWindow();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(words.get(1));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  saved " + words.get(1));
		} else if (word.equals("click")) {
			boolean clicked = false;
			// Walks up from the matched view until a click lands. A parent that is not a View ends
			// the walk.
			for (View view = find(topWindow(), words.get(1)); view != null && !clicked; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
				AdapterView<?> list = view.getParent() instanceof AdapterView ? (AdapterView<?>) view.getParent() : null;
				// An item click is tried first. It returns false when the list has no item click
				// listener, and the view's own click is then tried if the view is clickable.
				clicked = list != null && list.performItemClick(view, list.getPositionForView(view), 0) || view.isClickable() && view.performClick();
			}
			System.out.println(clicked ? "  clicked" : "  no view shows " + words.get(1));
		} else if (word.equals("broadcast")) {
			Intent intent = new Intent(words.get(1));
			for (String extra : words.subList(2, words.size())) {
				// Splits at the first '=', so a value may hold more '='. An extra without '='
				// throws, and the line is reported as having thrown.
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		} else if (word.equals("tap")) {
			float x = Float.parseFloat(words.get(1)), y = Float.parseFloat(words.get(2));
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				// Down then up at the same point in the top window's pixels, both with event time
				// 0.
				topWindow().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
			}
		} else if (word.equals("crash")) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					throw new RuntimeException(words.get(1));
				}
			};
			thread.start();
			// Joining waits until the thread's uncaught exception has been handled before the next
			// line runs.
			thread.join();
		} else if (word.equals("back")) {
			// An activity that finishes is destroyed by settle, handing its result on.
			activities.get(activities.size() - 1).get().onBackPressed();
		} else {
			Method method = null;
			for (Method m : Class.forName(word).getMethods()) {
				// Matches by name and argument count only. With several such overloads the last
				// one found wins, and the order getMethods returns is unspecified.
				if (m.getName().equals(words.get(1)) && m.getParameterTypes().length == words.size() - 2) {
					method = m;
				}
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				// "activity" becomes the top activity only for Context-typed parameters; elsewhere
				// it stays the plain string.
				args[i] = words.get(i + 2).equals("activity") && Context.class.isAssignableFrom(types[i])
						? activities.get(activities.size() - 1).get()
						: convert(lastValue(words.get(i + 2).replace("$_", returned)), types[i]);
			}
			// The receiver is null, so only static methods can be called.
			Object result = method.invoke(null, args);
			if (method.getReturnType() != void.class) {
				returned = String.valueOf(result);
				System.out.println("  returned " + result);
			}
		}
	}

	/** The word with its $name (if any) standing for the last "name" string sent to Unity ($lastName: the last in its message). */
	private static String lastValue(String word) {
		// Only the first $name in a word is replaced.
		Matcher name = Pattern.compile("\\$(last)?(\\w+)").matcher(word);
		if (!name.find()) return word;
		// After "last" the first letter is lowercased: $lastObjectId looks up the key objectId.
		String key = name.group(1) == null ? name.group(2) : Character.toLowerCase(name.group(2).charAt(0)) + name.group(2).substring(1);
		// The message list is locked while it is read.
		synchronized (UnityPlayer.messages) {
			// Newest message first; the first message that holds the key decides.
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
				// Matches only non-empty string values written as "key":"value" without escaped
				// quotes.
				Matcher matcher = Pattern.compile("\"" + key + "\":\"([^\"]+)\"").matcher(UnityPlayer.messages.get(i));
				String found = null;
				while ((found == null || name.group(1) != null) && matcher.find()) found = matcher.group(1);
				if (found != null) return word.replace(name.group(), found);
			}
		}
		// A name no message holds becomes the empty string.
		return word.replace(name.group(), "");
	}

	private static Object convert(String word, Class<?> type) {
		// "null" gives null for any type. Integer.valueOf and the others throw on a non-number,
		// while Boolean.valueOf gives false for anything but "true" in any case.
		if (word.equals("null")) return null;
		if (type == int.class || type == Integer.class) return Integer.valueOf(word);
		if (type == long.class || type == Long.class) return Long.valueOf(word);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(word);
		if (type == double.class || type == Double.class) return Double.valueOf(word);
		if (type == float.class || type == Float.class) return Float.valueOf(word);
		return word;
	}

	/**
	 * Idles the main looper until background work has been quiet for a while, launching started activities
	 * and destroying those that finished (the one then on top resumes); while all is quiet the clock moves
	 * on, so delayed work (a standard delay, an animation) gets its time.
	 */
	private void settle() throws InterruptedException {
		// quiet counts idle rounds in a row, and any change resets it. Ten rounds of 200 ms clock
		// and 50 ms sleep mean at least 2 s of looper time and 0.5 s of real time with nothing
		// happening.
		for (int quiet = 0; quiet < 10;) {
			shadowOf(Looper.getMainLooper()).idle();
			ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
			// size > 1 keeps the launched activity from ever being popped.
			if (activities.size() > 1 && top.get().isFinishing()) {
				// A started activity that finished hands its result to the one below, as for startActivityForResult.
				activities.remove(top);
				top.pause().stop().destroy();
				ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
				try {
					// receiveResult throws when the activity below did not start this one for a
					// result; that case is ignored.
					shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
				} catch (RuntimeException notStartedForResult) {
				}
				below.resume();
				System.out.println("  finished " + top.get().getClass().getSimpleName());
				quiet = 0;
				continue;
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only an explicit component can be built here. Implicit intents, such as a browser
			// VIEW, are just printed.
			if (started != null && started.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
					// The old top is paused before the new one is set up, matching the order in
					// which Android switches activities.
					activities.get(activities.size() - 1).pause();
					activities.add(Robolectric.buildActivity(cls, started).setup());
					System.out.println("  started " + cls.getSimpleName());
				} catch (ClassNotFoundException e) {
					System.out.println("  started " + started);
				}
				quiet = 0;
			} else if (started != null) {
				System.out.println("  started " + started + " " + started.getExtras());
				quiet = 0;
			} else {
				// A round counts as quiet only when the looper had nothing left to run.
				quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				// Real sleep lets background threads finish and post work before the next check.
				Thread.sleep(50);
			}
			// Activities in the middle that finished are dropped without passing a result. The
			// bottom and the top are left to the code above.
			for (int i = activities.size() - 2; i > 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					activities.remove(i).stop().destroy();
					quiet = 0;
				}
			}
		}
	}

	/** The latest dialog shown over the top activity, else the top activity's window. */
	private View topWindow() {
		Activity top = activities.get(activities.size() - 1).get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// Only a dialog whose context unwraps to the top activity is used; a dialog of an
			// activity further down is ignored.
			if (owner == top) {
				return dialog.getWindow().getDecorView();
			}
		}
		return top.getWindow().getDecorView();
	}

	private static View find(View view, String text) {
		// Matches on shown text or content description. The search is depth-first, and the first
		// match in child order wins.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Single quotes group words and there is no escape; '' gives an empty word. An unclosed quote
	 * throws outside the per-line catch, which ends the run.
	 */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < line.length();) {
			if (line.charAt(i) == ' ') {
				i++;
			} else if (line.charAt(i) == '\'') {
				int end = line.indexOf('\'', i + 1);
				words.add(line.substring(i + 1, end));
				i = end + 1;
			} else {
				int end = line.indexOf(' ', i);
				end = end < 0 ? line.length() : end;
				words.add(line.substring(i, end));
				i = end;
			}
		}
		return words;
	}
}
