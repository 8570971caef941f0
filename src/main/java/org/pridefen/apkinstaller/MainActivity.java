/*
 * Runs the project-code login screen: it suggests previously entered codes from a local file,
 * checks connectivity and optionally GPS, then starts a background task that connects to the SQL
 * server. The task registers the device in a per-project table if the settings ini has no Deviceid
 * yet, and loads the project's APK rows together with this device's download counts into
 * ClsDeclaration.listViewDet. On success it finishes and opens DisplayData. The click handler and
 * the task share projectCode, and the task and the registration methods share static
 * ClsDeclaration fields, so registration must finish before the download query reads deviceId.
 */
package org.pridefen.apkinstaller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class MainActivity extends Activity {

	MultiAutoCompleteTextView edProjCode;
	Button btnProceed;
	/**
	 * Set by onProceedClick before the task starts, and read by doInBackground on the worker
	 * thread.
	 */
	String projectCode;
	ClsFunction clsFn;
	TextView txtDevId;
	ClsSQLConnection clsSql;
	String EncryptString = "6";
	HashMap<String, String> hmApkDetail;
	ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		clsFn = new ClsFunction();
		clsSql = new ClsSQLConnection();
		
		pdialog = new ProgressDialog(this);
		txtDevId = (TextView) findViewById(R.id.txtDevId);
		btnProceed = (Button) findViewById(R.id.btnProceed);
		edProjCode = (MultiAutoCompleteTextView) findViewById(R.id.edProjCode);

		String[] arrProjectCode = readCodeFromFile();
		if (arrProjectCode != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, arrProjectCode);
			edProjCode.setAdapter(adapter);
		}

		// Both bounds are 0 and the text is returned unchanged, so the whole field is one token:
		// suggestions filter on everything typed, and a picked code replaces the entire text with
		// no separator added.
		edProjCode.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

			public CharSequence terminateToken(CharSequence text) {

				return String.valueOf(text);
			}

			public int findTokenStart(CharSequence text, int cursor) {

				return 0;
			}

			public int findTokenEnd(CharSequence text, int cursor) {

				return 0;
			}
		});

		// permitAll lets disk and network work on the main thread, such as the ini reads here, run
		// without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		File settingIni = new File(ClsDeclaration.settingIni);
		// If the ini is missing, the label keeps its layout visibility. An id of "007" is shown
		// after the existing label text.
		if (settingIni.exists()) {
			String value = clsFn.ReadFromIni("Deviceid",
					ClsDeclaration.settingIni);
			if (value == null)
				value = "";
			if (!(value.equals(""))) {
				txtDevId.setText(txtDevId.getText() + " " + value);
				txtDevId.setVisibility(View.VISIBLE);
			} else {
				txtDevId.setVisibility(View.INVISIBLE);
			}
		}

		edProjCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				edProjCode.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onProceedClick();
			}
		});

	}

	/**
	 * Input flows through three gates in order: non-empty code, internet, then GPS (only when
	 * mBlnGPSCheckONStart). If GPS and network location are both off, pressing OK on the dialog
	 * closes the activity.
	 */
	private void onProceedClick() {
		projectCode = edProjCode.getText().toString().trim();

		if (projectCode.length() == 0) {
			edProjCode.setError("Enter Project Code");
		} else {
			boolean isConnected = clsFn.hasInternetConnection(this);
			if (isConnected) {
				if (ClsDeclaration.mBlnGPSCheckONStart) {
					GPSTracker gps = new GPSTracker(MainActivity.this);
					if (!gps.isGPSEnabled && !gps.isNetworkEnabled) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								MainActivity.this);
						alert.setTitle("Capi Installer");
						alert.setMessage("Please Enable GPS Location");
						alert.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						alert.show();

					} else {
						getLatLong();
						new onclickProceed().execute("");
					}
				} else {
					getLatLong();
					new onclickProceed().execute("");
				}

			} else {
				edProjCode.setError("Please Connect to Internet");
			}
		}
	}

	/**
	 * Zero is treated as no fix, so a coordinate of 0 is stored as "Not Available". If no location
	 * can be obtained, the static fields keep whatever earlier values they held.
	 */
	private void getLatLong() {
		GPSTracker gps = new GPSTracker(this);

		// only when a location can be obtained
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			if (latitude == 0) {
				ClsDeclaration.mLatitude = "Not Available";
			} else {
				ClsDeclaration.mLatitude = latitude + "";
			}
			if (longitude == 0) {
				ClsDeclaration.mLongitude = "Not Available";
			} else {
				ClsDeclaration.mLongitude = longitude + "";
			}

			if (latitude == 0 || longitude == 0) {
				ClsDeclaration.mAddress = "Not Available";
			} else {
				ClsDeclaration.mAddress = gps.getCompleteAddressString(
						latitude, longitude);
			}
		}

	}

	/**
	 * The project directory is created before registration runs.
	 */
	private void onProceedRegistrationProcess() {
		createFiles();
		registrationProcess();
	}

	private void createFiles() {
		File prjFld = new File(ClsDeclaration.projectDirectory);
		if (!prjFld.exists()) {
			prjFld.mkdir();
		}
	}

	/**
	 * Registration happens only when the ini is absent or has no Deviceid key; an empty value does
	 * not trigger it. The final read loads the id into ClsDeclaration.deviceId either way.
	 */
	private void registrationProcess() {
		try {
			File settingIni = new File(ClsDeclaration.settingIni);
			if (settingIni.exists()) {
				String value = clsFn.ReadFromIni("Deviceid",
						ClsDeclaration.settingIni);
				if (value == null) {

					registerDevice();
				}
			} else {
				registerDevice();
			}

			String value = clsFn.ReadFromIni("Deviceid",
					ClsDeclaration.settingIni);
			ClsDeclaration.deviceId = value;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("DefaultLocale")
	private void registerDevice() {
		CreateTable();

		int devId = getRegisteredDeviceId();
		// The id is zero-padded to three digits, so 7 becomes "007" and 1234 stays "1234".
		String mdevid = String.format("%03d", devId);
		ClsDeclaration.deviceId = mdevid;
		Properties prop = new Properties();
		prop.put("Deviceid", mdevid);

		clsFn.writeToIniFile(prop, ClsDeclaration.settingIni);
	}

	private void CreateTable() {
		// The "if not exists" guards make both statements no-ops on later runs. Table names are
		// prefixed with ClsDeclaration.ProjName.
		String Query = "if not exists (select * from dbo.sysobjects  where name = '"
				+ ClsDeclaration.ProjName
				+ "_RegLap') create table "
				+ "dbo.["
				+ ClsDeclaration.ProjName
				+ "_RegLap] ( [Device_Id] int primary key identity, [Device_Name] nvarchar(50), Device_No nvarchar (50), RegDate datetime,Latitude nvarchar(50),Longitude nvarchar(50),RegAddress nvarchar(1000),OwnerName varchar(50),OwnerNo nvarchar(50),Product varchar(50),Model varchar(50),IMEINo varchar(200),AndroidVersion varchar(100) )";
		clsSql.executeNonQuery(Query);
		Query = "if not exists (select * from dbo.sysobjects  where name = '"
				+ ClsDeclaration.ProjName
				+ "_DownloadDetails') create table "
				+ "dbo.["
				+ ClsDeclaration.ProjName
				+ "_DownloadDetails] ([srNo] int primary key identity, [Device_Id] nvarchar(10), [Project_Name] nvarchar(50), [Project_Code] nvarchar (50), [Download_dateTime] nvarchar(100), [APKname] nvarchar(200), [count] int, Latitude nvarchar(50),Longitude nvarchar(50),Address nvarchar(1000))";
		clsSql.executeNonQuery(Query);
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s. A null input stays null, and string concatenation then
		// writes the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}

	// Looks up this device's registered id, registering the device first if needed
	@SuppressLint("SimpleDateFormat")
	public int getRegisteredDeviceId() {
		// Returns 0 if any step throws, including when the insert or identity query fails.
		int devid = 0;
		try {
			String DevId = Settings.Secure.getString(this.getBaseContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String query = "select Device_Id as Id from dbo."
					+ ClsDeclaration.ProjName + "_RegLap"
					+ " where  Device_No='"
					+ escapeSql(DevId) + "'";

			ResultSet rs = clsSql.executeQuery(query);

			// getRow() is 0 when next() found no row, meaning this ANDROID_ID is not registered
			// yet.
			rs.next();
			if (rs.getRow() == 0) {

				Date cal = Calendar.getInstance().getTime();
				String timePattern = "dd/MMM/yyyy hh:mm:ssaa ";
				java.text.SimpleDateFormat SDF = new java.text.SimpleDateFormat(
						timePattern);
				String now = SDF.format(cal);

				String devicename = android.os.Build.DEVICE;
				// OwnerName is never filled and is inserted as an empty string.
				String OwnerName = "";
				String OwnerNo = "";

				TelephonyManager TPM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (TPM != null) {
					OwnerNo = TPM.getLine1Number();
				}
				String Product = android.os.Build.PRODUCT;
				String Model = android.os.Build.MODEL;
				String androidOS = android.os.Build.VERSION.RELEASE;
				String mIMEINo = null;
				try {
					mIMEINo = TPM.getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				if (mIMEINo == null) {
					mIMEINo = "";
				}

				String InstQry = "Insert into "
						+ ClsDeclaration.ProjName
						+ "_RegLap(device_Name ,Device_No,RegDate,Latitude,Longitude,RegAddress,OwnerName,OwnerNo,Product,Model,IMEINo,AndroidVersion)"
						+ "values ('" + escapeSql(devicename) + "','" + escapeSql(DevId)
						+ "' , convert(datetime,'" + escapeSql(now) + "',103),'"+ escapeSql(ClsDeclaration.mLatitude) +"','"+ escapeSql(ClsDeclaration.mLongitude) +"','"+ escapeSql(ClsDeclaration.mAddress) +"','" + escapeSql(OwnerName) + "','" + escapeSql(OwnerNo) + "','"
						+ escapeSql(Product) + "','" + escapeSql(Model) + "','" + escapeSql(mIMEINo) + "','"
						+ escapeSql(androidOS) + "')";
				clsSql.executeNonQuery(InstQry);
				// @@IDENTITY returns the Device_Id just generated on this connection. The result
				// is aliased Id, so the getInt below reads the same column on both paths.
				query = "SELECT @@IDENTITY as Id";

				rs = clsSql.executeQuery(query);
				rs.next();

			}

			devid = rs.getInt("Id");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return devid;
	}

	private void writeCodeinFile(String projectCode) {
		// Matching is exact and case-sensitive; a new code is appended as "code;" on the same
		// line.
		String[] arrProjCode = readCodeFromFile();
		boolean isCodePresent = false;
		if (arrProjCode != null) {
			if (Arrays.asList(arrProjCode).indexOf(projectCode) > -1) {
				isCodePresent = true;
			}
		}
		if (!isCodePresent) {

			try {

				FileOutputStream fis = new FileOutputStream(new File(
						ClsDeclaration.projectCodeFile), true);
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(fis));
				bw.write(projectCode + ";");
				bw.close();
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns null when the file is missing. Only the last line's split survives, which is enough
	 * because writeCodeinFile never writes line breaks. For example, "A1;B2;" gives ["A1", "B2"],
	 * because split drops the trailing empty string.
	 */
	private String[] readCodeFromFile() {
		String readLine;
		String[] arrCode = null;
		try {

			FileInputStream fis = new FileInputStream(new File(
					ClsDeclaration.projectCodeFile));

			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			while ((readLine = br.readLine()) != null) {

				arrCode = readLine.split(";");
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arrCode;
	}

	/**
	 * It runs on a worker thread between a non-cancelable spinner and onPostExecute, which chooses
	 * the next screen.
	 */
	class onclickProceed extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.setMessage("Loading.. Please Wait..");
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
		}
		

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// result is true only when Project_Data returned at least one row. A failed
			// connection, an exception or an unknown code all land in the else branch with the
			// same message.
			if (result) {
				// finish() only schedules teardown, so starting DisplayData and dismissing the
				// dialog afterward still run.
				finish();
				Intent intent = new Intent(MainActivity.this,
						DisplayData.class);
				startActivity(intent);
				pdialog.dismiss();
			} else {
				pdialog.dismiss();
				edProjCode.setError("Project Code does not exists");

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isCon = false;
			// The code is saved for suggestions before the server is contacted, even if the
			// project turns out not to exist.
			writeCodeinFile(projectCode);
			try {

				// This loads the static server, database and credential fields that the connection
				// call reads, so it must come first.
				clsFn.readSQLSettingFile(MainActivity.this);
				boolean conOpen = clsSql.connection(
						ClsSQLConnection.serverName, ClsSQLConnection.dbName,
						ClsSQLConnection.Uname, ClsSQLConnection.Pwd);

				if (conOpen) {

					// Registration runs before the queries below because the download query
					// filters on ClsDeclaration.deviceId.
					onProceedRegistrationProcess();

					ClsDeclaration.listViewDet = new ArrayList<>();
					ResultSet rs = clsSql.executeQuery("select * from "
							+ ClsDeclaration.ProjName
							+ "_DownloadDetails"
							+ " where Project_Code = '" + escapeSql(projectCode)
							+ "' and device_id = '" + escapeSql(ClsDeclaration.deviceId)
							+ "'");

					// Maps APK name to this device's download count for the project. A repeated
					// APK name keeps the last row's count.
					hmApkDetail = new HashMap<String, String>();
					while (rs.next()) {
						String apknm = rs.getString("APKName");
						String cnt = rs.getString("count");

						hmApkDetail.put(apknm, cnt);
					}
					rs = clsSql.executeQuery("select * from Project_Data"
							+ " where Proj_Code = '" + escapeSql(projectCode)
							+ "' order by code desc");
					int index = -1;
					ClsDeclaration.selProjCode = projectCode;
					while (rs.next()) {
						// This is overwritten on every row, so the name from the last row read
						// remains.
						ClsDeclaration.selProjName = rs.getString("proj_name");
						ListViewDataDetails lv = new ListViewDataDetails();
						isCon = true;
						String apkName = rs.getString("APKName");
						lv.setApkName(apkName);
						lv.setDescription(rs.getString("Description"));
						lv.setVersion(rs.getString("Version"));
						lv.setSize(rs.getString("Size") + " MB");
						String date = rs.getString("UploadDate");
						String time = rs.getString("UploadTime");
						lv.setDatetime(date + "  " + time);
						// APKs with no download row get "0". For example, with counts {a.apk=3},
						// b.apk shows 0.
						if (hmApkDetail.size() > 0) {
							String valCnt = hmApkDetail.get(apkName);
							if (valCnt == null) {
								valCnt = "0";
							}
							lv.setCount(valCnt);
						} else {
							lv.setCount("0");
						}

						// index counts up from 0 in step with the list size, so each row is
						// appended in server order, newest code first.
						index++;
						ClsDeclaration.listViewDet.add(index, lv);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return isCon;
		}

	}

}
