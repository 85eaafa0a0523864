/*
 * Tracks the device position for ad requests. The constructor registers this object for updates
 * from the GPS and network providers, and each non-null update replaces the cached fix.
 * getLocationData reports that fix, or the GSM cell when no fix has arrived yet. It returns three
 * doubles, where the first tags their meaning: 1 means latitude and longitude, 2 means cell id and
 * area code, and -1 means neither is available. removeUpdates unregisters the listener.
 */
package com.l.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public class locationmanager implements LocationListener {
	
	private Context context = null;
	/**
	 * Passed to requestLocationUpdates, together with minDistance: updates are asked for at most
	 * every 2000 ms, and with a distance of 0 they come regardless of movement.
	 */
	private final long minTime = 2000L;
	private final float minDistance = 0.0F;
	private Location lastLocation = null;
	private LocationManager locationManager = null;
	private TelephonyManager telephonyManager = null;
	
	public locationmanager(Context context) {
		this.context = context;
		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Both system services are fetched first, so registration can run here and updates start
		// as soon as the object exists.
		requestLocationUpdates();
	}
	
	public double[] getLocationData() {
		double[] data = new double[3];
		// -1 marks no data; in that case elements 1 and 2 stay at 0.0.
		data[0] = -1d;
		if (lastLocation != null) {
			data[0] = 1d;
			data[1] = lastLocation.getLatitude();
			data[2] = lastLocation.getLongitude();
		} else {
			// This is reached only while no provider fix has arrived; without coarse-location
			// permission the result stays -1.
			if(util.checkPermission(context,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				
				CellLocation cell = telephonyManager.getCellLocation();
				// only a GSM cell has a cid and lac; a CDMA phone's cell gives no location here
				GsmCellLocation gsml = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
                int lac = 0;
                int cid = 0;
                if(gsml != null)
                {
                        cid= gsml.getCid();
                        lac = gsml.getLac();
                        
                        data[0] = 2d;
            			// Cell id and area code reuse the latitude and longitude slots as doubles,
            			// so a cid of 4321 becomes 4321.0; callers must read data[0] to know which
            			// meaning applies.
            			data[1] = cid;
            			data[2] = lac;
                }
			}
		}
		
		return data;
	}
	
	@Override
	public void onLocationChanged(Location location) {

		// Null updates are ignored, so the previous fix is kept.
		if (location != null) {
			lastLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void removeUpdates(){
		locationManager.removeUpdates(this);
	}
	
	public void requestLocationUpdates() {
		// getProviders(true) lists only providers that are enabled now; a provider enabled later
		// is not registered unless this method runs again.
		List<String> locationProviders = locationManager.getProviders(true);
		for (String provider : locationProviders) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)
					|| provider
							.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				util.Log(provider);
				locationManager.requestLocationUpdates(provider, minTime,
						minDistance, this);
			}
		}
	}

}
