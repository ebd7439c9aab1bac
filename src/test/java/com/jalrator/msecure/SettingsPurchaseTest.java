/*
 * Tests the purchase paths reached from settings, with stores that report no purchase, and one
 * case where a purchase is fed in by hand. Before each test, the static state Robolectric keeps
 * between tests is reset through SettingsSecurityTest's FreshProcess. Free mode, an expired trial
 * or an old trial date are set straight through DBManager flags and shared preferences, and then
 * Start drives the screens. Start's mStore picks the store, and it must be set before the first
 * Steps call.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrator.msecure.billing.util.Owned;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, purchase part: Go Premium, the Samsung purchase and the AndroidPIT licence screen, all against stores that answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPurchaseTest {
	@Before
	public void FreshProcess() {
		// SettingsSecurityTest's reset is reused so both classes start from the same static state.
		new SettingsSecurityTest().FreshProcess();
	}

	@Test
	public void goPremiumGetsTheStoresUnpaidAnswer() throws Throwable {
		Start s = new Start();
		// the free package is a build (-Dfree): here the suite sets the flag Launcher takes from it
		DBManager.setBooleanFlag(s.Steps(Start.NEW_USER), Constants.IsFreemiumVersion, true);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Go Premium");
		assertTrue(a instanceof GoPremium);
		// A freshly made user still has the whole trial, shown as 30 days remaining.
		assertTrue(SettingsSecurityTest.Shows(a, "30 days remaining in your trial."));
		s.Steps("click buyNowBtn", "clicktext Yes");
		// The store's refusal appears in a dialog, and the sync purchase flag must stay false.
		assertTrue(SettingsSecurityTest.DialogMessage(s).startsWith("Error: Error purchasing: "));
		assertFalse(DBManager.GetBooleanFlag(a, Constants.SyncBackupPurchased, false));
		assertTrue(SettingsSecurityTest.Shows(s.Steps("clicktext OK", "back"), "Go Premium"));
	}

	@Test
	public void expiredTrialBlocksSyncUntilTheStoreReportsThePurchase() throws Throwable {
		Start s = new Start();
		Activity a = s.Steps(Start.NEW_USER);
		DBManager.setBooleanFlag(a, Constants.IsFreemiumVersion, true);
		// A trial_days_counter of 30 is enough for Desktop Sync to show SyncExpiredStr instead of
		// opening.
		DBManager.SetLongSharedPrefValue(a, "trial_days_counter", 30L);
		s.Steps("menu settingsMenuBut", "clicktext Desktop Sync");
		assertEquals(a.getString(R.string.SyncExpiredStr), SettingsSecurityTest.DialogMessage(s));
		GoPremium g = (GoPremium) s.Steps("clicktext Buy Now");
		assertTrue(SettingsSecurityTest.Shows(g, a.getString(R.string.SyncBackupExpireStr)));
		// Calls the inventory listener directly, as a finished query with Owned's OK result and an
		// item for SKU_SYNCBACKUP carrying order ID "GPA.1234". A 20 ms wait then lets the app
		// react.
		g.mGotInventoryListener.onQueryInventoryFinished(Owned.Ok(), Owned.Item(Constants.SKU_SYNCBACKUP, "GPA.1234"));
		a = s.Steps("wait 20");
		assertEquals("Upgrade complete.", ShadowToast.getTextOfLatestToast());
		assertTrue(a instanceof Settings);
		assertTrue(SettingsSecurityTest.Shows(a, "Order ID: GPA.1234"));
		// Once the purchase is recorded, Desktop Sync opens ConnectionType instead of the expiry
		// dialog.
		assertTrue(s.Steps("clicktext Desktop Sync") instanceof ConnectionType);
	}

	@Test
	public void samsungPurchaseEntryGetsTheStoresUnpaidAnswer() throws Throwable {
		Start s = new Start();
		// The store must be set before the first Steps call, because Begin writes it into the
		// manifest meta-data only then.
		s.mStore = "samsung";
		s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Buy Full Version");
		assertTrue(a instanceof SamsungPayment);
		assertEquals("Purchase not available", SettingsSecurityTest.DialogMessage(s));
		a = s.Steps("clicktext OK");
		assertTrue(a instanceof Settings);
		// The default passed is true, so the assertion holds only if "samsung_purchased" is
		// actually stored as false.
		assertFalse(DBManager.GetBooleanFlag(a, "samsung_purchased", true));
	}

	@Test
	public void samsungTrialAfterNinetyDaysOffersOnlyPurchaseOrExit() throws Throwable {
		Start s = new Start();
		s.mStore = "samsung";
		Activity a = s.Steps(Start.NEW_USER);
		Calendar c = Calendar.getInstance();
		// The launch date is set 91 days back in MM/dd/yyyy form, one day past ninety.
		c.add(Calendar.DATE, -91);
		DBManager.SetStringSharedPrefValue(a, "samsung_trial_lauchdate", new SimpleDateFormat("MM/dd/yyyy").format(c.getTime()));
		// Opening settings and going back makes the expiry dialog appear on the main screen.
		s.Steps("menu settingsMenuBut", "back");
		assertEquals(a.getString(R.string.SamsungBuildExpiredStr), SettingsSecurityTest.DialogMessage(s));
		assertTrue(s.Steps("clicktext Buy Now") instanceof SamsungPayment);
		// Confirming the purchase screen's dialog leads back to the same expiry dialog, so the
		// only ways on are buying or exiting.
		s.Steps("clicktext OK");
		assertEquals(a.getString(R.string.SamsungBuildExpiredStr), SettingsSecurityTest.DialogMessage(s));
		s.Steps("clicktext Exit");
		// Current is null when Settle has emptied the stack; otherwise the last activity must be
		// finishing.
		assertTrue(s.Current() == null || s.Current().isFinishing());
	}

	@Test
	public void androidPitBuildStartsAtTheRefusedLicenceAndDemoModeGoesOn() throws Throwable {
		Start s = new Start();
		s.mStore = "androidpit";
		// With no lines, Steps only launches. For the "androidpit" store, Launch opens
		// AndroidPITLicensing instead of the declared launcher.
		Activity a = s.Steps();
		assertTrue(a instanceof AndroidPITLicensing);
		assertEquals(a.getString(R.string.AppCenterLicensingErrorDescription), SettingsSecurityTest.DialogMessage(s));
		assertTrue(s.Steps("clicktext Demo Mode") instanceof Launcher);
		// In demo mode the Launcher goes on to WelcomeScreen within 3 seconds.
		assertTrue(s.Steps("wait 3000") instanceof WelcomeScreen);
	}
}
