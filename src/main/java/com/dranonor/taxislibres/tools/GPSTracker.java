/*
 * Reports whether location providers are on and asks the user to turn location on, built over the
 * platform LocationManager. It extends Service but is created directly with a Context, and onBind
 * returns null, so it works as a plain object and not as a bound service. isLocationEnable
 * recomputes the provider flags and canGetLocation, and the getter reports that flag. getLocation
 * registers this object for updates and copies last-known fixes into location, latitude and
 * longitude, and stopUsingGPS removes that registration. showSettingsAlert stores the activity and
 * dialog that hideSettingAlert later needs to dismiss it.
 */
package com.dranonor.taxislibres.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Every system-service lookup goes through this context, not through the Service's own.
     */
    private final Context mContext;

    /**
     * Holds the last fix read by getLocation; location callbacks never change it.
     */
    Location location;
    double latitude;
    double longitude;

    private Activity activity;
    /**
     * Kept together with activity so that hideSettingAlert can dismiss the dialog shown most
     * recently.
     */
    private AlertDialog alertDialog;

    // estado GPS
    boolean  isGPSEnabled = false;
    // estado Red
    boolean isNetworkEnabled = false;
    // flag estado GPS y Red
    boolean canGetLocation = false;

    // distancia mínima entre actualización en metros
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 metros

    // tiempo mínimo entre actualizaciones en milisegundos
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    /**
     * Set by isLocationEnable or getLocation; until then stopUsingGPS does nothing.
     */
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
    }


    /**
     * Rereads both provider states on each call, so the flag follows the current settings.
     * canGetLocation is true when at least one of GPS or network is on, and it stays at its
     * initial false until this or getLocation runs.
     */
    public void isLocationEnable(){
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

        // obtener estado de GPS
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // obtener estado de Red
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        if (!isGPSEnabled && !isNetworkEnabled) {
            // No tiene GPS o Internet
            this.canGetLocation = false;
        } else {
            this.canGetLocation = true;
        }
    }


    /**
     * Network is tried first: it registers for network updates and takes that provider's last fix.
     * When both providers are off, it returns the previous location and leaves canGetLocation
     * unchanged. A missing location permission shows up as SecurityException, which is logged and
     * skipped for each provider separately.
     */
    private Location getLocation() {
        try {

            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // obtener estado de GPS
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // obtener estado de Red
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (!isGPSEnabled && !isNetworkEnabled) {
                // No tiene GPS o Internet
            } else {
                this.canGetLocation = true;
                // Si tiene Internet obtiene la ubicación del Internet
                if (isNetworkEnabled) {
                    try {
                        // Registers this object with the limits above, at most one update per
                        // 60,000 ms and only after a 5 m move. The values read here come from
                        // getLastKnownLocation, not from the empty callback.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        LogTaxisLibres.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }catch (SecurityException e){
                        LogTaxisLibres.i("GPSTracker", "SecurityException: "+e.getMessage());
                    }
                }
                // Si tiene el GPS habilitado obtiene la ubicación del GPS
                if (isGPSEnabled) {
                    try {
                        // GPS is skipped when the network provider already gave a fix.
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            LogTaxisLibres.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                LogTaxisLibres.d("GPS Enabled", "location: "+location);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }else{
                                    // When GPS has no last fix, one update is requested and this
                                    // call still returns null. A null Looper makes the callback
                                    // run on the calling thread's Looper, so the caller's thread
                                    // must have one.
                                    locationManager.requestSingleUpdate(
                                            LocationManager.GPS_PROVIDER, this,null);
                                }
                            }
                        }
                    }catch (SecurityException e){
                        LogTaxisLibres.i("GPSTracker", "SecurityException: "+e.getMessage());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Detiene el uso del GPS
     * */
    public void stopUsingGPS(){
        // Does nothing if no LocationManager has been obtained yet. Otherwise it removes every
        // request registered with this listener, including a pending single update.
        if(locationManager != null){
            try {
                locationManager.removeUpdates(GPSTracker.this);
            }catch (SecurityException e){
                LogTaxisLibres.i("GPSTracker", "SecurityException: "+e.getMessage());
            }
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Función para mostrar un dialog al usuario para que active la ubicación
     * */
    public void showSettingsAlert(final Activity activity){
        // A null activity shows nothing and leaves the stored activity and dialog as they were.
        if (activity == null){
            return;
        }
        this.activity = activity;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Taxis Libres");
        alertDialog.setMessage("Habilita la opción de ubicación para continuar");
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Opens the system location settings screen; by default a button click also closes
                // the dialog.
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Uses create() and then show() instead of builder.show() so that the dialog reference is
        // kept for hideSettingAlert.
        this.alertDialog = alertDialog.create();
        this.alertDialog.show();
    }

    public void hideSettingAlert(){
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
        // Either way, the dialog is dismissed only while its activity is still alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (alertDialog != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                alertDialog.dismiss();
            }
        }else {
            if (alertDialog != null && activity != null && !activity.isFinishing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Empty, so incoming fixes are ignored and the location fields are not refreshed.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
