/*
 * Starts the launcher on a fresh install, waits for it to start the welcome screen, and checks the
 * database it created: version 3, at least one group and more than ten types.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.db.DBManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void firstRunCreatesDefaultsAndOpensWelcome() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = null;
		// Polls at most 200 times with 20 ms sleeps, about four seconds in all. The main looper is
		// idled each round so that posted work runs, and the loop stops once an activity start has
		// been recorded.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(3, DBManager.GetDBVersion(launcher));
		ArrayList<GroupsBean> groups = DBManager.getGroupsInfo(launcher, true);
		ArrayList<TypeBean> types = DBManager.getTypesInfo(launcher, false);
		assertFalse(groups.isEmpty());
		assertTrue(types.size() > 10);
	}
}
