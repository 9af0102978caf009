// Stand-in for the app's backends: simulated drivers, the ride state machine, chat, ratings, history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Rides {
  static final List<String> OPEN = List.of("NUEVO", "CONFIRMADO", "ALFRENTE", "ABORDOCONFIRMADO");
  static final List<String> ASSIGNED = List.of("CONFIRMADO", "ALFRENTE", "ABORDOCONFIRMADO");
  static final List<String> CLASSES = List.of("NORMAL", "PREMIUM", "LUJO");
  /** Nominal seconds (multiplied by the time scale on the wall clock). */
  static final double MIN_STATE = 15;
  static final double WAIT_AT_PICKUP = 20;
  static final int EXPIRY = 90;
  static final double SEARCH_RADIUS = 8000;

  static final class Driver {
    JsonObject info;
    String id;
    int rank;
    double homeLat, homeLng, lat, lng, speed, bearing;
    long time = System.currentTimeMillis();
    final List<double[]> path = new ArrayList<>();
    Ride ride;
  }

  static final class Ride {
    int id;
    JsonObject s, pago;
    String state, base;
    double since, metres, seconds;
    Driver driver;
    Users.User user;
    Integer score;
    final List<JsonObject> chat = new ArrayList<>();
  }

  private final BackendServer srv;
  private final Random random = new Random(7);
  final Map<String, Driver> drivers = new LinkedHashMap<>();
  final Map<Integer, Ride> rides = new LinkedHashMap<>();
  /** A 16x16 grey avatar served as every driver's photo. */
  private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAQElEQVR42o3N2w0AIA"
      + "gDwO4/AOtWAQExJtovuPAANWKxEtkuwt6rgDnthQPzEiEd5BfqaEAFMR9b820DXuDIGwacKtER8ZJC+QAAAABJRU5ErkJggg==");
  private int nextRide = 70001;
  private int nextMessage = 1;

  Rides(BackendServer srv) {
    this.srv = srv;
    srv.geo.seedList("drivers").forEach(e -> {
      Driver d = new Driver();
      d.info = e.getAsJsonObject();
      d.id = Http.str(d.info, "id");
      d.rank = CLASSES.indexOf(Http.str(d.info, "tipo"));
      Geo.City c = srv.geo.cities.get(d.info.get("ciudad").getAsInt());
      d.homeLat = c.lat();
      d.homeLng = c.lng();
      d.lat = c.lat() + (random.nextDouble() * 2 - 1) * 0.027;
      d.lng = c.lng() + (random.nextDouble() * 2 - 1) * 0.027;
      drivers.put(d.id, d);
    });
  }

  Object handleTl(Http.Req r) {
    if (r.is("POST", "crearServicioUsuario")) {
      Ride ride = create(r.body(), "http://" + r.host + "/", true);
      return ride.s;
    } else if (r.is("POST", "consultarServicioXidServicioUsuario")) {
      return ride(Http.num(r.body(), "id")).s;
    } else if (r.is("POST", "consultarServicioUsuarioUsuario")) {
      return driverInfo(ride(Http.num(r.body(), "id")));
    } else if (r.is("POST", "cancelarServicioUsuario")) {
      return cancel(ride(Http.num(r.body(), "id")), Http.str(r.body(), "motivoRechazo"));
    } else if (r.is("POST", "calificarServicioUsuario")) {
      return rate(r.body());
    } else if (r.is("POST", "enviarMensajeUsuario")) {
      return message(r.body());
    } else if (r.is("POST", "usuarioendpoint/1/servicioActual/*")) {
      return current(r.arg(0));
    } else if (r.is("GET", "fotos/*")) {
      return photo(r.arg(0).replace(".png", ""));
    }
    throw Http.fail(404, "no such endpoint");
  }

  Object handleLoc(Http.Req r) {
    if (r.is("POST", "findidcond")) {
      Driver d = drivers.get(Http.needStr(r.body(), "idConductor"));
      if (d == null) {
        throw Http.fail(404, "unknown driver");
      }
      return position(d, null);
    } else if (r.is("POST", "nearpoints")) {
      JsonObject b = r.body();
      double lat = Http.need(b, "lat");
      double lng = Http.need(b, "lng");
      int limit = Http.has(b, "limit") ? b.get("limit").getAsInt() : 12;
      long window = Http.has(b, "maxtime") ? b.get("maxtime").getAsLong() * 60_000 : 3_600_000;
      long now = System.currentTimeMillis();
      JsonArray out = new JsonArray();
      drivers.values().stream().filter(d -> d.ride == null && now - d.time <= window)
          .filter(d -> Geo.dist(lat, lng, d.lat, d.lng) <= 10_000)
          .sorted(Comparator.comparingDouble(d -> Geo.dist(lat, lng, d.lat, d.lng))).limit(limit)
          .forEach(d -> out.add(position(d, Geo.dist(lat, lng, d.lat, d.lng))));
      return out;
    }
    throw Http.fail(404, "no such endpoint");
  }

  /** Checks a ride or reservation request and returns its rider. */
  Users.User check(JsonObject b) {
    Double legado = Http.num(b, "usuario");
    Users.User u = legado == null ? null : srv.users.byLegado(legado.intValue());
    if (u == null || !u.validated) {
      throw Http.fail(400, "unknown rider");
    }
    if (Http.has(b, "telefonoOrigen") && !u.phone.equals(Http.str(b, "telefonoOrigen"))) {
      throw Http.fail(400, "telefonoOrigen does not match the rider");
    }
    Http.need(b, "latitud");
    Http.need(b, "longitud");
    Http.needStr(b, "direccionPrincipal");
    if (Http.intOf(Http.str(b, "procesoJBPM")) == null) {
      throw Http.fail(400, "procesoJBPM must be numeric");
    }
    String type = Http.has(b, "tipoServicio") ? Http.str(b, "tipoServicio") : "NORMAL";
    String pay = Http.needStr(b, "medioPago");
    if (!CLASSES.contains(type)) {
      throw Http.fail(400, "tipoServicio must be one of " + CLASSES);
    }
    switch (pay) {
      case "EFECTIVO" -> {
        if (type.equals("LUJO")) {
          throw Http.fail(400, "LUJO cannot be paid in cash");
        }
      }
      case "TARJETA" -> {
        Double card = Http.num(b, "idCard");
        if (card == null || !srv.pay.usableCard(u.legado, card.intValue())) {
          throw Http.fail(400, "idCard is not a validated, unlocked card of the rider");
        }
      }
      case "VALE" -> {
        String vale = Http.str(b, "numeroVale");
        boolean inUse = rides.values().stream().anyMatch(x -> OPEN.contains(x.state) && vale != null
            && vale.equals(Http.str(x.s, "numeroVale")));
        if (!srv.pay.voucherUsable(vale) || inUse) {
          throw Http.fail(400, "numeroVale is not an unused voucher");
        }
      }
      default -> throw Http.fail(400, "medioPago must be EFECTIVO, TARJETA or VALE");
    }
    return u;
  }

  /** Fills the fields the server owns (pickup area, display address, expiry, vehicle, assignment, date). */
  void fill(JsonObject s, Users.User u) {
    double lat = s.get("latitud").getAsDouble();
    double lng = s.get("longitud").getAsDouble();
    Geo.Place near = srv.geo.nearest(lat, lng, 3000);
    String barrio = near == null ? "Sin barrio" : near.barrio();
    s.addProperty("barrioOrigen", barrio);
    s.addProperty("direccionMostrar", Http.str(s, "direccionPrincipal") + ", " + barrio);
    s.addProperty("caducidadAsignacionServicio", EXPIRY);
    s.addProperty("tamanoVehiculo", "ESTANDAR");
    s.addProperty("tipoAsignacion", "AUTOMATICA");
    s.addProperty("fecha", System.currentTimeMillis());
    s.addProperty("telefonoOrigen", u.phone);
    for (String[] kv : new String[][] {{"nombreUsuario", u.name}, {"origen", "APP"}, {"tipoServicio", "NORMAL"}}) {
      if (!Http.has(s, kv[0])) {
        s.addProperty(kv[0], kv[1]);
      }
    }
    s.addProperty("propina", Math.round(Http.has(s, "propina") ? s.get("propina").getAsDouble() : 0));
    if (Http.has(s, "costo")) {
      s.addProperty("costo", Math.round(s.get("costo").getAsDouble()));
    }
  }

  Ride create(JsonObject b, String base, boolean single) {
    Users.User u = check(b);
    if (single && rides.values().stream().anyMatch(x -> x.user == u && OPEN.contains(x.state))) {
      throw Http.fail(409, "the rider already has an open ride");
    }
    Ride r = new Ride();
    r.id = nextRide++;
    r.s = b.deepCopy();
    r.user = u;
    r.base = base;
    r.s.addProperty("id", r.id);
    fill(r.s, u);
    to(r, "NUEVO");
    rides.put(r.id, r);
    return r;
  }

  private Ride ride(Double id) {
    Ride r = id == null ? null : rides.get(id.intValue());
    if (r == null) {
      throw Http.fail(404, "unknown ride");
    }
    return r;
  }

  void tick(double dt) {
    for (Driver d : drivers.values()) {
      if (d.path.isEmpty() && d.ride == null) {
        double lat = d.homeLat + (random.nextDouble() * 2 - 1) * 0.03;
        double lng = d.homeLng + (random.nextDouble() * 2 - 1) * 0.03;
        d.path.addAll(Geo.route(d.lat, d.lng, lat, lng));
      }
      double moved = move(d, dt);
      if (d.ride != null && d.ride.state.equals("ABORDOCONFIRMADO")) {
        d.ride.metres += moved;
        d.ride.seconds += dt;
      }
    }
    for (Ride r : new ArrayList<>(rides.values())) {
      if (OPEN.contains(r.state)) {
        step(r);
      }
    }
  }

  private double move(Driver d, double dt) {
    double left = Geo.SPEED * dt;
    double moved = 0;
    while (left > 0 && !d.path.isEmpty()) {
      double[] to = d.path.get(0);
      double gap = Geo.dist(d.lat, d.lng, to[0], to[1]);
      if (gap > 0.5) {
        d.bearing = Geo.bearing(d.lat, d.lng, to[0], to[1]);
      }
      if (gap <= left) {
        d.lat = to[0];
        d.lng = to[1];
        d.path.remove(0);
        left -= gap;
        moved += gap;
      } else {
        d.lat += (to[0] - d.lat) * left / gap;
        d.lng += (to[1] - d.lng) * left / gap;
        moved += left;
        left = 0;
      }
    }
    d.speed = moved > 0 ? Geo.SPEED : 0;
    d.time = System.currentTimeMillis();
    return moved;
  }

  private void step(Ride r) {
    double age = srv.sim() - r.since;
    Driver d = r.driver;
    double lat = r.s.get("latitud").getAsDouble();
    double lng = r.s.get("longitud").getAsDouble();
    switch (r.state) {
      case "NUEVO" -> {
        if (age < MIN_STATE) {
          return;
        }
        int rank = CLASSES.indexOf(Http.str(r.s, "tipoServicio"));
        Driver free = drivers.values().stream().filter(x -> x.ride == null && x.rank >= rank)
            .filter(x -> Geo.dist(lat, lng, x.lat, x.lng) <= SEARCH_RADIUS)
            .min(Comparator.comparingDouble(x -> Geo.dist(lat, lng, x.lat, x.lng))).orElse(null);
        if (free != null) {
          assign(r, free);
          to(r, "CONFIRMADO");
        } else if (age >= EXPIRY) {
          to(r, "ABANDONADO");
          close(r);
        }
      }
      case "CONFIRMADO" -> {
        if (age >= MIN_STATE && d.path.isEmpty() && Geo.dist(lat, lng, d.lat, d.lng) <= 50) {
          to(r, "ALFRENTE");
        }
      }
      case "ALFRENTE" -> {
        if (age >= WAIT_AT_PICKUP) {
          double[] end = destination(r);
          d.path.addAll(Geo.route(d.lat, d.lng, end[0], end[1]));
          to(r, "ABORDOCONFIRMADO");
        }
      }
      case "ABORDOCONFIRMADO" -> {
        if (age >= MIN_STATE && d.path.isEmpty()) {
          finish(r);
        }
      }
      default -> {
      }
    }
  }

  /** The requested destination, or a point about 2 km away when the rider gave none. */
  private double[] destination(Ride r) {
    Double lat = Http.num(r.s, "latitudDestino");
    Double lng = Http.num(r.s, "longitudDestino");
    if (lat != null && lng != null && (lat != 0 || lng != 0)) {
      return new double[] {lat, lng};
    }
    double a = random.nextDouble() * 2 * Math.PI;
    return new double[] {r.driver.lat + 0.0128 * Math.cos(a), r.driver.lng + 0.0128 * Math.sin(a)};
  }

  private void assign(Ride r, Driver d) {
    d.ride = r;
    r.driver = d;
    d.path.clear();
    d.path.addAll(Geo.route(d.lat, d.lng, r.s.get("latitud").getAsDouble(), r.s.get("longitud").getAsDouble()));
    JsonObject i = d.info;
    r.s.addProperty("idConductorAsignado", d.id);
    r.s.addProperty("nombreConductorAsignado", Http.str(i, "nombres"));
    r.s.addProperty("placaAutomovilAsignado", Http.str(i, "placa"));
    r.s.addProperty("marcaAutomovilAsignado", Http.str(i, "marca"));
    r.s.addProperty("lineaAutomovilAsignado", Http.str(i, "linea"));
    r.s.addProperty("promedioConductorAsignado", i.get("promedio").getAsDouble());
    r.s.addProperty("telefonoDestino", Http.str(i, "celular"));
    r.s.addProperty("photoDriver", r.base + "tl/fotos/" + d.id + ".png");
  }

  private void to(Ride r, String state) {
    r.state = state;
    r.since = srv.sim();
    r.s.addProperty("estado", state);
    System.err.println("backend ride " + r.id + " -> " + state);
    srv.resv.rideChanged(r);
  }

  private void finish(Ride r) {
    if (!Http.has(r.s, "costo")) {
      double lat = r.s.get("latitud").getAsDouble();
      double lng = r.s.get("longitud").getAsDouble();
      Geo.City city = srv.geo.cities.get(r.s.has("idCiudad") ? r.s.get("idCiudad").getAsInt() : 0);
      if (city == null) {
        city = srv.geo.cityAt(lat, lng);
      }
      if (city == null) {
        city = srv.geo.cities.values().iterator().next();
      }
      boolean airport = srv.fares.nearAirport(lat, lng) || srv.fares.nearAirport(r.driver.lat, r.driver.lng);
      r.s.addProperty("costo", srv.fares.taximeter(city, r.metres, r.seconds, airport, Http.str(r.s, "tipoServicio")));
    }
    int cost = r.s.get("costo").getAsInt();
    switch (Http.str(r.s, "medioPago")) {
      case "TARJETA" -> {
        boolean paid = srv.pay.charge(r.user.legado, r.s.get("idCard").getAsInt(), cost);
        r.pago = Http.obj("pagado", paid, "procesado", true);
        r.s.addProperty("descPago", paid ? "Pago Aprobado" : "Pago Rechazado");
      }
      case "VALE" -> srv.pay.consumeVoucher(Http.str(r.s, "numeroVale"));
      default -> {
      }
    }
    to(r, "CUMPLIDO");
    close(r);
  }

  private void close(Ride r) {
    if (r.driver != null) {
      r.driver.ride = null;
      r.driver.path.clear();
    }
    srv.pay.settleBonds(r.id, r.state.equals("CUMPLIDO"));
  }

  JsonObject cancel(Ride r, String reason) {
    if (!List.of("NUEVO", "CONFIRMADO", "ALFRENTE").contains(r.state)) {
      throw Http.fail(409, "the ride can no longer be cancelled");
    }
    r.s.addProperty("motivoRechazo", reason == null ? "AppUsuario" : reason);
    to(r, "CANCELADO");
    close(r);
    return r.s;
  }

  private JsonObject rate(JsonObject b) {
    Double score = Http.num(b, "calificacion");
    Ride r = ride(Http.num(b, "servicio"));
    if (score == null || score < 1 || score > 5 || score % 1 != 0) {
      throw Http.fail(400, "calificacion must be 1 to 5");
    }
    if (!r.state.equals("CUMPLIDO") || r.driver == null || r.score != null) {
      throw Http.fail(409, "only a finished ride can be rated, once");
    }
    r.score = score.intValue();
    JsonObject i = r.driver.info;
    int count = i.get("calificaciones").getAsInt();
    double avg = (i.get("promedio").getAsDouble() * count + r.score) / (count + 1);
    i.addProperty("calificaciones", count + 1);
    i.addProperty("promedio", Math.round(avg * 100) / 100.0);
    return Http.obj("calificacion", r.score, "servicio", r.id, "comentario", Http.str(b, "comentario"));
  }

  private JsonObject message(JsonObject b) {
    Ride r = ride(Http.num(b, "servicio"));
    String text = Http.str(b, "mensaje");
    if (text == null || text.isBlank()) {
      throw Http.fail(400, "mensaje required");
    }
    if (!ASSIGNED.contains(r.state)) {
      throw Http.fail(409, "chat is open only while a driver is assigned");
    }
    JsonObject m = Http.obj("id", nextMessage++, "mensaje", text, "fechaCreacion", System.currentTimeMillis(),
        "servicio", r.id, "toUser", false);
    r.chat.add(m);
    return m;
  }

  private JsonObject current(String phone) {
    Ride r = rides.values().stream().filter(x -> x.user.phone.equals(phone) && ASSIGNED.contains(x.state))
        .reduce((a, b) -> b).orElse(null);
    if (r == null) {
      return Http.obj("status", false, "statusCode", "US02", "developerMessage", "no open ride with a driver",
          "userMessage", "No tienes un servicio en curso");
    }
    return Http.obj("status", true, "statusCode", "US01", "object", r.s, "developerMessage", "",
        "userMessage", "Servicio en curso");
  }

  private JsonObject driverInfo(Ride r) {
    JsonArray list = new JsonArray();
    if (r.driver != null) {
      JsonObject i = r.driver.info;
      list.add(Http.obj(
          "conductor", Http.obj("id", r.driver.id, "nombres", Http.str(i, "nombres"), "celular", Http.str(i, "celular"),
              "email", Http.str(i, "email")),
          "automovil", Http.obj("placa", Http.str(i, "placa"), "marca", Http.str(i, "marca"), "linea", Http.str(i, "linea")),
          "indicadores", Http.obj("calificaciones", i.get("calificaciones").getAsInt(), "promedio",
              i.get("promedio").getAsDouble()),
          "photoUrl", r.base + "tl/fotos/" + r.driver.id + ".png"));
    }
    return Http.obj("idServicio", r.id, "estadoServicio", r.state, "conductores", list);
  }

  private JsonObject position(Driver d, Double metres) {
    return Http.obj("_id", d.id, "evento", d.ride == null ? "LIBRE" : "EN_SERVICIO",
        "location", Http.obj("type", "Point", "coordinates", new double[] {d.lng, d.lat}),
        "speed", d.speed, "time", d.time, "bearing", Math.round(d.bearing * 10) / 10.0,
        "dist", metres == null ? null : Http.obj("calculated", Math.round(metres * 10) / 10.0));
  }

  private Http.Raw photo(String id) {
    if (!drivers.containsKey(id)) {
      throw Http.fail(404, "unknown driver");
    }
    return new Http.Raw(200, "image/png", PHOTO, null);
  }

  JsonObject history(int legado, int page, int size) {
    List<Ride> done = rides.values().stream().filter(r -> r.user.legado == legado && r.state.equals("CUMPLIDO"))
        .sorted(Comparator.comparingInt((Ride r) -> -r.id))
        .toList();
    List<JsonObject> content = done.stream().skip((long) page * size).limit(size)
        .map(r -> Http.obj("id", r.id, "fecha", r.s.get("fecha"), "direccionPrincipal", r.s.get("direccionPrincipal"),
            "direccionDestino", r.s.get("direccionDestino"), "costo", r.s.get("costo"), "propina", r.s.get("propina"),
            "medioPago", r.s.get("medioPago")))
        .toList();
    int pages = (done.size() + size - 1) / size;
    return Http.obj("content", content, "number", page, "size", size, "numberOfElements", content.size(),
        "totalElements", done.size(), "totalPages", pages, "first", page == 0, "last", page >= pages - 1,
        "empty", content.isEmpty());
  }

  JsonObject details(Integer id) {
    Ride r = ride(id == null ? null : id.doubleValue());
    JsonObject s = r.s;
    return Http.obj("id", r.id, "automovilAsignadoId", s.get("marcaAutomovilAsignado"), "calificacionConductorAsignado", r.score,
        "costo", s.get("costo"), "direccionDestino", s.get("direccionDestino"), "direccionPrincipal", s.get("direccionPrincipal"),
        "estado", r.state, "fecha", s.get("fecha"), "fechaLegible", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(Fares.ZONE)
            .format(Instant.ofEpochMilli(s.get("fecha").getAsLong())),
        "medioPago", s.get("medioPago"), "nombreConductorAsignado", s.get("nombreConductorAsignado"),
        "placaAutomovilAsignado", s.get("placaAutomovilAsignado"), "propina", s.get("propina"),
        "latitud", s.get("latitud"), "longitud", s.get("longitud"),
        "latitudDestino", s.get("latitudDestino"), "longitudDestino", s.get("longitudDestino"),
        "numeroVale", s.get("numeroVale"), "pago", r.pago);
  }
}
