/*
 * Stand-in for Microsoft SQL Server, which can't run here. It listens on
 * localhost, speaks the part of TDS 7.1 that jTDS 1.3.1 uses (LOGIN7 and SQL
 * batches; jTDS sends no PRELOGIN while its ssl setting is off) and runs each
 * statement on an in-memory H2 database of the same name, schema dbo. The few
 * T-SQL forms that the app sends and H2 lacks are turned into ones it takes.
 * main() starts it on port 1433 with the FTP stand-in and loads SQL files.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn {

	static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };
	static final Pattern USE = Pattern.compile("(?is)use\\s+\\[?(\\w+)\\]?");
	static final Pattern IF_NOT_EXISTS = Pattern
			.compile("(?is)if\\s+not\\s+exists\\s*\\((.*?)\\)\\s*(create\\s.*)");
	static final Pattern CONVERT_DATETIME = Pattern
			.compile("(?i)convert\\s*\\(\\s*datetime\\s*,\\s*'([^']*)'\\s*,\\s*103\\s*\\)");

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: SqlServerStandIn ftpHome ftpUser ftpPassword [file.sql ...]");
			System.exit(2);
		}
		FtpStandIn.start(21, args[0], args[1], args[2]);
		start(1433, Arrays.copyOfRange(args, 3, args.length));
		System.out.println("SQL Server stand-in on localhost:1433, FTP on localhost:21; Ctrl+C stops them");
		Thread.currentThread().join();
	}

	public static void start(int port, String... sqlFiles) throws Exception {
		for (String file : sqlFiles)
			runFile(file);
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					daemon(() -> serve(client));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static Connection open(String db) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db
				+ ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
		try (Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA IF NOT EXISTS dbo");
			st.execute("SET SCHEMA dbo");
		}
		return con;
	}

	// A SQL file: statements as in a batch, "USE name" picks the database
	static void runFile(String path) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		Connection con = null;
		for (String sql : split(text.replaceAll("(?m)^\\s*--.*$", ""))) {
			Matcher use = USE.matcher(sql);
			if (use.matches())
				con = open(use.group(1));
			else
				execute(con, sql, new Tokens());
		}
	}

	// Statements end at ';' or at a line break outside quotes and parentheses
	static List<String> split(String batch) {
		List<String> list = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		char quote = 0;
		for (char c : batch.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ';' || (c == '\n' && depth == 0)) {
				if (!sb.toString().trim().isEmpty())
					list.add(sb.toString().trim());
				sb.setLength(0);
				continue;
			}
			sb.append(c);
		}
		if (!sb.toString().trim().isEmpty())
			list.add(sb.toString().trim());
		return list;
	}

	static void serve(Socket socket) {
		Connection con = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int[] type = new int[1];
				byte[] msg = read(in, type);
				if (msg == null)
					break;
				Tokens reply = new Tokens();
				if (type[0] == 0x10) { // LOGIN7: the database name is at offset 68
					// Only the database name is taken from the login. The user name and password
					// are never checked, so any login succeeds, unlike SQL Server, which refuses
					// wrong credentials.
					int off = (msg[68] & 0xFF) | (msg[69] & 0xFF) << 8;
					int len = (msg[70] & 0xFF) | (msg[71] & 0xFF) << 8;
					con = open(new String(msg, off, len * 2, StandardCharsets.UTF_16LE));
					reply.loginAck();
				} else if (type[0] == 0x01) { // SQL batch
					List<String> batch = split(new String(msg, StandardCharsets.UTF_16LE));
					for (String sql : batch)
						execute(con, sql, reply);
					if (batch.isEmpty())
						reply.done(0, 0);
				} else {
					// Any other message type, such as an RPC request, gets an error here, while
					// SQL Server would run it.
					reply.error("Unsupported TDS message type " + type[0]);
					reply.done(2, 0);
				}
				reply.send(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	// Reads the packets of one message; null at the end of the stream
	static byte[] read(DataInputStream in, int[] type) throws IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		int status;
		do {
			type[0] = in.read();
			if (type[0] < 0)
				return null;
			status = in.readUnsignedByte();
			byte[] body = new byte[in.readUnsignedShort() - 8];
			in.readFully(new byte[4]);
			in.readFully(body);
			msg.write(body);
		} while ((status & 1) == 0);
		return msg.toByteArray();
	}

	static void execute(Connection con, String sql, Tokens reply) throws IOException {
		try {
			Matcher m = IF_NOT_EXISTS.matcher(sql);
			if (m.matches()) {
				boolean exists;
				try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(translate(m.group(1)))) {
					exists = rs.next();
				}
				if (exists)
					reply.done(0, 0);
				else
					execute(con, m.group(2), reply);
				return;
			}
			// Session options are acknowledged but not applied, unlike SQL Server, which changes
			// the session's settings.
			if (sql.regionMatches(true, 0, "set ", 0, 4)) { // session options
				reply.done(0, 0);
				return;
			}
			try (Statement st = con.createStatement()) {
				if (st.execute(translate(sql))) {
					try (ResultSet rs = st.getResultSet()) {
						reply.done(0x10, reply.rows(rs));
					}
				} else {
					reply.done(0x10, st.getUpdateCount());
				}
			}
		} catch (SQLException | java.text.ParseException e) {
			// Every failure goes out as error 50000 with severity 16 and H2's message text, where
			// SQL Server would send its own error number and text.
			reply.error(e.getMessage());
			reply.done(2, 0);
		}
	}

	// Turns the T-SQL forms that H2 lacks into ones it takes
	static String translate(String sql) throws java.text.ParseException {
		sql = sql.replaceAll("(?i)@@MAX_PRECISION", "38");
		sql = sql.replaceAll("(?i)@@IDENTITY", "SCOPE_IDENTITY()");
		sql = sql.replaceAll("(?i)dbo\\.sysobjects",
				"(SELECT TABLE_NAME AS name FROM INFORMATION_SCHEMA.TABLES) sysobjects");
		Matcher m = CONVERT_DATETIME.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			SimpleDateFormat app = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ssaa", Locale.ENGLISH);
			m.appendReplacement(sb, "TIMESTAMP '" + new Timestamp(app.parse(m.group(1).trim()).getTime()) + "'");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// A reply's TDS tokens, little-endian; every DONE but the last says more follows
	static class Tokens extends ByteArrayOutputStream {
		int lastDone = -1;

		void u16(int v) {
			write(v);
			write(v >> 8);
		}

		void u32(int v) {
			u16(v);
			u16(v >> 16);
		}

		void text(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
			write(b, 0, b.length);
		}

		void loginAck() {
			write(0xE3); // ENVCHANGE: the server's collation
			u16(8);
			write(7);
			write(5);
			write(COLLATION, 0, 5);
			write(0);
			String name = "SQL Server stand-in";
			write(0xAD); // LOGINACK, TDS 7.1
			u16(10 + name.length() * 2);
			write(1);
			write(new byte[] { 7, 1, 0, 0 }, 0, 4);
			write(name.length());
			text(name);
			write(new byte[] { 8, 0, 0, 0 }, 0, 4);
			done(0, 0);
		}

		// Columns go out as nvarchar, with their values as text
		int rows(ResultSet rs) throws SQLException {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			write(0x81); // COLMETADATA
			u16(n);
			for (int i = 1; i <= n; i++) {
				u16(0);
				u16(1);
				write(0xE7);
				u16(8000);
				write(COLLATION, 0, 5);
				write(md.getColumnLabel(i).length());
				text(md.getColumnLabel(i));
			}
			int count = 0;
			while (rs.next()) {
				write(0xD1); // ROW
				for (int i = 1; i <= n; i++) {
					String v = rs.getString(i);
					if (v == null) {
						u16(0xFFFF);
					} else {
						u16(v.length() * 2);
						text(v);
					}
				}
				count++;
			}
			return count;
		}

		void error(String message) {
			String server = "stand-in";
			write(0xAA); // ERROR
			u16(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2);
			u32(50000);
			write(1);
			write(16);
			u16(message.length());
			text(message);
			write(server.length());
			text(server);
			write(0);
			u16(1);
		}

		void done(int status, int count) {
			if (lastDone >= 0)
				buf[lastDone] |= 1;
			lastDone = size() + 1;
			write(0xFD);
			u16(status);
			u16(0);
			u32(count);
		}

		// Packets of at most 4096 bytes, the last with its end-of-message bit
		void send(OutputStream out) throws IOException {
			byte[] data = toByteArray();
			int pos = 0, id = 1;
			do {
				int len = Math.min(4088, data.length - pos);
				boolean last = pos + len == data.length;
				out.write(new byte[] { 4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0,
						(byte) id++, 0 });
				out.write(data, pos, len);
				pos += len;
			} while (pos < data.length);
			out.flush();
		}
	}
}
