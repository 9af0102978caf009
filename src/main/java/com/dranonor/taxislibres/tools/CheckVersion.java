/*
 * Asks the backend whether the installed build must be updated and, if so, shows an update dialog.
 * infoVersion reads versionName and versionCode from PackageManager and wraps them in a
 * HistorialVersiones request. verificarVersionTask sends that request asynchronously through
 * Retrofit, and the callback hands the body to handlerVerificaVersionResponse. That handler calls
 * notificaNewVersion with the mandatory flag. The dialog's positive button opens the store link
 * through openWebPage. On a mandatory update it also finishes the host screen, so the Context
 * given to the constructor must then be a MainDrawerActivity.
 */
package com.dranonor.taxislibres.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dranonor.taxislibres.R;
import com.dranonor.taxislibres.managerservice.Api;
import com.dranonor.taxislibres.managerservice.ApiClient;
import com.dranonor.taxislibres.main.mainkt.ui.createservice.MainDrawerActivity;
import com.dranonor.taxislibres.model.HistorialResponse;
import com.dranonor.taxislibres.model.HistorialVersiones;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckVersion {
    private String TAG = CheckVersion.class.getSimpleName();
    private Context context;
    /**
     * These three values are compared with getResultadoValidacion() to choose between showing the
     * dialog, logging only, or doing nothing.
     */
    private  static String ADD_NEW_VERSION = "ADD_NEW_VERSION";
    private  static String NOT_UPDATE = "NOT_UPDATE";
    private static String UDPATE = "UPDATE_APP";

    public CheckVersion(Context context) {
        this.context = context;
    }

    private void handlerVerificaVersionResponse(HistorialResponse response){
        if(response!=null){
            LogTaxisLibres.i(TAG,"Response: "+response);
            // The dialog appears only when the status is "ok" and the result equals UPDATE_APP.
            // Any other combination falls through to the logging branches below.
            if(response.sStatus.equals("ok") && response.getResultadoValidacion().equals(UDPATE)){
                // A null obligatoria is treated the same as false, so a missing flag yields an
                // optional, dismissable prompt.
                if(response.obligatoria!=null){
                    if(response.obligatoria){
                        notificaNewVersion(true);
                    }else{
                        notificaNewVersion(false);
                    }
                }else{
                    notificaNewVersion(false);
                }

            }else if(response.getResultadoValidacion().equals(NOT_UPDATE)){
                LogTaxisLibres.i(TAG,NOT_UPDATE);

            }else if(response.getResultadoValidacion().equals(ADD_NEW_VERSION)){
                LogTaxisLibres.i(TAG,ADD_NEW_VERSION);
            }
        }
    }

    public void infoVersion(){
        LogTaxisLibres.i(TAG,"Obtener información de versión");
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        int versionCode = info.versionCode;
        HistorialVersiones hV = new HistorialVersiones();
        hV.setDescripcion(context.getResources().getString(R.string.description_version));
        hV.setVersionCode(versionCode);
        hV.setVersionName(versionName);
        hV.obligatoria=0;
        // The JSON string is built only for the log line; Retrofit receives the hV object itself.
        Gson gson = new Gson();
        String mensaje = gson.toJson(hV);
        LogTaxisLibres.i(TAG,"Data request inforversion: "+mensaje);

        verificarVersionTask(hV);
    }


    private void verificarVersionTask(HistorialVersiones request){
        // enqueue returns at once, so infoVersion finishes before any dialog appears. Retrofit's
        // body() is null for non-2xx responses, and the handler's null check then skips
        // everything.
        ApiClient.getClientTaxisLibres().create(Api.class).verificarVersion(request).enqueue(new Callback<HistorialResponse>() {
            @Override
            public void onResponse(Call<HistorialResponse> call, Response<HistorialResponse> response) {
                handlerVerificaVersionResponse(response.body());
            }

            @Override
            public void onFailure(Call<HistorialResponse> call, Throwable t) {
                // A network or parsing failure is only logged, so the user sees nothing and the
                // check is not retried.
                LogTaxisLibres.i(TAG,"Exception: "+t.getMessage());
            }
        });
    }

    public void notificaNewVersion(Boolean obligatoria) {

        // Without a context no dialog can be built, so the check silently ends here.
        if(context==null){
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.alert_title_update));
        alert.setMessage(context.getResources().getString(R.string.alert_msj_update));
        // For a mandatory update the message is replaced and the dialog cannot be cancelled. With
        // no negative button added below, the positive button is the only way out.
        if(obligatoria){
            alert.setMessage(context.getResources().getString(R.string.alert_msj_update_obligatory));
            alert.setCancelable(false);
        }
        alert.setPositiveButton(context.getResources().getString(R.string.alert_button_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openWebPage(Constants.URL_PLAY_STORE);
                // After the store opens, a mandatory update closes the activity.
                // finishAfterTransition needs API 21, so older releases fall back to finish().
                if(obligatoria){
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ((MainDrawerActivity) context).finishAfterTransition();//ritorna indietro
                    } else {
                        ((MainDrawerActivity) context).finish();//ritorna indietro
                    }
                }
            }
        });
        if(!obligatoria){
            alert.setNegativeButton(context.getResources().getString(R.string.alert_button_negative), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        // show() can fail when the activity's window is no longer valid, so the error is logged
        // instead of crashing.
        try{
            alert.show();
        }catch (Exception exe){
            LogTaxisLibres.i(TAG,"Exception: "+exe.getMessage());
        }

    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webpage = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // When no installed app can handle the view intent, nothing happens, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


}
