// Stand-in for the app's backends: fare estimates per city tariff (units, minimum, one period surcharge).
package backend;

import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

final class Fares {
  private static final String[] TIERS = {"basico", "premium", "lujo"};
  private static final double[] FACTORS = {1.0, 1.3, 1.8};
  /** Local time of the riders; the JVM's zone unless -Dbackend.zone is set. */
  static final ZoneId ZONE = ZoneId.of(System.getProperty("backend.zone", ZoneId.systemDefault().getId()));

  private final BackendServer srv;

  Fares(BackendServer srv) {
    this.srv = srv;
  }

  JsonObject estimate(JsonObject b) {
    double lat = Http.need(b, "latitud");
    double lng = Http.need(b, "longitud");
    Double dLat = Http.num(b, "latitudDestino");
    Double dLng = Http.num(b, "longitudDestino");
    boolean dest = dLat != null && dLng != null && (dLat != 0 || dLng != 0);
    List<double[]> path = dest ? Geo.route(lat, lng, dLat, dLng) : List.of(new double[] {lat, lng});
    double metres = Geo.length(path);
    double seconds = metres / Geo.SPEED;
    String code = Http.str(b, "codCiudad");
    JsonObject out = Http.obj("codCiudad", code, "latitud", lat,
        "longitud", lng, "latitudDestino", dLat, "longitudDestino", dLng, "origen", Http.str(b, "origen"),
        "metodoCalc", Http.has(b, "metodoCalc") ? Http.str(b, "metodoCalc") : "", "metros", Math.round(metres),
        "minutos", Math.round(seconds / 6) / 10.0, "route", path);
    Geo.City city = city(code);
    if (city != null && dest) {
      boolean airport = nearAirport(lat, lng) || nearAirport(dLat, dLng);
      ZonedDateTime now = ZonedDateTime.now(ZONE);
      for (int i = 0; i < TIERS.length; i++) {
        out.add(TIERS[i], tier(city, metres, seconds, FACTORS[i], airport, now));
      }
    }
    return out;
  }

  /** The served city of a polygon code such as "11001", or null (no service: the app goes to taximeter mode). */
  Geo.City city(String code) {
    Integer c = Http.intOf(code);
    return c == null ? null : srv.geo.cities.get(c);
  }

  boolean nearAirport(double lat, double lng) {
    return srv.geo.cities.values().stream().flatMap(c -> c.airports().stream())
        .anyMatch(a -> Geo.dist(lat, lng, a[0], a[1]) < 1500);
  }

  /** Taximeter total for a trip that was actually driven, in the tier of the ride's service type. */
  int taximeter(Geo.City city, double metres, double seconds, boolean airport, String type) {
    double factor = FACTORS[Math.max(0, Rides.CLASSES.indexOf(type))];
    return tier(city, metres, seconds, factor, airport, ZonedDateTime.now(ZONE)).get("valorCalculado").getAsInt();
  }

  private static JsonObject tier(Geo.City city, double metres, double seconds, double factor, boolean airport, ZonedDateTime t) {
    JsonObject k = city.tarifa();
    double unit = k.get("unidad").getAsDouble();
    int flag = r100(unit * k.get("banderazo").getAsDouble() * factor);
    int minimum = r100(unit * k.get("minima").getAsDouble() * factor);
    int run = r100(unit * (metres / k.get("metros").getAsDouble() + 0.25 * seconds / k.get("segundos").getAsDouble()) * factor);
    int base = Math.max(minimum, flag + run);
    int period = r100(unit * k.get("periodo").getAsDouble());
    boolean sunday = t.getDayOfWeek() == DayOfWeek.SUNDAY;
    boolean holiday = !sunday && Geo.holiday(t.toLocalDate());
    boolean night = !sunday && !holiday && (t.getHour() < 7 || t.getHour() >= 19);
    int dom = sunday ? period : 0;
    int fes = holiday ? period : 0;
    int noc = night ? period : 0;
    int periodApplied = dom != 0 ? dom : fes != 0 ? fes : noc;
    int air = airport ? r100(unit * k.get("aeropuerto").getAsDouble()) : 0;
    int door = k.get("puertaPuerta").getAsInt();
    int extras = periodApplied + air + door;
    return Http.obj("banderazo", flag, "minima", minimum, "recAeropuerto", air, "recNocFesDom", periodApplied,
        "recPuertaPuerta", door, "valorCalculado", base + extras, "valorSinRecargos", base, "valorSoloRecargos", extras,
        "recNoc", noc, "recFes", fes, "recDom", dom);
  }

  static int r100(double v) {
    return (int) (Math.round(v / 100) * 100);
  }
}
