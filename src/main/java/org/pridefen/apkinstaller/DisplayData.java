/*
 * Shows the newest APK of the selected project and its release history, and lets the user download
 * and install that APK over FTP. The page is filled from the shared ClsDeclaration.listViewDet
 * list, whose first entry is treated as the latest build. A refresh task rebuilds that list from
 * the SQL server, including this device's download counts, and then redraws the page. A download
 * first asks for confirmation and records the device location. A background task then looks up FTP
 * settings in SQL, fetches the file into ClsDeclaration.projectDirectory, adds or updates this
 * device's download record, and offers to open the installer.
 */
package org.pridefen.apkinstaller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DisplayData extends Activity{
	
	TextView txtApkNm, txtDescription, txtVersion, txtSize, txtDateTime, txtdet, txtCntApk, txtProjNm; 
	ImageView dwnApk;
	ListView listviewd;
	Button close, refresh;
	ClsFunction clsFn;
	ClsSQLConnection clsSql;
	/**
	 * Maps APK name to this device's download count; rebuilt on every refresh and read only inside
	 * that refresh.
	 */
	HashMap<String, String> hmApkDetail;
	/**
	 * One spinner dialog shared by the download and refresh tasks; each task shows it before its
	 * background work and dismisses it afterwards.
	 */
	ProgressDialog pdialog;
	/**
	 * Name of the latest APK, set by onloadData; the dialogs, the download path and the download
	 * record all use it, so it must be loaded before any download starts.
	 */
	String apkname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_data);
		clsFn = new ClsFunction();
		clsSql = new ClsSQLConnection();
		pdialog = new ProgressDialog(this);
		
		//---------------------------------------------- ActionBar ----------------------------------------------
				
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.custom_actionbar);
		
		View view = getActionBar().getCustomView();
		txtProjNm = (TextView) view .findViewById(R.id.txtProjName);
		
		ImageView imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
		ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
		
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});
		imgDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownloadClick();
			}
		});

		txtApkNm = (TextView) findViewById(R.id.txtAPKNm);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtVersion = (TextView) findViewById(R.id.txtVeresion);
		txtSize = (TextView) findViewById(R.id.txtSize);
		txtDateTime = (TextView) findViewById(R.id.txtUplDet);
		listviewd = (ListView) findViewById(R.id.listviewd);
		txtdet = (TextView) findViewById(R.id.txtdet);
		txtCntApk = (TextView) findViewById(R.id.txtCntApk);
		txtProjNm = (TextView) findViewById(R.id.txtProjName);
		
		// Close finishes this screen and then opens MainActivity again.
		close = (Button) findViewById(R.id.close);
		refresh = (Button) findViewById(R.id.refresh);
		dwnApk = (ImageView) findViewById(R.id.dwnApk);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(DisplayData.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});
		
		
		
		dwnApk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDownloadClick();
			}
		});
		
		// Fills the page from whatever list is already stored, so ClsDeclaration.listViewDet must
		// hold at least one entry before this activity starts.
		onloadData();
	}

	
	private void onloadData() {
		
		txtProjNm.setText(ClsDeclaration.selProjName);
		
		// Index 0 is the latest APK because refresh reads rows ordered by code in descending
		// order; an empty list throws here.
		apkname = ClsDeclaration.listViewDet.get(0).getApkName();
		if(apkname == null)
			apkname = "";
		txtApkNm.setText(apkname);
		String desc = ClsDeclaration.listViewDet.get(0).getDescription();
			if(desc == null)
				desc = "";
	    	txtDescription.setText("Description: "+desc);
	    	String version = ClsDeclaration.listViewDet.get(0).getVersion();
	    		if(version == null)
	    			version = "";
	    	txtVersion.setText("Version: " + version);
	    	String size = ClsDeclaration.listViewDet.get(0).getSize();
	    		if(size == null)
	    			size = "";
	    	txtSize.setText("Size: " + size);
	    	String datetime = ClsDeclaration.listViewDet.get(0).getDatetime();
		    	if(datetime == null)
		    		datetime = "";
	    	txtDateTime.setText("Uploaded Date-Time: " + datetime);
	    	
	    	txtdet.setText("Latest '"+ ClsDeclaration.selProjName + "' APK Details.");
	    	
	    	String cnt = ClsDeclaration.listViewDet.get(0).getCount();
		    	// A count of "" or "0" hides the downloads label, but its text is still set so it
		    	// is current when shown later.
		    	if(cnt.equals("") | cnt.equals("0"))
		    		txtCntApk.setVisibility(View.INVISIBLE);
		    	else
		    		txtCntApk.setVisibility(View.VISIBLE);
	    	txtCntApk.setText("Number of Downloads: "+ cnt);
	    	
	    	// The adapter gets the whole list, latest entry included, so the history repeats the
	    	// header item.
	    	CustomAdapter ca = new CustomAdapter(ClsDeclaration.listViewDet, this);
			listviewd.setAdapter(ca);
			
	}
	
	// Tells whether dirPath + fileName resolves to a file inside dirPath
	private static boolean isInsideDirectory(String dirPath, String fileName) throws IOException {
		// Both paths are made canonical so that ".." parts and links are resolved before
		// comparing. For example, dirPath "/x/apk/" with fileName "../a.apk" gives target
		// "/x/a.apk", which fails the prefix test.
		String base = new File(dirPath).getCanonicalPath();
		// Joins the parts with no separator, exactly as the download builds its save path, so
		// dirPath is expected to end with a separator.
		String target = new File(dirPath + fileName).getCanonicalPath();
		// The trailing separator stops a sibling such as "/x/apkold/a.apk" from passing as inside
		// "/x/apk". An empty fileName gives target "/x/apk", which lacks the separator and so
		// returns false.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return target.startsWith(base);
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlText(Object value) {
		// For example, O'Brien becomes O''Brien. A null value becomes the text "null" because of
		// String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	
	private void onRefreshClick(){
        // Both buttons and both action bar icons share these two handlers, so the connectivity
        // check applies to each of them.
        boolean isConnected = clsFn.hasInternetConnection(DisplayData.this);
        if (isConnected) {
        	new onRefresh().execute("");
        } else {
            Toast.makeText(DisplayData.this, "Please Connect to Internet.", Toast.LENGTH_SHORT).show();
        }		
	}
	
	private void onDownloadClick(){
        boolean isConnected = clsFn.hasInternetConnection(DisplayData.this);
        if (isConnected) {
        	customAlertDialogForDownload();
        } else {
            Toast.makeText(DisplayData.this, "Please Connect to Internet.", Toast.LENGTH_SHORT).show();
        }		
	}
	
	//LatLong
	private void getLatLong()
	{
		GPSTracker gps = new GPSTracker(DisplayData.this);
        // check if GPS enabled
        if(gps.canGetLocation()){
               
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            
            // A coordinate of exactly 0 is treated as no fix and stored as "Not Available".
            if(latitude == 0)
            	ClsDeclaration.mLatitude = "Not Available";
            else
            	ClsDeclaration.mLatitude = String.valueOf(latitude);
            
            if(longitude == 0)
            	ClsDeclaration.mLongitude = "Not Available";
            else
            	ClsDeclaration.mLongitude = String.valueOf(longitude);
            
            // The address is looked up only when both coordinates are non-zero; otherwise it is
            // also marked "Not Available".
            if(latitude == 0 || longitude == 0)
            	ClsDeclaration.mAddress = "Not Available";
            else
            ClsDeclaration.mAddress = gps.getCompleteAddressString(latitude, longitude);
   
        }
	}
	
//	Download APK file
	public boolean downloadSingleFile(FTPClient ftpClient,
	        String remoteFilePath, String savePath) throws IOException {
	    // Opening the FileOutputStream creates the file at savePath, or empties it if it exists,
	    // before the transfer starts.
	    File downloadFile = new File(savePath);
	    OutputStream outputStream = new BufferedOutputStream(
	            new FileOutputStream(downloadFile));
	    try {
	    	// Binary mode copies the APK byte for byte, without the line-ending conversion of
	    	// ASCII mode.
	    	ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	        // Returns false when the server refuses the transfer; network failures are thrown as
	        // IOException to the caller.
	        return ftpClient.retrieveFile(remoteFilePath, outputStream);
	    } catch (IOException ex) {
	        throw ex;
	    } finally {
	        if (outputStream != null ) {
	            outputStream.close();
	        }            
	    }
	}
	
//	Download Record insert
	@SuppressLint("SimpleDateFormat")
	private void insertRecord(){
		try {
			// Loads the settings into the ClsSQLConnection statics, which the connection on the
			// next line reads.
			clsFn.readSQLSettingFile(DisplayData.this);
			boolean conOpen = clsSql.connection(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd);
			
			Date now = new Date();
	        // Day, short month name and year, then a 12-hour time with an AM/PM marker; the same
	        // text is written for both insert and update.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
	        String dateC = sdf.format(now);
			
			if(conOpen)
			{
			    ResultSet rs = clsSql.executeQuery("select * from " + ClsDeclaration.ProjName + "_DownloadDetails where device_id = '" + sqlText(ClsDeclaration.deviceId) + "' and APKName = '"+ sqlText(apkname) +"'");
			    // After next(), getRow() is 0 when the query returned no row, so this device has
			    // never downloaded this APK before.
			    rs.next();
				if(rs.getRow() == 0)
				{
					// The first download of an APK on a device stores count 1 with the location
					// captured just before the download.
					String Query = "insert into "+ ClsDeclaration.ProjName +"_DownloadDetails(Device_id, Project_name, Project_code, Download_dateTime,APKName,count,latitude,longitude,Address)" +
										          " values ('"+ sqlText(ClsDeclaration.deviceId) + "', '" + sqlText(ClsDeclaration.selProjName) + "', '" + sqlText(ClsDeclaration.selProjCode) + "', '" + 
									              dateC + "', '" + sqlText(apkname) +"', 1, '" + 
										          sqlText(ClsDeclaration.mLatitude) + "', '" + sqlText(ClsDeclaration.mLongitude) + "', '" + 
										          sqlText(ClsDeclaration.mAddress) + "')";
					clsSql.executeNonQuery(Query);
				}else
				{
					// Later downloads add one to the stored count and replace the time and
					// location with the new values.
					int count = rs.getInt("count");
					count = count + 1;
					
					String Query = "update " + ClsDeclaration.ProjName + "_DownloadDetails set Download_dateTime = '"+ dateC +"', count = '"+ count + "', latitude = '"+ sqlText(ClsDeclaration.mLatitude) + "' , Longitude = '"+ sqlText(ClsDeclaration.mLongitude) + "' , address = '"+ sqlText(ClsDeclaration.mAddress) + "' where device_id = '"+ sqlText(ClsDeclaration.deviceId) + "' and APKName = '"+ sqlText(apkname) +"'";
					clsSql.executeQuery(Query);
				}
	    	}
		} catch (Exception e) {
			// Errors are only logged; the download is still reported as done, because the return
			// value is not affected.
			e.printStackTrace();
		}
	}
	
	//Alert Dialog - Complete
	private void customAlertDialog(){
		final Dialog dialog = new Dialog(DisplayData.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		TextView txtDnComp = (TextView) dialog.findViewById(R.id.txtdncomp);
		txtDnComp.setText(apkname + " File Downloaded Successfully");
		
		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				
				// ACTION_VIEW with the APK MIME type on the downloaded local file passes it to the
				// system package installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(ClsDeclaration.projectDirectory+apkname)), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	//Alert Dialog - Confirm Download
		private void customAlertDialogForDownload(){
			final Dialog dialog = new Dialog(DisplayData.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_download);

			TextView txtDnComp = (TextView) dialog.findViewById(R.id.txtdncomp);
			txtDnComp.setText("Are you sure you want to Download " + apkname + " ?");
			
			Button btnDownload = (Button) dialog.findViewById(R.id.btndownload);
			
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The location is read before the task starts, because insertRecord writes
					// ClsDeclaration.mLatitude, mLongitude and mAddress into the download record.
					getLatLong();
					new onDownload().execute("");
				}
			});
			
			Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	
	class onDownload extends AsyncTask<String, String, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.setMessage("Downloading File...");
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The spinner cannot be dismissed by the user, so it stays up until onPostExecute.
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {		
			super.onPostExecute(result);
			pdialog.dismiss();
			
			// True only when the settings were read, the file was retrieved, and no exception
			// occurred along the way.
			if (result) {
				customAlertDialog(); //Complete
			}
			else
			{
				Toast.makeText(DisplayData.this, "Connection Failed", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isConnect = false;
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			try {
				isConnect = clsFn.readSQLSettingFile(DisplayData.this);
				
				if (isConnect)
				{
					// Checked before any network work, so an APK name that resolves outside the
					// project folder stops the download with no server contact.
					if (!isInsideDirectory(ClsDeclaration.projectDirectory, apkname))
						return false;
					
					String Query = "select * from [DBSetting] where prjCode ='"+ sqlText(ClsDeclaration.selProjCode)+"'";
					
					// The FTP settings come from the DBSetting table on the server set in
					// ClsDeclaration, not from the project database that insertRecord uses.
					clsSql.connection(ClsDeclaration.mServer,ClsDeclaration.mdb,ClsDeclaration.mUser,ClsDeclaration.mPwd);
				
					ResultSet rs = clsSql.executeQuery(Query);
				
					// Only the first matching DBSetting row is used; if there is none, the
					// getString calls throw and the task returns false.
					rs.next();
					ClsDeclaration.FTPAPKServer = rs.getString("FTPApk");
					ClsDeclaration.FTPAPKUName = rs.getString("FTPApkUname");
					ClsDeclaration.FTPAPKPwd = rs.getString("FTPApkPwd");
					ClsDeclaration.FTPAPKLink = rs.getString("ApkLink");
				
					FTPClient client = new FTPClient();
					client.connect(InetAddress.getByName(ClsDeclaration.FTPAPKServer));
					client.login(ClsDeclaration.FTPAPKUName, ClsDeclaration.FTPAPKPwd);
					// Passive mode makes the client open the data connection, which works behind
					// the NAT of most mobile networks.
					client.enterLocalPassiveMode();
				
				    String destDirPath = ClsDeclaration.projectDirectory;	
				    // ApkLink is used as a prefix that is joined directly to the APK name, so it
				    // is expected to end with a path separator.
				    String sourceDirPath = ClsDeclaration.FTPAPKLink + apkname;    

					isConnect = downloadSingleFile(client, sourceDirPath, destDirPath + apkname);	
				
					// The download is recorded in the database only when the file arrived.
					if (isConnect)
						insertRecord();                                                                                              
				
					client.logout();
					client.disconnect();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including the SQL lookup or the FTP login, reports "Connection
				// Failed" to the user.
				isConnect = false;
			}
			return isConnect;
		}
	}
	class onRefresh extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.setMessage("Refreshing list...");
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
					
			// Redraws even when the refresh failed; in that case the previously stored list is
			// shown again.
			onloadData();
			
			pdialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				
				clsFn.readSQLSettingFile(DisplayData.this);
				
				boolean conOpen = clsSql.connection(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);	

				if(conOpen){
					
					// Filled separately and swapped in only at the end, so the shared list is
					// never left half built.
					ArrayList<ListViewDataDetails> listViewDet = new ArrayList<ListViewDataDetails>();
					
			    	// The first query loads this device's download counts for the project into
			    	// hmApkDetail, so that each history row can show its own count.
			    	ResultSet rs = clsSql.executeQuery("select * from " + ClsDeclaration.ProjName + "_DownloadDetails where Project_Code = '"+sqlText(ClsDeclaration.selProjCode)+"'"+
			    										   	" and device_id = '"+sqlText(ClsDeclaration.deviceId)+"'");

					hmApkDetail = new HashMap<String, String>();
					while(rs.next())
					{
						String apknm = rs.getString("APKName");
						String cnt = rs.getString("count");
						hmApkDetail.put(apknm, cnt);
					}
					int index = -1;
	    			// Descending code order puts the newest upload first, which onloadData then
	    			// shows as the latest APK.
	    			rs = clsSql.executeQuery("select * from Project_Data where Proj_Code = '"+sqlText(ClsDeclaration.selProjCode)+"' order by code desc");
	    			while(rs.next())
	                {
	    				// Overwritten on every row, so the project name shown afterwards comes
	    				// from the last row read.
	    				ClsDeclaration.selProjName = rs.getString("proj_name");
	    				ListViewDataDetails lv = new ListViewDataDetails();
	    				
	    				String apkName = rs.getString("APKName");
		    			lv.setApkName(apkName);
		    			lv.setDescription(rs.getString("Description"));
		    			lv.setVersion(rs.getString("Version"));
		    			// " MB" is appended to the stored size, and the date and time below are
		    			// joined with two spaces.
		    			lv.setSize(rs.getString("Size") + " MB");
		    			
		    			String date = rs.getString("UploadDate");
		    			String time = rs.getString("UploadTime");

		    			lv.setDatetime(date + "  " + time);
		    			
		    			if(hmApkDetail.size()>0){
		    				// APKs with no download record for this device get count "0"; the
		    				// empty-map branch gives the same result.
		    				String valCnt = hmApkDetail.get(apkName);
		    				
		    				if(valCnt == null)
		    					valCnt = "0";
		    				
		    				lv.setCount(valCnt);
		    			}else{
		    				lv.setCount("0");
		    			}
		    			
		                index++;                
		                // index always equals the current size of the list, so this add appends to
		                // the end.
		                listViewDet.add(index, lv);
	                } 					
	    			// An empty result leaves the old list in place, which keeps the get(0) calls
	    			// in onloadData from failing.
	    			if (index >= 0)
	    				ClsDeclaration.listViewDet = listViewDet;
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
