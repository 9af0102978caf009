// Stand-in for the app's backends: reservations with date rules, their states, and the ride each one becomes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reservations {
  /** Nominal seconds, multiplied by the time scale. */
  static final double MIN_LEAD = 3600;
  static final double ACTIVE_BEFORE = 1800;
  static final double ASSIGN_BEFORE = 900;
  static final double BLOCK_AFTER_CANCEL = 86400;
  static final long MAX_AHEAD_MS = 30L * 86_400_000;
  private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-M-d'T'H:m[:s]");
  private static final List<String> EDITABLE = List.of("NUEVO", "ACTIVO");

  static final class Resv {
    int id;
    long at;
    JsonObject s;
    String base;
    Users.User user;
    Rides.Ride ride;
  }

  private final BackendServer srv;
  private final Map<Integer, Resv> all = new LinkedHashMap<>();
  private int next = 9001;

  Reservations(BackendServer srv) {
    this.srv = srv;
  }

  Object handle(Http.Req r) {
    if (r.is("POST", "crearReserva")) {
      return save(r.body(), null, "http://" + r.host + "/");
    } else if (r.is("POST", "editarReserva")) {
      Resv x = find(Http.str(r.body(), "idReserva"));
      if (x == null) {
        return envelope(false, "RE04", "La reserva no existe");
      }
      return save(r.body(), x, x.base);
    } else if (r.is("POST", "buscarReservaTelefono")) {
      String phone = Http.needStr(r.body(), "telefonoOrigen");
      JsonArray list = new JsonArray();
      all.values().stream().filter(x -> x.user.phone.equals(phone)).sorted(Comparator.comparingLong((Resv x) -> x.at).reversed())
          .forEach(x -> list.add(x.s));
      JsonObject out = list.isEmpty() ? envelope(true, "RE04", "No tienes reservas") : envelope(true, "RE03", "Reservas");
      out.add("listaRespuestaReserva", list);
      return out;
    } else if (r.is("POST", "buscarReservaIdreserva")) {
      Resv x = find(Http.str(r.body(), "idreserva"));
      return x == null ? envelope(false, "RE04", "La reserva no existe") : withBody(envelope(true, "RE03", "Reserva"), x);
    } else if (r.is("POST", "cancelarReservaIdreserva")) {
      return cancel(find(Http.str(r.body(), "idreserva")));
    }
    throw Http.fail(404, "no such endpoint");
  }

  private Resv find(String id) {
    Integer n = Http.intOf(id);
    return n == null ? null : all.get(n);
  }

  private JsonObject save(JsonObject b, Resv old, String base) {
    Users.User u = srv.rides.check(b);
    Long at = parse(Http.str(b, "fechaReserva"));
    long now = System.currentTimeMillis();
    if (at == null) {
      return envelope(false, "RE02", "La fecha de la reserva no es válida");
    }
    if (old != null && (old.user != u || !EDITABLE.contains(Http.str(old.s, "estadoReserva")))) {
      return envelope(false, "RE09", "La reserva ya no se puede editar");
    }
    if (old == null && now < u.reservationsBlockedUntil) {
      return envelope(false, "RE15", "Cancelaste una reserva recientemente; podrás reservar de nuevo en 24 horas");
    }
    long lead = srv.scaledMillis(MIN_LEAD);
    if (at < now + lead || at > now + MAX_AHEAD_MS) {
      return envelope(false, "RE01", "La reserva debe ser entre " + Math.max(1, lead / 60_000) + " minutos y 30 días antes del viaje");
    }
    Resv x = old != null ? old : new Resv();
    if (old == null) {
      x.id = next++;
      x.user = u;
      x.base = base;
      all.put(x.id, x);
    }
    x.at = at;
    x.s = b.deepCopy();
    x.s.remove("estado");
    x.s.remove("id");
    srv.rides.fill(x.s, u);
    x.s.addProperty("idReserva", x.id);
    x.s.addProperty("fechaReserva", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00")
        .format(LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(at), Fares.ZONE)));
    setState(x, "NUEVO");
    tick();
    return withBody(envelope(true, old == null ? "RE00" : "RE08", old == null ? "Reserva creada" : "Reserva actualizada"), x);
  }

  private JsonObject cancel(Resv x) {
    if (x == null) {
      return envelope(false, "R08", "La reserva no existe");
    }
    String state = Http.str(x.s, "estadoReserva");
    if (!EDITABLE.contains(state) && !state.equals("EN_ASIGNACION")) {
      return envelope(false, "R08", "La reserva ya no se puede cancelar");
    }
    if (x.ride != null) {
      srv.rides.cancel(x.ride, "AppUsuario|Reserva cancelada");
    }
    setState(x, "CANCELADO");
    x.user.reservationsBlockedUntil = System.currentTimeMillis() + srv.scaledMillis(BLOCK_AFTER_CANCEL);
    return envelope(true, "R07", "Reserva cancelada");
  }

  /** Moves reservations on as their date nears; at the assignment point each becomes a real ride. */
  void tick() {
    long now = System.currentTimeMillis();
    for (Resv x : all.values()) {
      if (!EDITABLE.contains(Http.str(x.s, "estadoReserva"))) {
        continue;
      }
      if (now >= x.at - srv.scaledMillis(ASSIGN_BEFORE)) {
        setState(x, "EN_ASIGNACION");
        JsonObject ride = x.s.deepCopy();
        ride.addProperty("estado", "NUEVO");
        ride.remove("costo");
        ride.remove("estadoReserva");
        try {
          x.ride = srv.rides.create(ride, x.base, false);
          x.s.addProperty("idServicioRa", x.ride.id);
        } catch (Http.Fail f) {
          System.err.println("backend reservation " + x.id + " cannot become a ride: " + f.getMessage());
          setState(x, "ABANDONADO");
        }
      } else {
        setState(x, now >= x.at - srv.scaledMillis(ACTIVE_BEFORE) ? "ACTIVO" : "NUEVO");
      }
    }
  }

  /** Called on every ride state change. */
  void rideChanged(Rides.Ride r) {
    for (Resv x : all.values()) {
      if (x.ride == r && "EN_ASIGNACION".equals(Http.str(x.s, "estadoReserva"))) {
        if (r.state.equals("CONFIRMADO")) {
          x.s.addProperty("id", r.id);
          setState(x, "CONFIRMADO");
        } else if (r.state.equals("ABANDONADO") || r.state.equals("CANCELADO")) {
          setState(x, r.state);
        }
      }
    }
  }

  private void setState(Resv x, String state) {
    if (!state.equals(Http.str(x.s, "estadoReserva"))) {
      x.s.addProperty("estadoReserva", state);
      System.err.println("backend reservation " + x.id + " -> " + state);
    }
  }

  static Long parse(String date) {
    try {
      return LocalDateTime.parse(date.trim(), DATE).withSecond(0).atZone(Fares.ZONE).toInstant().toEpochMilli();
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static JsonObject envelope(boolean ok, String code, String message) {
    return Http.obj("status", ok, "statusCode", code, "userMessage", message, "developerMessager", code + " " + message);
  }

  private static JsonObject withBody(JsonObject envelope, Resv x) {
    envelope.add("respuestaReserva", x.s);
    return envelope;
  }
}
