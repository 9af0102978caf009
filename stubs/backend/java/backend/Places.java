// Stand-in for the app's backends: the third-party look-ups (routing, HERE, Lupap, Google geocoding) from the gazetteer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

final class Places {
  /** Lupap's reverse geocoding answers only when a gazetteer entry is this close. */
  private static final double REVERSE_RADIUS = 3000;
  /** Google's reverse geocoding answers for any point of a city: its nearest entry within this reach. */
  private static final double GOOGLE_REACH = 25_000;

  private final BackendServer srv;

  Places(BackendServer srv) {
    this.srv = srv;
  }

  Object handle(String group, Http.Req r) {
    boolean lupap = group.equals("lupap");
    if (group.equals("route") && r.is("POST", "driving")) {
      key(r.q("apiKey"));
      return route(r.body());
    } else if (group.equals("here") && r.is("GET", "autosuggest")) {
      key(r.q("apiKey"));
      return autosuggest(r);
    } else if (lupap && r.is("GET", "suggestions")) {
      JsonArray out = new JsonArray();
      srv.geo.search(Http.needQ(r, "q"), r.q("city"), null).stream().limit(10).forEach(p -> out.add(
          Http.obj("id", p.id(), "name", p.title(), "city", p.city(), "type", p.name() != null ? "place" : "address")));
      return out;
    } else if (lupap && r.is("GET", "place/*")) {
      return lupap(found(srv.geo.place(r.arg(0))));
    } else if (lupap && r.is("GET", "co/*")) {
      List<Geo.Place> hits = srv.geo.search(Http.needQ(r, "a"), r.arg(0), null);
      return lupap(found(hits.isEmpty() ? null : hits.get(0)));
    } else if (lupap && r.is("GET", "reverse")) {
      double[] p = Http.latLng(r.q("lat") + "," + (r.q("lng") != null ? r.q("lng") : r.q("lon")));
      return lupap(found(srv.geo.nearest(p[0], p[1], REVERSE_RADIUS)));
    } else if (group.equals("google") && r.is("GET", "geocode/json")) {
      return geocode(r);
    }
    throw Http.fail(404, "no such endpoint");
  }

  private static void key(String key) {
    if (key == null || key.isBlank()) {
      throw Http.fail(401, "apiKey required");
    }
  }

  private static Geo.Place found(Geo.Place p) {
    if (p == null) {
      throw Http.fail(404, "no place found");
    }
    return p;
  }

  /** routes[0] with GeoJSON [lng, lat] coordinates; accepts lat/lng, lat/lon or latitude/longitude points. */
  private static JsonObject route(JsonObject b) {
    double[] from = point(b, "origin");
    double[] to = point(b, "destination");
    List<double[]> path = Geo.route(from[0], from[1], to[0], to[1]);
    double metres = Geo.length(path);
    return Http.obj("routes", List.of(Http.obj(
        "geometry", Http.obj("type", "LineString", "coordinates", path.stream().map(p -> new double[] {p[1], p[0]}).toList()),
        "duration", Math.round(metres / Geo.SPEED), "distance", Math.round(metres))));
  }

  private static double[] point(JsonObject b, String key) {
    JsonObject p = b.has(key) && b.get(key).isJsonObject() ? b.getAsJsonObject(key) : null;
    Double lat = p == null ? null : Http.has(p, "lat") ? Http.num(p, "lat") : Http.num(p, "latitude");
    Double lng = p == null ? null : Http.has(p, "lng") ? Http.num(p, "lng") : Http.has(p, "lon") ? Http.num(p, "lon") : Http.num(p, "longitude");
    if (lat == null || lng == null) {
      throw Http.fail(400, key + " needs lat and lng");
    }
    return new double[] {lat, lng};
  }

  private JsonObject autosuggest(Http.Req r) {
    String in = r.q("in");
    String at = r.q("at");
    int limit = Http.intOf(r.q("limit")) == null ? 20 : Http.intOf(r.q("limit"));
    JsonArray items = new JsonArray();
    // HERE autosuggest finds places in any country, but this stub returns an empty item list for
    // any "in" filter other than the Colombia country code.
    if (in == null || in.equalsIgnoreCase("countryCode:COL")) {
      double[] near = at == null || at.isBlank() ? null : Http.latLng(at);
      srv.geo.search(Http.needQ(r, "q"), null, near).stream().limit(limit).forEach(p -> items.add(Http.obj(
          "id", p.id(), "title", p.title(),
          "address", Http.obj("label", (p.name() != null ? p.name() + ", " : "") + p.address() + ", " + p.barrio() + ", "
              + p.city() + ", Colombia", "street", p.address(), "city", p.city(), "state", srv.geo.department(p),
              "countryName", "Colombia"),
          "position", Http.obj("lat", p.lat(), "lng", p.lng()))));
    }
    return Http.obj("items", items);
  }

  private JsonObject lupap(Geo.Place p) {
    return Http.obj("response", Http.obj(
        "geometry", Http.obj("type", "Point", "coordinates", new double[] {p.lng(), p.lat()}),
        "properties", Http.obj("commonName", p.name(), "address", p.address(), "city", p.city(),
            "country", "Colombia", "admin1", p.localidad(),
            "admin4", p.barrio())));
  }

  private JsonObject geocode(Http.Req r) {
    // Google's Geocoding API rejects a key it does not recognise, but this stub accepts any
    // non-blank key.
    if (r.q("key") == null || r.q("key").isBlank()) {
      return Http.obj("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "results", new JsonArray());
    }
    double[] at = Http.latLng(r.q("latlng"));
    Geo.Place p = srv.geo.nearest(at[0], at[1], GOOGLE_REACH);
    if (p == null) {
      return Http.obj("status", "ZERO_RESULTS", "results", new JsonArray());
    }
    String dept = srv.geo.department(p);
    List<JsonObject> parts = List.of(
        component(p.address(), "street_address"), component(p.barrio(), "neighborhood", "political"),
        component(p.localidad(), "sublocality", "political"), component(p.city(), "locality", "political"),
        component(dept, "administrative_area_level_1", "political"), component("Colombia", "country", "political"));
    // Google's reverse geocoding usually returns several results, from street address up to
    // country, but this stub returns a single result built from the nearest gazetteer entry.
    return Http.obj("status", "OK", "results", List.of(Http.obj(
        "formatted_address", p.address() + ", " + p.barrio() + ", " + p.city() + ", " + dept + ", Colombia",
        "address_components", parts)));
  }

  private static JsonObject component(String name, String... types) {
    return Http.obj("long_name", name, "short_name", name.equals("Colombia") ? "CO" : name, "types", List.of(types));
  }
}
