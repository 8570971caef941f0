/*
 * Robolectric tests of the project screen's download, refresh and close actions against the FTP
 * and SQL servers on localhost that Device prepares. Each test opens the screen for a project
 * code, clicks views and drains the main looper so that posted work and dialogs settle. It then
 * checks dialogs, toasts, files in the project folder and rows in APKInstaller_DownloadDetails.
 * Device.setUp runs before every test, so each one starts with fresh FTP files and an empty
 * project folder.
 */
package org.pridefen.apkinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkScreenTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * Clicks, runs everything queued on the main looper, and returns the newest dialog. That is
	 * the one the click opened, or an older one still recorded if the click opened none.
	 */
	static Dialog click(View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static Dialog download(View image) {
		// A download takes two clicks: the view opens a confirmation dialog, and that dialog's
		// btndownload button starts the download, whose result dialog is returned.
		return click(click(image).findViewById(R.id.btndownload));
	}

	/**
	 * Reads the count column for one APK, or 0 when no row exists yet, so a first download shows
	 * as a change from 0 to 1; the name is pasted into the SQL and must hold no quote.
	 */
	static int downloads(String apk) throws Exception {
		ResultSet rs = Device.query("select count from APKInstaller_DownloadDetails where APKName = '" + apk + "'");
		return rs.next() ? rs.getInt(1) : 0;
	}

	@Test
	public void downloadFetchesRecordsAndOffersInstall() throws Exception {
		DisplayData data = Device.open("SURVEY");
		View dwnApk = data.findViewById(R.id.dwnApk);

		Dialog confirm = click(dwnApk);
		assertEquals("Are you sure you want to Download survey-1.1.apk ?",
				((TextView) confirm.findViewById(R.id.txtdncomp)).getText().toString());
		click(confirm.findViewById(R.id.btnCancel));
		assertFalse(confirm.isShowing());
		assertEquals(0, downloads("survey-1.1.apk"));

		Dialog done = download(dwnApk);
		assertEquals("survey-1.1.apk File Downloaded Successfully",
				((TextView) done.findViewById(R.id.txtdncomp)).getText().toString());
		File apk = new File(ClsDeclaration.projectDirectory + "survey-1.1.apk");
		assertArrayEquals(Files.readAllBytes(new File(Device.FTP_HOME, "survey-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(1, downloads("survey-1.1.apk"));

		// The action bar's download icon must act like dwnApk. The second download raises the
		// count to 2, and the row keeps the latitude 12.5 that Device.setUp gave the GPS provider.
		done = download(data.getActionBar().getCustomView().findViewById(R.id.imgDownload));
		assertEquals(2, downloads("survey-1.1.apk"));
		ResultSet rs = Device.query("select * from APKInstaller_DownloadDetails where APKName = 'survey-1.1.apk'");
		rs.next();
		assertEquals("12.5", rs.getString("Latitude"));
		assertEquals("SURVEY", rs.getString("Project_Code"));

		click(done.findViewById(R.id.btnOK));
		// OK on the result dialog must start a view of the downloaded file with the package
		// archive type, which opens the installer.
		Intent install = shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void refreshShowsDownloadCount() throws Exception {
		DisplayData data = Device.open("STOCK");
		download(data.findViewById(R.id.dwnApk));
		TextView count = (TextView) data.findViewById(R.id.txtCntApk);
		// The count line stays hidden after a download until a refresh is made.
		assertEquals(View.INVISIBLE, count.getVisibility());

		click(data.findViewById(R.id.refresh));
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("Number of Downloads: 1", count.getText().toString());

		download(data.findViewById(R.id.dwnApk));
		click(data.getActionBar().getCustomView().findViewById(R.id.imgRefresh));
		assertEquals("Number of Downloads: 2", count.getText().toString());
		assertEquals("2", ClsDeclaration.listViewDet.get(0).getCount());
	}

	@Test
	public void downloadOfMissingFileFailsAndRecordsNothing() throws Exception {
		DisplayData data = Device.open("SURVEY");
		int before = downloads("survey-1.1.apk");
		// Removing the file from the FTP home makes the fetch fail, and the download count must
		// not rise.
		new File(Device.FTP_HOME, "survey-1.1.apk").delete();
		download(data.findViewById(R.id.dwnApk));
		assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(before, downloads("survey-1.1.apk"));
	}

	@Test
	public void refreshWithNoRowsLeftKeepsTheList() throws Exception {
		DisplayData data = Device.open("RETIRED");
		// The project's rows are deleted after the screen opened, so the refresh finds nothing and
		// must keep the rows already shown.
		Device.database().executeUpdate("delete from Project_Data where Proj_Code = 'RETIRED'");
		click(data.findViewById(R.id.refresh));
		assertEquals("retired-1.0.apk", ((TextView) data.findViewById(R.id.txtAPKNm)).getText().toString());
	}

	@Test
	public void closeReturnsToLogin() {
		DisplayData data = Device.open("SURVEY");
		click(data.findViewById(R.id.close));
		assertTrue(data.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(data).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkRefreshAndDownloadAskForIt() {
		DisplayData data = Device.open("SURVEY");
		// With no active network, both refresh and download must stop at the toast before reaching
		// a server.
		shadowOf((ConnectivityManager) data.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(data.findViewById(R.id.refresh));
		assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(data.findViewById(R.id.dwnApk));
		assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadWithSettingsDatabaseUnreachableFails() throws Exception {
		DisplayData data = Device.open("SURVEY");
		// Port 1 on localhost, where nothing in these tests listens, makes the settings database
		// connection fail. Device.setUp sets mServer back before the next test.
		ClsDeclaration.mServer = "127.0.0.1:1";
		download(data.findViewById(R.id.dwnApk));
		assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
	}
}
