package com.quavalio.powerapp.offlinepush;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Used as a plain object through LocationTracker. onBind returns null, so nothing binds to it.
 */
@SuppressLint("NewApi")
class LocationService extends Service implements LocationTracker {

	Context context;
	LocationManager locationManager;
	LocationStatus status;
	Location lastLocation;
	private ShopNotifier notifier;

	private LocationListener locationListener = new LocationUpdateListener(this);

	private boolean isSameString(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}		

	/**
	 * Distance in meters on the WGS-84 ellipsoid between two points given in degrees. It is a
	 * single pass of Vincenty's inverse formula with lambda taken as the longitude difference. For
	 * example, two equator points one degree apart give b × 0.017453 ≈ 110,946 m.
	 */
	public double vincentyDistance(double lat1, double lng1, double lat2, double lng2) {

		/** WGS-84 geodetic constants */
		final double a = 6378137;            // WGS-84 semi-major axis
		final double f = 0.0033528107;       // WGS-84 flattening
		final double a_f = (f + f*f)/2.0d;
		final double c_f = f*f/2.0d;
		final double d_f = f*f/8.0d;
		final double e_f = f*f/16d;

		final double b = a * (1-f);          // b = a*(1-f)

		final double a2 = a*a;
		final double b2 = b*b;

		final double L = (lng2 * Math.PI / 180) - (lng1*Math.PI/180);	  // 두 점 사이의 경도 차
		final double U1 = Math.atan((1-f)*Math.tan(lat1*Math.PI/180));	 // Reduced latitude(위도를 축소한 보조 위도)
		final double U2 = Math.atan((1-f)*Math.tan(lat2*Math.PI/180));
		final double sinU1 = Math.sin(U1);
		final double cosU1 = Math.cos(U1);
		final double sinU2 = Math.sin(U2);
		final double cosU2 = Math.cos(U2);

		final double sinLambda = Math.sin(L);
		final double cosLambda = Math.cos(L);

		//sin^2(σ)
		double sinSqSigma = cosU2*sinLambda*cosU2*sinLambda + (cosU1*sinU2-sinU1*cosU2*cosLambda)*(cosU1*sinU2-sinU1*cosU2*cosLambda);
		double sinSigma = Math.sqrt(sinSqSigma);
		double cosSigma = (sinU1*sinU2 + cosU1*cosU2*cosLambda);

		//tan σ
		double tanSigma = sinSigma/cosSigma;
		Math.atan(tanSigma);
		double sinAlpha;

		// Coincident points give sinSigma 0; this branch avoids dividing by it.
		if (sinSqSigma == 0) { 
			sinAlpha = 0.0; 
		} 
		else { 
			//sin α
			sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma; 
		} 

		//cos^2(α)
		double cosSqAlpha = Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha)); 
		double cos2SigmaM;

		if (cosSqAlpha == 0) { 
			cos2SigmaM = 0.0; // equatorial line: cosSqAlpha=0
		} 
		else { 
			//cos(2σm)
			cos2SigmaM = cosSigma - 2*sinU1*sinU2/(Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha)));
		} 

		// u² = cos²α · (a² − b²) / b².
		double uSq = Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha))*(a2-b2)/b2;

		final double A = 1 + uSq/16384*(4096+uSq*(-768+uSq*(320-175*uSq)));
		final double B = uSq/1024 * (256+uSq*(-128+uSq*(74-47*uSq)));
		final double C = f/16*Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha))*(4+f*(4-3*Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha))));
		double cos2SigmaM2 = cos2SigmaM*cos2SigmaM;

		//Δσ
		double deltaSigma = B*sinSigma*(cos2SigmaM+B/4*(cosSigma*(-1+2*cos2SigmaM*cos2SigmaM)-B/6*cos2SigmaM*(-3+4*sinSqSigma)*(-3+4*cos2SigmaM2)));

		// 다음 λ 값 (거리 계산에는 쓰이지 않음)
		double sigma = Math.acos(cosSigma);             // 중심각 σ(시그마)
		double lambda = L + (1-C)*f*sinAlpha*(sigma+C*Math.sin(sigma)*(cos2SigmaM+C*cosSigma*(-1+2*cos2SigmaM*cos2SigmaM)));

		//s=bA(σ−Δσ)
		return b*A*(Math.atan(tanSigma)-deltaSigma);
	}

	/**
	 * Requests fixes from both GPS and network every 5 s with no minimum distance. The listener
	 * stops both after the first fix. Without location permission, the SecurityException is only
	 * logged and no fix arrives.
	 */
	@Override
	public void start() {
		locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 0, locationListener);
		} catch(SecurityException se) {
			se.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Must run before start and notifyShop, which rely on context and notifier.
	 */
	@Override
	public void init(Context ctx) {
		this.context = ctx;
		this.notifier = new ShopNotifier(ctx);
		status = LocationStatus.NOTLOADING;
	}

	/**
	 * 근처 매장 알림
	 */
	public void notifyShop(OfflineShop s) {
		notifier.showNotification(s);
	}

	/**
	 * Determines whether one Location reading is better than the current Location fix
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {

		boolean isBetter = true;

		if (currentBestLocation != null) {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 120000;
			boolean isSignificantlyOlder = timeDelta < -120000;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			if (isSignificantlyNewer) {
				isBetter = true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must be worse
				isBetter = false;

			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Accuracy is in meters, and more than 200 m worse counts as significant.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameString(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				} else {
					isBetter = false;
				}
			}
		}

		return isBetter;
	}

	/**
	 * Only valid after start, because locationManager is null before it.
	 */
	public void stop() {
		locationManager.removeUpdates(locationListener);
	}
}
