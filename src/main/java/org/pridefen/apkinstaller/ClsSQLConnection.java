/*
 * Keeps one JDBC connection and runs SQL text on it. connection() must have returned true before
 * executeQuery or executeNonQuery is called, because both call con directly. Failures are printed
 * rather than thrown, so callers see false, a null result set, or nothing at all.
 */
package org.pridefen.apkinstaller;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

// Microsoft SQL Server access through the jTDS JDBC driver
public class ClsSQLConnection {

	public static String serverName = "";
	public static String dbName = "";
	public static String Uname = "";
	public static String Pwd = "";
	Connection con;

	public boolean connection(String server, String db, String user,
			String pwd) {
		try {
			if (con != null)
				con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			con = DriverManager.getConnection("jdbc:jtds:sqlserver://"
					+ server + "/" + db, user, pwd);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			con = null;
			return false;
		}
	}

	public ResultSet executeQuery(String sql) {
		try {
			return con.createStatement().executeQuery(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void executeNonQuery(String sql) {
		try {
			con.createStatement().executeUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
