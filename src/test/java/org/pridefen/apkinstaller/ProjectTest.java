/*
 * Robolectric tests of what happens after a project code is accepted. The device is registered in
 * APKInstaller_RegLap, its id is written to the settings file, and the project screen shows the
 * project's APKs. The tests also check that settings and project codes are still there when the
 * app starts again. Device.setUp gives each test fresh files and location, but the SQL database
 * lasts the whole run, so a test that registers a device uses its own Android id or counts rows
 * for one id.
 */
package org.pridefen.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * Reads a TextView's text by id under any view, which serves both the screen and the custom
	 * action bar.
	 */
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void proceedRegistersDeviceAndShowsNewestApk() throws Exception {
		DisplayData data = Device.open("SURVEY");

		// The first registered device gets the id 001, written as three digits with leading zeros.
		assertEquals("001", new ClsFunction().ReadFromIni("Deviceid", ClsDeclaration.settingIni));
		ResultSet rs = Device.query("select * from APKInstaller_RegLap where Device_No = 'device-1'");
		assertTrue(rs.next());
		assertEquals(android.os.Build.MODEL, rs.getString("Model"));
		assertEquals("12.5", rs.getString("Latitude"));
		assertEquals("77.25", rs.getString("Longitude"));

		View screen = data.getWindow().getDecorView();
		assertEquals("Field Survey", text(data.getActionBar().getCustomView(), R.id.txtProjName));
		assertEquals("survey-1.1.apk", text(screen, R.id.txtAPKNm));
		assertEquals("Version: 1.1", text(screen, R.id.txtVeresion));
		assertEquals("Size: 2.4 MB", text(screen, R.id.txtSize));
		// Two spaces are expected between the date and the time.
		assertEquals("Uploaded Date-Time: 10/Dec/2026  04:15:00PM", text(screen, R.id.txtUplDet));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtCntApk).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.listviewd);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("survey-1.0.apk", ((ListViewDataDetails) list.getAdapter().getItem(1)).getApkName());
	}

	@Test
	@Config(shadows = DeviceIdRefused.class)
	public void deviceIdRefusedStillRegisters() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-2");
		Device.proceed("SURVEY");
		ResultSet rs = Device.query("select Device_Id from APKInstaller_RegLap where Device_No = 'device-2'");
		assertTrue(rs.next());
		assertEquals(String.format("%03d", rs.getInt(1)),
				new ClsFunction().ReadFromIni("Deviceid", ClsDeclaration.settingIni));
	}

	// Android 10 and later refuse the hardware id to ordinary apps
	@Implements(TelephonyManager.class)
	public static class DeviceIdRefused extends ShadowTelephonyManager {
		@Implementation
		protected String getDeviceId() {
			throw new SecurityException("no access to device identifiers");
		}
	}

	@Test
	public void longSettingIsReadBackWhole() {
		String pwd = ClsDeclaration.mPwd;
		// A value longer than forty characters checks that the settings file keeps a long
		// encrypted password whole.
		ClsDeclaration.mPwd = "a database password longer than forty characters";
		try {
			// The project folder is made first, because Device.setUp leaves only its parent.
			new File(ClsDeclaration.projectDirectory).mkdirs();
			Device.proceed("SURVEY");
			ClsFunction fn = new ClsFunction();
			assertEquals(fn.encrypt(ClsDeclaration.mPwd, "6"),
					fn.ReadFromIni("Password", ClsDeclaration.SQLSettingPath));
		} finally {
			ClsDeclaration.mPwd = pwd;
		}
	}

	@Test
	public void unknownCodeIsRefused() {
		MainActivity main = Device.proceed("NO-SUCH-CODE");
		assertEquals("Project Code does not exists",
				((TextView) main.findViewById(R.id.edProjCode)).getError().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void startedAgainShowsDeviceIdAndRemembersCodes() throws Exception {
		Device.proceed("SURVEY");
		// The third start uses an empty code and only shows the login screen. Its code list must
		// hold just the last code used, STOCK, and device-1 must have one RegLap row despite two
		// registrations.
		Device.proceed("STOCK");
		MainActivity main = Device.proceed("");

		TextView devId = (TextView) main.findViewById(R.id.txtDevId);
		assertEquals("Device ID: 001", devId.getText().toString());
		assertEquals(View.VISIBLE, devId.getVisibility());
		MultiAutoCompleteTextView code = (MultiAutoCompleteTextView) main.findViewById(R.id.edProjCode);
		assertEquals(1, code.getAdapter().getCount());
		assertEquals("STOCK", code.getAdapter().getItem(0));
		ResultSet rs = Device.query("select count(*) from APKInstaller_RegLap where Device_No = 'device-1'");
		rs.next();
		assertEquals(1, rs.getInt(1));
	}
}
