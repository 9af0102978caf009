/*
 * Builds a dark-grey polyline from coordinate pairs on an AsyncTask and hands it to a
 * ResponseLineOptions callback. taskShowRouteTaxiToService starts the task, doInBackground makes
 * native HMS or Google LatLng objects according to GlobalEnvSetting.isHms(), and onPostExecute
 * delivers the result on the main thread. Each pair is read longitude first, latitude second.
 */
package com.dranonor.taxislibres.showRut;

import android.graphics.Color;
import android.os.AsyncTask;

import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.xms.g.maps.model.PolylineOptions;
import org.xms.g.utils.GlobalEnvSetting;

public class ShowRouteTaxiToService {

    private ResponseLineOptions responseLineOptions;

    public ShowRouteTaxiToService(ResponseLineOptions responseLineOptions) {
        this.responseLineOptions = responseLineOptions;
    }

    public void taskShowRouteTaxiToService(List<List<Double>> originPoints) {
        // A new task is made on every call because an AsyncTask instance can only be executed
        // once.
        RouteTaxiToServiecTask routePreview = new RouteTaxiToServiecTask();
        routePreview.execute(originPoints);
    }

    public class RouteTaxiToServiecTask extends AsyncTask<List<List<Double>>, Void, PolylineOptions> {

        @Override
        protected PolylineOptions doInBackground(List<List<Double>>... par) {

            PolylineOptions lineOptions = new PolylineOptions ();

            // Raw lists: the points are native HMS or GMS objects handed to the XMS wrapper
            List pointsHuawei = null;
            List pointsGoogle = null;

            if (GlobalEnvSetting.isHms()) {
                pointsHuawei = new ArrayList<> ();
            } else {
                pointsGoogle = new ArrayList<> ();
            }

            // Only the first argument list is used; each point must have at least two entries or
            // get throws.
            for (List<Double> point : par[0]) {

                // Index 1 is latitude and index 0 longitude, so a pair [-74.08, 4.60] becomes
                // LatLng(4.60, -74.08); ShowRut reads its pairs the other way round.
                double lat = point.get(1);
                double lon = point.get(0);

                // Only the list created under the same isHms result above is non-null, so this
                // check and that one must agree.
                if (GlobalEnvSetting.isHms()) {
                    pointsHuawei.add(new LatLng (lat, lon));
                } else {
                    pointsGoogle.add(new com.google.android.gms.maps.model.LatLng  (lat, lon));
                }
            }

            if (GlobalEnvSetting.isHms()) {
                lineOptions.addAll(pointsHuawei);
                // Line width depends on the platform: 5 on HMS, 10 otherwise.
                lineOptions.width(5);
            } else {
                lineOptions.addAll(pointsGoogle);
                lineOptions.width(10);
            }
            lineOptions.color(Color.DKGRAY);
            return lineOptions;
        }

        @Override
        protected void onPostExecute(PolylineOptions polylineOptions) {
            // doInBackground always returns a new object, so this guard only matters if that
            // changes.
            if (polylineOptions != null) {
                responseLineOptions.lineOptions(polylineOptions);
            }
        }
    }
}
