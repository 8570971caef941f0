package org.pridefen.apkinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.FtpStandIn;
import stubs.SqlServerStandIn;

// The test device: the stand-ins once a run, then fresh FTP files, app folder, location and permissions for each test
final class Device {

	static final File FTP_HOME = new File("target/ftp-home");

	static void setUp() throws Exception {
		FTP_HOME.mkdirs();
		Files.write(new File(FTP_HOME, "survey-1.1.apk").toPath(), "survey 1.1 package".getBytes());
		Files.write(new File(FTP_HOME, "stock-2.0.apk").toPath(), "stock 2.0 package".getBytes());
		// A system property records that the servers are up, because their ports stay bound for
		// the whole JVM and a second bind would throw.
		if (System.getProperty("standins") == null) {
			FtpStandIn.start(21, FTP_HOME.getAbsolutePath(), "apk", "apk");
			SqlServerStandIn.start(1433, "src/main/sql/apkinstaller.sql", "src/test/resources/rows.sql");
			System.setProperty("standins", "up");
		}
		ClsDeclaration.mServer = "127.0.0.1";
		// The files inside the project folder are removed before the folder itself, since
		// File.delete does not remove a folder that is not empty. The parent is then made so that
		// the app can create the folder.
		File folder = new File(ClsDeclaration.projectDirectory);
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		folder.delete();
		folder.getParentFile().mkdirs();

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.5);
		here.setLongitude(77.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// AsyncTasks run at once on the calling thread, so a click's background work has finished
		// by the time the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static MainActivity proceed(String code) {
		return proceed(Robolectric.buildActivity(MainActivity.class).setup().get(), code);
	}

	static MainActivity proceed(MainActivity main, String code) {
		((TextView) main.findViewById(R.id.edProjCode)).setText(code);
		main.findViewById(R.id.btnProceed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	// Proceeds with the code and starts the screen that the login screen asked for
	static DisplayData open(String code) {
		Intent next = shadowOf(proceed(code)).getNextStartedActivity();
		return Robolectric.buildActivity(DisplayData.class, next).setup().get();
	}

	static Statement database() throws Exception {
		return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1/apkinstaller", "prj", "prj")
				.createStatement();
	}

	static ResultSet query(String sql) throws Exception {
		return database().executeQuery(sql);
	}
}
