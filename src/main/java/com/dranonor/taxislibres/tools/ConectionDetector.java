/*
 * Uses one Context for two jobs. It tells whether any network reports CONNECTED, and it shows
 * dialogs that send the user to the system location settings. isConnectedInternet picks its API by
 * SDK level. The two dialogs differ on cancel: Localitation only closes itself, while
 * showSettingsAlert finishes the activity. Both dialog methods cast the context to Activity, so
 * they need an Activity.
 */
package com.dranonor.taxislibres.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class ConectionDetector {
    private String TAG = ConectionDetector.class.getSimpleName();
    // Context
    private Context mContext;

    public ConectionDetector(Context context) {
        mContext = context;
    }

    /**
     * Checking for all possible internet providers
     * **/
    public boolean isConnectedInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, each Network is queried for its NetworkInfo. The first one in
            // state CONNECTED returns true; null info and states such as CONNECTING are skipped.
            final Network networks [] = connectivity.getAllNetworks();
            for(Network aux : networks){
                NetworkInfo networkInfo = connectivity.getNetworkInfo(aux);
                if (networkInfo != null && networkInfo.getState() != null) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                        return true;
                    }
                }
            }

        } else {
            if (connectivity != null) {

                // Before Lollipop the older getAllNetworkInfo array is scanned in the same way.
                // The type name of the first connected entry is logged.
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++){
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            LogTaxisLibres.d("Network", "NETWORKNAME: " + info[i].getTypeName());
                            return true;
                        }
                    }

            }
        }
        // Reached when no entry is CONNECTED, including when the arrays are empty.
        return false;
    }

    public void Localitation() {
        LogTaxisLibres.i(TAG,"Localitation");
        // Skips the dialog when there is no context or the activity is already finishing, since
        // showing a dialog on a finishing activity can fail.
        if (mContext !=null &&
                !((Activity) mContext).isFinishing()) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            alertBuilder.setTitle("Ubicación");
            alertBuilder.setMessage("Habilita la opción de ubicación para continuar");
            // Not cancelable, so the user has to press one of the two buttons to leave it.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Aceptar",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Opens the system location settings. Whether location is enabled is
                            // not re-checked when the user comes back.
                            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mContext.startActivity(callGPSSettingIntent);
                        }
                    });


            alertBuilder.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            LogTaxisLibres.i(TAG,"click button Cancelar");
                            // Cancel only closes the dialog; location stays off and the screen
                            // stays open.
                            dialog.cancel();
                        }
                    });
            alertBuilder.show();

        }
    }

    /**
     * Unlike Localitation, this builds and shows the dialog without checking for a null or
     * finishing context.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel here closes the whole activity rather than just the dialog.
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) mContext).finish();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
