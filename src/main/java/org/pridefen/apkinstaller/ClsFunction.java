/*
 * Helper routines for properties-format settings files, network checks, a character XOR transform
 * and database setup. readSQLSettingFile drives the main path. It rewrites the settings file with
 * transformed copies of the ClsDeclaration connection values and connects through the
 * ClsSQLConnection instance. It then copies the real server details from a DBSetting row into
 * ClsSQLConnection's static fields. The file helpers catch exceptions and print the stack trace,
 * so callers get an empty or partial result instead of an error.
 */
package org.pridefen.apkinstaller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.Properties;

public class ClsFunction {

	ClsSQLConnection clsSql = new ClsSQLConnection();
	/**
	 * Key that writeSQLSettingFile passes to encrypt; with this one-character key, every input
	 * character is XORed with '6'.
	 */
	String EncryptString = "6";
	Context mcContext;

	public void writeToIniFile(Properties prop, String iniFilePath) {
		FileOutputStream out;
		try {
			out = new FileOutputStream(new File(iniFilePath));
			PrintStream print = new PrintStream(out);
			prop.store(print, null);
			print.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String ReadFromIni(String key, String iniFilePath) {
		String value = "";
		try {
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(new File(iniFilePath));
			prop.load(in);
			in.close();
			// The value stays "" when the file cannot be read, but becomes null when the file
			// loads and lacks the key.
			value = (String) prop.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public Properties ReadIniProps(String iniFilePath) {
		Properties prop = new Properties();
		try {
			FileInputStream in = new FileInputStream(new File(iniFilePath));
			prop.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Only the in-memory Properties changes; writeToIniFile must be called to save it.
	 */
	public void writeSetting(String key, String value, Properties prop) {
		prop.put(key, value);
	}

	/*
	 * For checking internet connectivity
	 */
	public boolean hasInternetConnection(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// All three checks must pass; a null result means there is no active network.
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public String encrypt(String Data, String EncryptString) {
		// This is simple encryption of string
		String l;
		short X;
		int AscVal;
		String charToEncrypt;
		String temp;
		String result = "";
		l = EncryptString.length() + "";
		// X runs from 1 to Data.length(), and character X-1 is XORed with the key character. For
		// example, 'a' (97) ^ '6' (54) = 87, which is 'W'. Running the output through again with
		// the same one-character key restores the input, because XOR undoes itself.
		for (X = 1; X < Data.length() + 1; X++) {
			charToEncrypt = EncryptString.substring(
					(int) (X % Double.valueOf(l).doubleValue()), 1);
			AscVal = charToEncrypt.charAt(0);
			temp = String.valueOf(Data.charAt(X - 1));
			result += (char) (temp.charAt(0) ^ AscVal);
		}
		return result;
	}

	public boolean readSQLSettingFile(Context mcontext) {
		boolean blnCon;
		boolean blnSuccess = false;
		File sqlSetting = new File(ClsDeclaration.SQLSettingPath);
		// The file is deleted and rewritten on every call, before connecting, so it always matches
		// the current ClsDeclaration values.
		sqlSetting.delete();
		writeSQLSettingFile();

		blnCon = clsSql.connection(ClsDeclaration.mServer, ClsDeclaration.mdb,
				ClsDeclaration.mUser, ClsDeclaration.mPwd);
		if (!blnCon) {
			Toast.makeText(mcontext, "Connection failed", Toast.LENGTH_LONG)
					.show();
		} else {

			ResultSet rs = clsSql
					.executeQuery("select * from [DBSetting] where PName='"
							+ ClsDeclaration.ProjName + "'");
			try {
				// With no matching row, next() returns false and getString throws, which lands in
				// the catch below, so the method returns false.
				rs.next();
				ClsSQLConnection.serverName = rs.getString("SName");
				ClsSQLConnection.dbName = rs.getString("DBName");
				ClsSQLConnection.Uname = rs.getString("UName");
				ClsSQLConnection.Pwd = rs.getString("Pwd");
				blnSuccess = true;
			} catch (Exception e) {
				Toast.makeText(mcontext, "Connection issue", Toast.LENGTH_LONG)
						.show();

			}
		}
		return blnSuccess;
	}

	private void writeSQLSettingFile() {
		Properties propSQL = new Properties();
		String servername = encrypt(ClsDeclaration.mServer, EncryptString);
		propSQL.put("servername", servername);
		String dbName = encrypt(ClsDeclaration.mdb, EncryptString);
		propSQL.put("databasename", dbName);
		String UName = encrypt(ClsDeclaration.mUser, EncryptString);
		propSQL.put("UserName", UName);
		String Pwd = encrypt(ClsDeclaration.mPwd, EncryptString);
		propSQL.put("Password", Pwd);
		writeToIniFile(propSQL, ClsDeclaration.SQLSettingPath);
	}
}
