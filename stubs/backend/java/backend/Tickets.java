// Stand-in for the app's backends: help-centre tickets on ws?mode=..., with a timeline that advances.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Tickets {
  /** Timeline steps: name, kind, nominal seconds after filing (multiplied by the time scale). */
  private static final Object[][] STEPS = {
    {"Radicado", "principal", 0}, {"Asignado al área responsable", "secundario", 60},
    {"En gestión", "principal", 120}, {"Cerrado", "principal", 300}};
  private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  static final class Ticket {
    int id;
    String number, phone;
    JsonObject type;
    double filed;
    String[] reached = new String[STEPS.length];
  }

  private final BackendServer srv;
  private final List<Ticket> tickets = new ArrayList<>();

  Tickets(BackendServer srv) {
    this.srv = srv;
  }

  Object handle(Http.Req r) {
    String mode = String.valueOf(r.q("mode"));
    if (r.is("GET", "ws") && mode.equals("listarSubtipos")) {
      JsonArray list = new JsonArray();
      for (JsonElement e : srv.geo.seedList("ticketTypes")) {
        if (r.q("solicitante") == null || r.q("solicitante").equals(Http.str(e.getAsJsonObject(), "solicitante"))) {
          list.add(e);
        }
      }
      return Http.obj("data", list);
    } else if (r.is("POST", "ws") && mode.equals("create")) {
      return create(r.query);
    } else if (r.is("GET", "ws") && (mode.equals("listarTickets") || mode.equals("listarTicket"))) {
      boolean byPhone = mode.equals("listarTickets");
      String key = String.valueOf(r.q(byPhone ? "telefono" : "ticket"));
      return Http.obj("data", tickets.stream().filter(t -> (byPhone ? t.phone : t.number).equals(key)).map(this::json).toList());
    }
    throw Http.fail(404, "no such endpoint or mode");
  }

  private JsonObject create(Map<String, String> q) {
    JsonObject type = null;
    for (JsonElement e : srv.geo.seedList("ticketTypes")) {
      JsonObject t = e.getAsJsonObject();
      if (Http.str(t, "id").equals(q.get("id_tipo")) && Http.str(t, "solicitante").equals(q.get("tipo_solicitante"))) {
        type = t;
      }
    }
    String error = type == null ? "Tipo de solicitud no válido"
        : !String.valueOf(q.get("celular")).matches("3\\d{9}") ? "Celular no válido"
        : q.get("descripcion") == null || q.get("descripcion").isBlank() ? "La descripción es obligatoria" : null;
    if (error != null) {
      return Http.obj("status", "ERROR", "data", new JsonArray(), "error", Http.obj("code", "PQS01", "message", error));
    }
    Ticket t = new Ticket();
    t.id = tickets.size() + 1;
    t.number = String.valueOf(LocalDate.now(Fares.ZONE).getYear() * 10000 + t.id);
    t.phone = q.get("celular");
    t.type = type;
    t.filed = srv.sim();
    tickets.add(t);
    tick();
    return Http.obj("status", "OK", "data", List.of(Http.obj("id", String.valueOf(t.id), "ticket", t.number)));
  }

  void tick() {
    for (Ticket t : tickets) {
      for (int i = 0; i < STEPS.length; i++) {
        if (t.reached[i] == null && srv.sim() - t.filed >= (Integer) STEPS[i][2]) {
          t.reached[i] = STAMP.format(LocalDateTime.now(Fares.ZONE));
        }
      }
    }
  }

  private JsonObject json(Ticket t) {
    List<JsonObject> steps = new ArrayList<>();
    String state = "";
    for (int i = 0; i < STEPS.length; i++) {
      boolean done = t.reached[i] != null;
      if (done && STEPS[i][1].equals("principal")) {
        state = (String) STEPS[i][0];
      }
      steps.add(Http.obj("nombre", STEPS[i][0], "fecha", done ? t.reached[i] : "", "color", done ? "green" : "gray",
          "link", "", "secuencia", i + 1, "tipo", STEPS[i][1]));
    }
    return Http.obj("id", String.valueOf(t.id), "ticket", t.number, "tipo", Http.str(t.type, "nombre"), "estado", state,
        "fecha", t.reached[0], "genero", Http.str(t.type, "genero"), "tiempo_respuesta", "15 días hábiles", "estados", steps);
  }
}
