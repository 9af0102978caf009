/*
 * Turns a directions-style JSON response into lists of point maps: parse walks routes, then their
 * legs, then each step's encoded polyline, decodes it with decodePoly and stores each point as a
 * map with "lat" and "lng" strings. The result also carries a distance read from the first leg of
 * the last route processed. A parse failure ends the walk but the routes completed before it are
 * still returned.
 */
package com.dranonor.taxislibres.showRut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xms.g.maps.model.LatLng;

public class DataParser {

    public ResponseShowRoute parse(JSONObject jsonObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<>() ;
        ResponseShowRoute shoutRoute = new ResponseShowRoute();

        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;
        // dist is overwritten for every route, so with several routes only the last one's
        // first-leg distance survives; with no routes it stays null.
        String dist = null;

        try {
            jRoutes = jsonObject.getJSONArray("routes");

            for (int i = 0; i < jRoutes.length(); i++) {

                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                JSONObject jsonObjectDistance = jLegs.getJSONObject(0);
                // Only leg 0's distance is read; a route with no legs throws here, which ends
                // parsing.
                dist = jsonObjectDistance.getJSONObject("distance").getString("value");

                // One flat path per route: points from all its legs and steps are appended in
                // order, so the step polylines are joined end to end.
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(list.get(l).getLatitude()));
                            hm.put("lng", Double.toString(list.get(l).getLongitude()));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);

            }

        } catch (JSONException e) {
            // A JSONException prints its trace while any other exception is swallowed silently;
            // either way the loop stops and the partial results below are still returned.
            e.printStackTrace();
        } catch (Exception e) {
        }

        shoutRoute.routes = routes;
        shoutRoute.distance = dist;
        return shoutRoute;
    }

    /**
     * A non-static inner class, so each instance belongs to a DataParser; parse never sets timer,
     * so it stays null.
     */
    public class ResponseShowRoute {

        public List<List<HashMap<String, String>>> routes;
        public String distance;
        public String timer;
    }

    /***************************************
     * Metodo para decodificar la ruta en un array de LatLng
     * @param polyLine String con polyLine generado por Google Maps
     ***************************************/
    private List<LatLng> decodePoly(String polyLine) {
        // Decodes the encoded polyline format: each value is a run of characters offset by 63,
        // each carrying 5 data bits, with 0x20 set while more chunks follow.
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = polyLine.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // A truncated string makes charAt run past the end and throw, which reaches
                // parse's generic catch.
                b = polyLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: result 3 (binary 11) gives ~(1) = -2, while result 2 gives
            // 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate across the
            // loop.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = polyLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Dividing by 1E5 restores degrees, so an accumulated 460000 becomes 4.6.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;

    }

}
