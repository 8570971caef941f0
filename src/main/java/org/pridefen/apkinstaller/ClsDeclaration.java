/*
 * Holds the app's shared configuration as mutable static fields: storage paths, database
 * connection values, FTP fields, location values and the selected project. Other classes read and
 * overwrite these fields directly, with no locking.
 */
package org.pridefen.apkinstaller;

import android.os.Environment;

import java.util.List;

public class ClsDeclaration {

	public static String ProjName = "APKInstaller";
	/**
	 * Built once, when the class loads, from the external storage root, so the paths below take
	 * the form root/APKInstaller/ plus a file name, such as
	 * root/APKInstaller/APKInstaller_Setting.ini.
	 */
	public static String projectDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + ProjName + "/";
	public static String settingIni = projectDirectory + ProjName
			+ "_Setting.ini";
	public static String SQLSettingPath = projectDirectory + ProjName
			+ ".inet.lib";
	/**
	 * No separator comes before prjC.txt, so the file is named APKInstallerprjC.txt.
	 */
	public static String projectCodeFile = projectDirectory + ProjName
			+ "prjC.txt";
	public static String deviceId = "";
	public static String mServer = "203.0.113.10";
	public static String mdb = "app_status";
	public static String mUser = "app_user";
	public static String mPwd = "YOUR_DB_PASSWORD";
	public static String FTPAPKServer = "";
	public static String FTPAPKUName = "";
	public static String FTPAPKPwd = "";
	public static String FTPAPKLink = "";
	public static String mLatitude = "";
	public static String mLongitude = "";
	public static String mAddress = "";
	public static boolean mBlnGPSCheckONStart = true;
	public static String selProjName = "";
	public static String selProjCode = "";
	public static boolean misGPSEnabled = false;
	/**
	 * Stays null until something assigns it.
	 */
	public static List<ListViewDataDetails> listViewDet;
}
