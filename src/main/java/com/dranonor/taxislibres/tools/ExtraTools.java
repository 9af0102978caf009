/*
 * Gathers stand-alone helpers for the app: input checks, device and screen queries, a night-hour
 * check, Colombian city-name lookup, distance rules, currency text, and dialogs or intents started
 * from an Activity. Twelve methods are static; the three instance methods share only the optional
 * Context, and sizeScreenDevice is the only one that reads it. Location helpers build
 * android.location.Location objects and compare straight-line distances in meters. In several
 * places the result is a plain value or fixed text instead of an exception, such as 0 for an
 * unknown city and set strings when the device ID cannot be read.
 */
package com.dranonor.taxislibres.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.dranonor.taxislibres.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ExtraTools {
    /**
     * Tag that getImei and getTimeMin pass to LogTaxisLibres.
     */
    private static String TAG = ExtraTools.class.getSimpleName();

    //region PROPERTIES
    private Context context;

    //endregion

    public ExtraTools(Context context) {
        // The context stored here is read only by sizeScreenDevice.
        this.context = context;
    }

    /**
     * Leaves context null, so calling sizeScreenDevice on such an instance throws
     * NullPointerException, while validaEmail and esNocturno still work.
     */
    public ExtraTools() {
    }

    /**
     * Null or empty input returns false before the regex runs, so the platform email pattern never
     * sees null. Otherwise the whole string must match the pattern, not just part of it.
     */
    public boolean validaEmail(String email) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Maps only the six exact bucket values. A device that reports an in-between density, such as
     * 420 or 560 dpi, gets the default text, so callers must not treat the result as always being
     * a bucket name.
     */
    public String sizeScreenDevice() {
        String DpiDensity;

        // Needs a non-null context, so the instance must come from the Context constructor.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                DpiDensity = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                DpiDensity = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                DpiDensity = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                DpiDensity = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                DpiDensity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                DpiDensity = "XXXHDPI";
                break;
            default:
                DpiDensity = "Density is neither";
        }

        return DpiDensity;
    }

    /**
     * Uses the device clock in its default time zone and looks only at the hour, so minutes never
     * change the result.
     */
    public boolean esNocturno() {
        boolean esNocturno;
        SimpleDateFormat formatoHora;
        SimpleDateFormat formato;
        Calendar calendario;

        formatoHora = new SimpleDateFormat("HH:mm aa");
        formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // verificamos si la hora actual esta fuera de las 7am a 7pm para aplicar el valor nocturno
        calendario = GregorianCalendar.getInstance();
        calendario.setTime(new Date());
        int hour = calendario.get(Calendar.HOUR_OF_DAY);
        esNocturno = false;
        // Lower bound exclusive, upper inclusive. Example: hour 6 gives night, 7 and 18 give day,
        // 19 gives night, so 18:59 is day and 19:00 is night.
        if (hour < 7 || hour >= 19) {
            esNocturno = true; //Esta en horario nocturno, el costo del viaje es mayor
        }

        // Writes to standard output, which Android sends to logcat, apart from LogTaxisLibres.
        System.out.println("NOCTURNO_" + esNocturno);

        return esNocturno;
    }

    /**
     * First match wins, so the order of the checks decides the result when a name contains more
     * than one key. Matching is by substring on the upper-cased name with its accents removed, so
     * "Cúcuta", "Jamundí", "Chía" and "Girón" match their keys. Truncated keys such as
     * "MEDELL" and "BOGOT" match whatever letter follows, accented or not. Null, empty or
     * unmatched names return 0.
     */
    public static int ciudadByName(String ciudadName) {
        // The fallback returned when none of the keys below matches.
        int codeCity = 0;

        if (ciudadName == null || ciudadName.isEmpty()) {
            return 0;
        }

        // NFD splits each accented letter into its base letter plus a combining mark, and removing
        // \p{M} drops those marks, so "Bogotá" becomes "BOGOTA" before the contains checks run.
        String upperString = Normalizer.normalize(ciudadName, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();

        if (upperString.contains("MEDELL")) {
            return Constants.ID_MEDELLIN;
        }

        if (upperString.contains("ENVIGADO")) {
            return Constants.ID_ENVIGADO;
        }

        if (upperString.contains("SABANETA")) {
            return Constants.ID_SABANETA;
        }

        if(upperString.contains("BELLO")){
            return Constants.ID_BELLO;
        }

        if(upperString.contains("JAMUNDI")){
            return Constants.ID_JAMUNDI;
        }

        // Any name that holds these four letters anywhere, even inside a longer word, maps here
        // unless a key above matched first.
        if (upperString.contains("CALI")) {
            return Constants.ID_CALI;
        }

        if (upperString.contains("YUMBO")) {
            return Constants.ID_YUMBO;
        }

        if (upperString.contains("PALMIRA")) {
            return Constants.ID_PALMIRA;
        }

        if(upperString.contains("CHIA")){
            return Constants.ID_CHIA;
        }

        if(upperString.contains("ITAG")){
            return Constants.ID_ITAGUI;
        }

        if(upperString.contains("BOGOT")){
            return Constants.ID_BOGOTA;
        }

        if(upperString.contains("SOACHA")){
            return Constants.ID_SOACHA;
        }

        if(upperString.contains("ESTRELLA")){
            return Constants.ID_ESTRELLA;
        }

        if(upperString.contains("BUCARA")){
            return Constants.ID_BUCARAMANGA;
        }

        if(upperString.contains("GIRON")){
            return Constants.ID_GIRON;
        }

        if(upperString.contains("FLORIDABLANCA")){
            return Constants.ID_FLORIDABLANCA;
        }

        if(upperString.contains("PIEDECUESTA")){
            return Constants.ID_PIEDECUESTA;
        }

        if(upperString.contains("CUCUT")){
            return Constants.ID_CUCUTA;
        }

        if(upperString.contains("MANIZA")){
            // Unlike the other branches, this one returns a literal code instead of a Constants
            // field.
            return 17001;
        }





        return codeCity;
    }

    /**
     * Gives one of three kinds of value: the text NOT_PERMISSION_GRATED when READ_PHONE_STATE is
     * not granted, the identifier read from TelephonyManager, or DEFAULT when that read throws,
     * since the empty catch keeps the starting value.
     */
    public static String getImei(Context context)  {
        String uid = "DEFAULT";

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return "NOT_PERMISSION_GRATED";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int sdk = Build.VERSION.SDK_INT;
        try {
            // getImei exists only from API 26, so older releases take the getDeviceId path.
            if (sdk >= Build.VERSION_CODES.O) {
                uid = telephonyManager.getImei();
            } else {
                uid = telephonyManager.getDeviceId();
            }
        }
        catch (Exception e){

        }

        // This goes through LogTaxisLibres, so whether the identifier shows up in the log depends
        // on that class.
        LogTaxisLibres.i(TAG, "imei2: " +uid );

        return uid;
    }

    /**
     * The result lies in [min, max) and max itself is never returned. Example: min 1000 and max
     * 10000 give 1000 through 9999. max must be greater than min, because nextInt rejects a bound
     * of zero or less, and max - min must fit in an int.
     */
    public static int generateCode(int min, int max){
        return (new Random()).nextInt(max - min) + min;
    }

    /**
     * Returns true when the given point is under 500 meters in a straight line from at least one
     * of seventeen fixed points, and the loop stops at the first hit. The provider strings given
     * to each Location are only labels and play no part in the distance.
     */
    public static boolean isSiteFavorite(double lat, double lng){

        boolean isFavorite = false;

        Location locationCenter = new Location("center_map");
        locationCenter.setLatitude(lat);
        locationCenter.setLongitude(lng);

        Location locationSMP = new Location(
                "SMP");

        locationSMP.setLatitude(3.4503573);
        locationSMP.setLongitude(-76.5361442);

        Location locationCiudadJardin = new Location(
                "HOTEL MS CIUDAD JARDIN");
        locationCiudadJardin.setLatitude(3.366803);
        locationCiudadJardin.setLongitude(-76.5313696);

        Location locationCastellana = new Location(
                "HOTEL MS CASTELLANA");
        locationCastellana.setLatitude(3.4281148);
        locationCastellana.setLongitude(-76.5397659);

        Location locationRefugio = new Location(
                "HOTEL MS REFUGIO");
        locationRefugio.setLatitude(3.3985434);
        locationRefugio.setLongitude(-76.553657);

        Location location100 = new Location(
                "HOTEL MS 100");
        location100.setLatitude(3.3678137);
        location100.setLongitude(-76.5333202);


        Location locationSheraton = new Location("HOTEL SHERATON");
        locationSheraton.setLatitude(3.4596861);
        locationSheraton.setLongitude(-76.5319875);

        Location locationCityExpress = new Location("HOTEL CITY EXPRESS");
        locationCityExpress.setLatitude(3.4731219);
        locationCityExpress.setLongitude(-76.5262862);


        Location locationCasaCentenario = new Location("HOTEL CASA CENTENARIO");
        locationCasaCentenario.setLatitude(3.4509434);
        locationCasaCentenario.setLongitude(-76.5400936);

        Location locationSuiteHouse = new Location("HOTEL SUITE HOUSE TORRE B");
        locationSuiteHouse.setLatitude(3.4501112);
        locationSuiteHouse.setLongitude(-76.5389955);


        Location locationInterContinental = new Location("HOTEL INTERCONTINENTAL");
        locationInterContinental.setLatitude(3.4501072);
        locationInterContinental.setLongitude(-76.54128);

        Location locationMovich = new Location("MOVICH HOTEL");
        locationMovich.setLatitude(3.4558825);
        locationMovich.setLongitude(-76.5391463);

        Location locationCentenario = new Location("HOTEL MS CENTENARIO");
        locationCentenario.setLatitude(3.4534292);
        locationCentenario.setLongitude(-76.5393482);


        Location locationChipichape = new Location("HOTEL MS CHIPICHAPE");
        locationChipichape.setLatitude(3.4763657);
        locationChipichape.setLongitude(-76.5263843);


        Location locationVallePacifico = new Location("HOTEL MS VALLE PACIFICO");
        locationVallePacifico.setLatitude(3.4783205);
        locationVallePacifico.setLongitude(-76.5269912);

        Location locationTorreCali = new Location("TORRE DE CALI PLAZA HOTEL");
        locationTorreCali.setLatitude(3.4586914);
        locationTorreCali.setLongitude(-76.5309587);

        Location locationHampton = new Location("HAMPTON BY HILTON");
        locationHampton.setLatitude(3.4522154);
        locationHampton.setLongitude(-76.549634);

        Location locationCarreraCali = new Location("CENTRO COMERCIAL CARRERA CALI");
        locationCarreraCali.setLatitude(3.472157);
        locationCarreraCali.setLongitude(-76.5057113);


        // Only points in this list are checked, so a new point has to be built above and also
        // added here.
        List<Location> locationList = new ArrayList<>(Arrays.asList(locationSMP, locationCiudadJardin, locationCastellana,
                locationRefugio, location100, locationSheraton,
                locationCityExpress, locationCasaCentenario, locationSuiteHouse,
                locationInterContinental, locationMovich, locationCentenario,
                locationChipichape,locationVallePacifico, locationTorreCali,
                locationHampton, locationCarreraCali));


        for (Location item: locationList) {
            // distanceTo measures in meters, so 499.9 m counts and exactly 500 m does not.
            if (item.distanceTo(locationCenter) < 500){
                isFavorite = true;
                break;
            }
        }


        return isFavorite;
    }

    /**
     * Returns false when the start and final points are under 200 meters apart and true otherwise.
     * Example: 150 m gives false, while 200 m or 2 km gives true. The boxed result is never null
     * here.
     */
    public static Boolean isEnableAddressFinal(double latStart, double lngStart, double latFinal, double lngFinal){
        Boolean isEnable = true;

        Location locationStart = new Location("ADDRESS_START");
        locationStart.setLatitude(latStart);
        locationStart.setLongitude(lngStart);

        Location locationFinal = new Location("ADDRESS_FINAL");
        locationFinal.setLatitude(latFinal);
        locationFinal.setLongitude(lngFinal);

        float distance = locationStart.distanceTo(locationFinal);

        if (distance < 200 ){
            isEnable = false;
        }

        return isEnable;
    }

    /**
     * Does nothing for a null activity or when no view has focus, because hiding the keyboard
     * needs the window token of the focused view.
     */
    public static void hideSoftKeyboard(Activity context) {
        if(context != null) {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(
                        context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The message is shown under the app name, which is always the title.
     */
    public static void alertSettings(final Activity activity, String message){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage(message);
        // Cancel only closes the dialog, while Accept hands off to openSettings to open this app's
        // system settings page.
        alertDialogBuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(activity);

                    }
                });
        // show() both creates and displays the dialog. No reference is kept, so callers cannot
        // dismiss it later.
        alertDialogBuilder.show();
    }

    /**
     * Builds a package:<this app's package> URI, so the settings screen opens on this app's detail
     * page and not on a general list.
     */
    private static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the targets to apps that handle email. Subject and
     * body are URI-encoded so that spaces, & and ? cannot break the query, but the address goes in
     * as given. startActivity throws ActivityNotFoundException when no app handles mailto.
     */
    public static void sendEmailMessage(String email, String subject, String message, Activity activity){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO); // Action for sending email
        intent.setData(Uri.parse("mailto:" + email + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message)));
        activity.startActivity(intent);
    }

    /**
     * Grouping and decimal marks follow Colombian Spanish locale rules. Because the minimum
     * fraction digits is 0, a whole amount such as 12000.0 prints with no fraction part.
     */
    public static String getCurrency(Double value){

        Locale CO = new Locale("es", "CO");

        DecimalFormat formatter = (DecimalFormat)NumberFormat.getCurrencyInstance(CO);
        String defaultSymbol = formatter.getCurrency().getSymbol();

        String newSymbol = "$";
        // When the locale gives the ISO code COP instead of a sign, the short $ is used. The swap
        // only reaches the negative prefix set below, so positive values keep the locale's own
        // prefix.
        if (defaultSymbol.equals("COP")) {
            defaultSymbol = newSymbol;
        }
        formatter.setMinimumFractionDigits(0);


        // Negative amounts get a plain minus before the symbol and no suffix, in place of whatever
        // negative pattern the locale defines.
        formatter.setNegativePrefix("-"+defaultSymbol);
        formatter.setNegativeSuffix("");


        // Formatted currency with currency symbol.
        String valueString = formatter.format(value);



        return valueString;

    }

    /**
     * Removes $, commas, dots and whitespace and leaves only the digits, so "$ 12.500" becomes
     * "12500". Decimal separators go too, so "$1.234,50" becomes "123450". A null value throws
     * NullPointerException.
     */
    public static String getValueOfCurrency(String value){

        String dato_limpio = value.replaceAll("[$,.\\s]","");

        return dato_limpio;
    }


    /**
     * Computes precio / distanceM * 60 in double and truncates toward zero. Example: precio 3000
     * and distanceM 1500 give 2 * 60 = 120. When distanceM is 0 the division gives Infinity or
     * NaN; intValue clamps Infinity to the int range and turns NaN into 0.
     */
    public static int getTimeMin(int distanceM, double precio) {

        double distance = distanceM;

        double resp = precio / distance * 60;

        LogTaxisLibres.i(TAG, "TIEMPO= " + resp);

        return Double.valueOf(resp).intValue();
    }



}
