/*
 * Takes a one-time snapshot of the last known location when it is constructed. It prefers the
 * network provider and falls back to GPS only when the network gave no fix. It also turns
 * coordinates into a one-line address with the platform Geocoder. Nothing listens for updates, so
 * the getters always report that snapshot, and they return 0 when there was no fix.
 */
package org.pridefen.apkinstaller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

// Reads the device's location from the GPS and network providers
public class GPSTracker {

	public boolean isGPSEnabled = false;
	public boolean isNetworkEnabled = false;
	Context mContext;
	Location location;

	public GPSTracker(Context context) {
		mContext = context;
		// Any exception, such as the SecurityException that getLastKnownLocation throws without a
		// location permission, is printed and leaves the flags and location as far as they had
		// been set.
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isNetworkEnabled) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (isGPSEnabled && location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return isGPSEnabled || isNetworkEnabled;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public String getCompleteAddressString(double latitude, double longitude) {
		String strAdd = "";
		try {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude,
					longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder();
				// Address lines run from 0 to getMaxAddressLineIndex() inclusive and are joined
				// with a comma and a space, so lines A and B give "A, B". An empty list or a
				// geocoder failure leaves the empty string.
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					if (i > 0)
						strReturnedAddress.append(", ");
					strReturnedAddress.append(returnedAddress.getAddressLine(i));
				}
				strAdd = strReturnedAddress.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strAdd;
	}
}
