/*
 * Starts a real FTP server, Apache FtpServer, on localhost with one user and
 * its home folder, for the app's APK downloads.
 */
package stubs;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpStandIn {

	public static void start(int port, String home, String user, String password) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home);
		factory.getUserManager().save(account);
		factory.createServer().start();
	}
}
