/*
 * Robolectric tests of the login screen's checks before a project code is accepted: a blank code,
 * no active network, and both location providers off. Device.setUp is not called, because each
 * case is expected to stop before any server is reached. The outcome is read from the code field's
 * error or from the latest alert dialog.
 */
package org.pridefen.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Throws a NullPointerException when the field has no error, so a test that expects an error
	 * fails there instead of at a mismatch.
	 */
	static String error(MainActivity main) {
		return ((TextView) main.findViewById(R.id.edProjCode)).getError().toString();
	}

	@Test
	public void proceedWithEmptyCodeAsksForIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txtDevId).getVisibility());
		// A code of two spaces must count as empty, so the code has to be trimmed before the
		// check.
		assertEquals("Enter Project Code", error(Device.proceed(main, "  ")));
	}

	@Test
	public void proceedWithoutNetworkAsksForIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Please Connect to Internet", error(Device.proceed(main, "SURVEY")));
	}

	@Test
	public void proceedWithLocationOffAsksForItAndCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Device.proceed(main, "SURVEY");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Enable GPS Location", shadowOf(alert).getMessage().toString());
		// Pressing the alert's positive button must finish the login activity.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
