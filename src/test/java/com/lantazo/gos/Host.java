package com.lantazo.gos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import gameserver.GameServer;

/**
 * The Android host's part, for the start and the tests: the game server stand-in on the port that
 * server_base_url names, activities launched and followed through the manifest, the main looper,
 * touches, and reading the screen.
 */
public class Host {

	static final int SERVER_PORT = 18080;
	public static GameServer server;

	public static void server() throws Exception {
		if (server == null) {
			try {
				server = GameServer.start(SERVER_PORT);
			} catch (BindException alreadyRunning) {
				// started by another sandbox of this JVM
			}
		}
	}

	static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

	/**
	 * The end of a test: what it left open goes to the background, so its polls and countdowns stop
	 * (they would read the next test's colony and post to its bus).
	 */
	public static void leaveAll() {
		for (ActivityController<?> controller : controllers.values()) {
			if (!controller.get().isDestroyed()) {
				try {
					controller.pause().stop();
				} catch (RuntimeException alreadyInTheBackground) {
					// an activity the test left paused or stopped
				}
			}
		}
		controllers.clear();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return start(type, null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/**
	 * Starts the activity that the given one started, resolved through the manifest, and the ones
	 * that one starts in turn; returns the last, or the given one when it started none.
	 */
	public static Activity follow(Activity from) throws Exception {
		Activity current = from;
		Intent intent;
		while ((intent = shadowOf(current).getNextStartedActivity()) != null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity previous = current;
			current = start(type, intent);
			current.onWindowFocusChanged(true);
			surfaces(current.getWindow().getDecorView());
			if (previous.isFinishing()) controllers.get(previous).pause().stop().destroy();
			idle();
		}
		return current;
	}

	/** Back from an activity that finished: it is destroyed and the one below comes back. */
	public static void back(Activity finished, Activity below) {
		controllers.get(finished).pause().stop().destroy();
		controllers.get(below).pause().stop().restart().resume();
		idle();
	}

	/** A GL10 that draws nothing: every call answers its type's default. */
	public static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
					? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);

	/**
	 * What Android's GL thread does for each shown GLSurfaceView with a renderer (Robolectric gives
	 * no surface): surface created, sized to the view, and a first frame.
	 */
	static void surfaces(View view) throws Exception {
		if (view instanceof GLSurfaceView && view.isShown() && renderer(view) != null) {
			GLSurfaceView.Renderer renderer = renderer(view);
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
			renderer.onDrawFrame(gl);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
		}
	}

	/** One frame of the view's renderer, as the GL thread draws it. */
	public static void frame(View view) throws Exception {
		renderer(view).onDrawFrame(gl);
	}

	static GLSurfaceView.Renderer renderer(View view) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(view);
	}

	/** The user leaves the activity for the home screen and comes back to it. */
	public static void reopen(Activity activity) {
		controllers.get(activity).pause().stop().restart().resume();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		waitFor(condition, 10000);
	}

	public static void waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + texts());
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * The view with this id name in the topmost window that holds one; a window that has just
	 * shown first gets the window focus, as the host gives it.
	 */
	public static View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lantazo.gos");
		List<View> roots = windows();
		focus(roots);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null) return view;
		}
		throw new AssertionError("no view " + idName + " on the screen: " + texts());
	}

	private static final Set<View> focused = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	private static void focus(List<View> roots) {
		if (roots.isEmpty()) return;
		View top = roots.get(roots.size() - 1);
		if (focused.add(top)) {
			top.dispatchWindowFocusChanged(true);
			idle();
		}
	}

	/** A finger down and up at the middle of the view, then the gesture timeouts pass. */
	public static void tap(View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		tap(view.getRootView(), xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f);
	}

	/** A finger down and up at a point of the window, then the gesture timeouts pass. */
	public static void tap(View root, float x, float y) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A horizontal swipe across the given root view. */
	public static void swipe(View root, boolean left) {
		float y = root.getHeight() / 2f, from = root.getWidth() * (left ? 0.8f : 0.2f), to = root.getWidth() * (left ? 0.2f : 0.8f);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The root views of every window shown, activities and dialogs, oldest first. */
	public static List<View> windows() {
		List<View> roots = new ArrayList<>();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			if (root != null && root.isShown()) roots.add(root);
		}
		return roots;
	}

	/** The texts shown on the screen, window by window. */
	public static String texts() {
		StringBuilder sb = new StringBuilder();
		for (View root : windows()) {
			collect(root, sb);
			sb.append("\n");
		}
		return sb.toString();
	}

	/** The texts a view shows, e.g. a toast's. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) sb.append("[").append(text.toString().trim()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
		}
	}

	/** Draws every shown window into one PNG. */
	public static void png(File file) throws Exception {
		List<View> roots = windows();
		View first = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, first.getWidth()), Math.max(1, first.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			int[] xy = new int[2];
			root.getLocationOnScreen(xy);
			canvas.save();
			canvas.translate(xy[0], xy[1]);
			root.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
