// The start: plays Unity's C# side under Robolectric. Starts the server stand-ins, launches the
// Unity activity (-Dactivity=native picks the native one), then runs the Unity calls in a script
// (example/unity-calls.txt, or -Dcalls=FILE), one a line: "<class> <method> <arg>...", args split
// on spaces, 'quoted' where they hold spaces. Also: "shot FILE.png", "click TEXT", "back".
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import galnofen.android.Galnofen;
import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.GalnofenUnityPlayerNativeActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		server.GalnofenServer.start();
		server.NativeXServer.start();
		Class<? extends Activity> unity = "native".equals(System.getProperty("activity"))
				? GalnofenUnityPlayerNativeActivity.class : GalnofenUnityPlayerActivity.class;
		activities.add(Robolectric.buildActivity(unity).setup());
		settle();
		System.out.println("launched " + unity.getSimpleName() + ", SDK ready: " + Galnofen.isReady());

		BufferedReader script = new BufferedReader(new FileReader(System.getProperty("calls", "example/unity-calls.txt")));
		for (String line; (line = script.readLine()) != null;) {
			List<String> words = split(line.trim());
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				run(words);
			} catch (Throwable e) {
				System.out.println("  threw " + (e.getCause() != null ? e.getCause() : e));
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
			View view = find(topWindow(), words.get(1));
			System.out.println(view != null && view.performClick() ? "  clicked" : "  no view shows " + words.get(1));
		} else if (word.equals("back")) {
			ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
			top.get().onBackPressed();
			if (top.get().isFinishing() && activities.size() > 1) {
				activities.remove(top);
				top.pause().stop().destroy();
				activities.get(activities.size() - 1).resume();
			}
		} else {
			Method method = null;
			for (Method m : Class.forName(word).getMethods()) {
				if (m.getName().equals(words.get(1)) && m.getParameterTypes().length == words.size() - 2) {
					method = m;
				}
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = convert(words.get(i + 2), types[i]);
			}
			Object result = method.invoke(null, args);
			if (method.getReturnType() != void.class) {
				System.out.println("  returned " + result);
			}
		}
	}

	private static Object convert(String word, Class<?> type) {
		if (word.equals("null")) return null;
		if (type == int.class || type == Integer.class) return Integer.valueOf(word);
		if (type == long.class || type == Long.class) return Long.valueOf(word);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(word);
		if (type == double.class || type == Double.class) return Double.valueOf(word);
		if (type == float.class || type == Float.class) return Float.valueOf(word);
		return word;
	}

	/** Idles the main looper until background work has been quiet for a while, launching started activities. */
	private void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 10;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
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
				quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
				Thread.sleep(50);
			}
		}
	}

	private View topWindow() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activities.get(activities.size() - 1).get().getWindow().getDecorView();
	}

	private static View find(View view, String text) {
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
