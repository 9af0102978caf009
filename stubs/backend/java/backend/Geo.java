// Stand-in for the app's backends: the gazetteer and seed data, distances, routes and the calendar.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Geo {
  /** Average urban driving speed in m/s, used for routes, fares and the simulated cars. */
  static final double SPEED = 7.0;

  record City(int code, String name, String department, double lat, double lng, JsonObject tarifa, List<double[]> airports) {
  }

  record Place(String id, String name, String address, String city, int cityCode, String localidad, String barrio,
                 double lat, double lng, Set<String> words) {
    String slug() {
      return norm(city).replace(" ", "");
    }

    String title() {
      return name != null ? name : address;
    }
  }

  final Map<Integer, City> cities = new LinkedHashMap<>();
  final List<Place> places = new ArrayList<>();
  final JsonObject seed;

  Geo() {
    JsonObject g = load("gazetteer.json");
    for (JsonElement e : g.getAsJsonArray("cities")) {
      JsonObject c = e.getAsJsonObject();
      List<double[]> airports = new ArrayList<>();
      for (JsonElement a : c.getAsJsonArray("airports")) {
        airports.add(new double[] {a.getAsJsonArray().get(0).getAsDouble(), a.getAsJsonArray().get(1).getAsDouble()});
      }
      cities.put(c.get("code").getAsInt(), new City(c.get("code").getAsInt(), Http.str(c, "name"), Http.str(c, "department"),
          c.get("lat").getAsDouble(), c.get("lng").getAsDouble(), c.getAsJsonObject("tarifa"), airports));
    }
    for (JsonElement e : g.getAsJsonArray("places")) {
      JsonObject p = e.getAsJsonObject();
      String name = Http.str(p, "name");
      String text = String.join(" ", name == null ? "" : name, Http.str(p, "address"), Http.str(p, "city"),
          Http.str(p, "localidad"), Http.str(p, "barrio"));
      places.add(new Place(Http.str(p, "id"), name, Http.str(p, "address"), Http.str(p, "city"), p.get("cityCode").getAsInt(),
          Http.str(p, "localidad"), Http.str(p, "barrio"), p.get("lat").getAsDouble(), p.get("lng").getAsDouble(),
          Set.copyOf(words(text))));
    }
    seed = load("seed.json");
  }

  private static JsonObject load(String name) {
    try (InputStream in = Geo.class.getResourceAsStream("/backend/" + name)) {
      if (in == null) {
        throw new IllegalStateException("missing resource backend/" + name);
      }
      try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
        return JsonParser.parseReader(r).getAsJsonObject();
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  JsonArray seedList(String key) {
    return seed.getAsJsonArray(key);
  }

  /** Lower case, no accents, letters and digits only. */
  static String norm(String s) {
    String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    return n.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
  }

  /** Words with the usual street abbreviations spelled out. */
  static List<String> words(String s) {
    List<String> out = new ArrayList<>();
    for (String w : norm(s).split(" ")) {
      switch (w) {
        case "cl", "cll", "clle" -> out.add("calle");
        case "kr", "cr", "cra", "kra", "carr" -> out.add("carrera");
        case "av", "ak", "ac", "avda" -> out.add("avenida");
        case "dg", "diag" -> out.add("diagonal");
        case "tv", "tr", "transv" -> out.add("transversal");
        case "", "no", "n" -> {
        }
        default -> out.add(w);
      }
    }
    return out;
  }

  /** Places whose words start with every word of the query, best first; citySlug may be null. */
  List<Place> search(String query, String citySlug, double[] near) {
    List<String> q = words(query);
    if (q.isEmpty()) {
      return List.of();
    }
    return places.stream()
        .filter(p -> citySlug == null || p.slug().equals(norm(citySlug).replace(" ", "")))
        .filter(p -> q.stream().allMatch(w -> p.words().stream().anyMatch(x -> x.startsWith(w))))
        .sorted(Comparator.comparingDouble(p -> near == null ? 0 : dist(near[0], near[1], p.lat(), p.lng())))
        .toList();
  }

  Place place(String id) {
    return places.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
  }

  Place nearest(double lat, double lng, double maxMetres) {
    return places.stream().filter(p -> dist(lat, lng, p.lat(), p.lng()) <= maxMetres)
        .min(Comparator.comparingDouble(p -> dist(lat, lng, p.lat(), p.lng()))).orElse(null);
  }

  /** The served city whose centre is nearest, or null when none is within 40 km. */
  City cityAt(double lat, double lng) {
    return cities.values().stream().filter(c -> dist(lat, lng, c.lat(), c.lng()) < 40_000)
        .min(Comparator.comparingDouble(c -> dist(lat, lng, c.lat(), c.lng()))).orElse(null);
  }

  String department(Place p) {
    City c = cities.containsKey(p.cityCode()) ? cities.get(p.cityCode()) : cityAt(p.lat(), p.lng());
    return c == null ? "" : c.department();
  }

  static double dist(double lat1, double lng1, double lat2, double lng2) {
    double r = 6_371_000;
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 2 * r * Math.asin(Math.sqrt(Math.min(1, a)));
  }

  /** Degrees clockwise from north; a flat-earth approximation is enough at city scale. */
  static double bearing(double lat1, double lng1, double lat2, double lng2) {
    double east = (lng2 - lng1) * Math.cos(Math.toRadians(lat1));
    return (Math.toDegrees(Math.atan2(east, lat2 - lat1)) + 360) % 360;
  }

  /** A street-grid route: along the origin's parallel first, then along the destination's meridian. */
  static List<double[]> route(double lat1, double lng1, double lat2, double lng2) {
    List<double[]> path = new ArrayList<>();
    path.add(new double[] {lat1, lng1});
    if (lat1 != lat2 && lng1 != lng2) {
      path.add(new double[] {lat1, lng2});
    }
    path.add(new double[] {lat2, lng2});
    return path;
  }

  static double length(List<double[]> path) {
    double m = 0;
    for (int i = 1; i < path.size(); i++) {
      m += dist(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
    }
    return m;
  }

  /** Colombian public holidays: fixed dates, dates moved to Monday, and Easter-based dates. */
  static boolean holiday(LocalDate d) {
    int y = d.getYear();
    List<LocalDate> days = new ArrayList<>();
    for (int[] md : new int[][] {{1, 1}, {5, 1}, {7, 20}, {8, 7}, {12, 8}, {12, 25}}) {
      days.add(LocalDate.of(y, md[0], md[1]));
    }
    for (int[] md : new int[][] {{1, 6}, {3, 19}, {6, 29}, {8, 15}, {10, 12}, {11, 1}, {11, 11}}) {
      days.add(LocalDate.of(y, md[0], md[1]).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)));
    }
    int a = y % 19, b = y / 100, c = y % 100, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
    int h = (19 * a + b - b / 4 - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
    int m = (a + 11 * h + 22 * l) / 451;
    LocalDate easter = LocalDate.of(y, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
    for (int offset : new int[] {-3, -2, 43, 64, 71}) {
      days.add(easter.plusDays(offset));
    }
    return days.contains(d);
  }
}
