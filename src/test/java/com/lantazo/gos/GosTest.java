package com.lantazo.gos;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import de.greenrobot.event.EventBus;

/**
 * Each test starts from a fresh application; the app's static singletons that outlive one test are
 * reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GosTest {

	@Before
	public void resetStatics() throws Exception {
		setStatic(Class.forName("com.lantazo.gos.core.dao.SqlLiteHelper"), "instance", null);
		setStatic(EventBus.class, "defaultInstance", null);
		// the avatar gallery swaps its static entries; put them back in order
		Field images = Class.forName("com.lantazo.gos.core.ui.view.AvatarGalleryAdapter").getDeclaredField("images");
		images.setAccessible(true);
		Arrays.sort((int[][]) images.get(null), Comparator.comparingInt(entry -> entry[0]));
	}

	@After
	public void leaveActivities() {
		Host.leaveAll();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
