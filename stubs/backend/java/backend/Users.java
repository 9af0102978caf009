// Stand-in for the app's backends: riders, phone login with LU codes, SMS codes, devices and session tokens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

final class Users {
  static final class User {
    String id, phone, name, email, device, pendingDevice, sms;
    int legado;
    boolean validated;
    JsonArray favoritos = new JsonArray(), tokens = new JsonArray();
    long linked, lastSession, reservationsBlockedUntil;
    final Set<String> sessions = new HashSet<>();
  }

  private final BackendServer srv;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, User> byId = new HashMap<>();
  private final Map<String, User> byPhone = new HashMap<>();
  private final Map<Integer, User> byLegado = new HashMap<>();
  private final Map<String, User> bySession = new HashMap<>();
  private int nextLegado = 100001;

  Users(BackendServer srv) {
    this.srv = srv;
  }

  Object handle(Http.Req r) {
    if (r.is("POST", "usuario/ingresar")) {
      return login(r.body());
    } else if (r.is("POST", "usuario/validar")) {
      return validate(r.body());
    } else if (r.is("POST", "usuario/enviocodigovalidacion")) {
      return resend(r.body());
    } else if (r.is("PUT", "usuario/actualizar")) {
      return update(r.body());
    } else if (r.is("POST", "usuario/migrar")) {
      return migrate(r.body());
    } else if (r.is("POST", "usuario/refrescarsesion")) {
      return refresh(r.body());
    } else if (r.is("POST", "usuario/actualizarlegado")) {
      return legacy(r.body());
    } else if (r.is("GET", "historial/servicios/idusuario/*/pagina/*")) {
      Integer legado = Http.intOf(r.arg(0));
      Integer page = Http.intOf(r.arg(1));
      if (legado == null || page == null || page < 0) {
        throw Http.fail(400, "numeric user id and page >= 0 expected");
      }
      return srv.rides.history(legado, page, 20);
    } else if (r.is("GET", "historial/servicios/idservicio/*")) {
      return srv.rides.details(Http.intOf(r.arg(0)));
    }
    throw Http.fail(404, "no such endpoint");
  }

  User byLegado(int legado) {
    return byLegado.get(legado);
  }

  /** The user of an "Authorization: Bearer <token>" header, or null. */
  User bySession(String header) {
    if (header == null || !header.startsWith("Bearer ")) {
      return null;
    }
    return bySession.get(header.substring(7).trim());
  }

  String smsFor(String phone) {
    User u = byPhone.get(phone);
    return u == null ? null : u.sms;
  }

  BackendServer.SeededUser seed(String phone, String name, String device) {
    User u = byPhone.containsKey(phone) ? byPhone.get(phone) : create(phone, device, null);
    u.validated = true;
    u.name = name;
    u.device = device;
    u.pendingDevice = null;
    return new BackendServer.SeededUser(u.id, u.legado, phone, device, session(u));
  }

  private JsonObject login(JsonObject b) {
    String phone = Http.needStr(b, "celular");
    String device = Http.str(b, "codigo");
    if (!phone.matches("3\\d{9}")) {
      return reply(false, "LU01", "Número de celular no válido", null, null);
    }
    if (device == null || device.isBlank()) {
      return reply(false, "LU03", "Falta el identificador del dispositivo", null, null);
    }
    User u = byPhone.get(phone);
    if (u == null) {
      u = create(phone, device, null);
      send(u, "SMS");
      return reply(true, "LU02", "Usuario creado, valida el código enviado", u, null);
    }
    if (!u.validated) {
      u.device = device;
      send(u, "SMS");
      return reply(true, "LU10", "Usuario pendiente de validación", u, null);
    }
    if (!device.equals(u.device)) {
      return otherDevice(u, device);
    }
    if (u.name == null) {
      return reply(true, "LU11", "Faltan datos del usuario", u, null);
    }
    return reply(true, "LU05", "Ingreso exitoso", u, session(u));
  }

  private JsonObject otherDevice(User u, String device) {
    if (!device.equals(u.pendingDevice)) {
      u.pendingDevice = device;
      u.sms = code();
    }
    send(u, "SMS");
    return reply(true, "LU04", "El usuario tiene sesión en otro dispositivo", u, null);
  }

  private JsonObject validate(JsonObject b) {
    User u = byId.get(Http.str(b, "id"));
    if (u == null) {
      return reply(false, "LU12", "Usuario no existe", null, null);
    }
    if (u.validated) {
      return reply(true, "LU15", "El usuario ya estaba validado", u, null);
    }
    if (!u.sms.equals(Http.str(b, "sms"))) {
      return reply(false, "LU13", "Código incorrecto", null, null);
    }
    u.validated = true;
    return reply(true, "LU14", "Usuario validado", u, null);
  }

  private JsonObject resend(JsonObject b) {
    User u = byPhone.get(Http.needStr(b, "celular"));
    if (u == null) {
      return reply(false, "LU12", "Usuario no existe", null, null);
    }
    String method = Http.has(b, "metodo") ? Http.str(b, "metodo") : "SMS";
    send(u, method);
    return reply(true, "LU25", "Código reenviado por " + method, null, null);
  }

  private JsonObject update(JsonObject b) {
    User u = byId.get(Http.needStr(b, "_id"));
    if (u == null) {
      return reply(false, "LU12", "Usuario no existe", null, null);
    }
    String device = Http.str(b, "codigo");
    String email = Http.str(b, "email");
    String name = Http.str(b, "nombre");
    if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      return reply(false, "LU06", "Correo no válido", u, null);
    }
    if (name != null && name.isBlank()) {
      return reply(false, "LU06", "Nombre no válido", u, null);
    }
    if (device != null && !device.equals(u.device)) {
      if (!device.equals(u.pendingDevice)) {
        return reply(false, "LU09", "Dispositivo no autorizado", u, null);
      }
      u.device = device;
      u.pendingDevice = null;
      u.sessions.forEach(bySession::remove);
      u.sessions.clear();
    }
    if (name != null) {
      u.name = name.trim();
    }
    if (email != null) {
      u.email = email.trim();
    }
    if (b.has("favoritos") && b.get("favoritos").isJsonArray()) {
      u.favoritos = b.getAsJsonArray("favoritos");
    }
    if (b.has("tokensPush") && b.get("tokensPush").isJsonArray()) {
      u.tokens = b.getAsJsonArray("tokensPush");
    }
    return reply(true, "LU08", "Usuario actualizado", u, null);
  }

  private JsonObject migrate(JsonObject b) {
    User u = byId.get(Http.str(b, "id"));
    if (u == null || !u.phone.equals(Http.str(b, "celular"))) {
      return reply(false, "LU18", "Usuario no encontrado", null, null);
    }
    if (!u.validated) {
      return reply(false, "LU10", "Usuario pendiente de validación", u, null);
    }
    return u.name == null ? reply(true, "LU16", "Completa tu nombre", u, null) : reply(true, "LU17", "Usuario migrado", u, null);
  }

  private JsonObject refresh(JsonObject b) {
    User u = byPhone.get(Http.str(b, "celular"));
    String device = Http.str(b, "codigo");
    if (u == null || !u.validated || u.name == null) {
      return reply(false, "LU12", "Usuario no disponible", null, null);
    }
    if (device == null || !device.equals(u.device)) {
      return reply(true, "LU04", "El usuario tiene sesión en otro dispositivo", null, null);
    }
    return reply(true, "LU05", "Sesión renovada", u, session(u));
  }

  private JsonObject legacy(JsonObject b) {
    String phone = Http.needStr(b, "celular");
    String device = Http.needStr(b, "codigo");
    Integer legado = Http.intOf(Http.str(b, "idLegado"));
    String name = Http.str(b, "nombre");
    if (!phone.matches("3\\d{9}") || legado == null || name == null || name.isBlank()) {
      return reply(false, "LU01", "Datos del usuario no válidos", null, null);
    }
    User u = byPhone.get(phone);
    if (u == null ? byLegado.containsKey(legado) : u.legado != legado) {
      return reply(false, "LU18", "El usuario legado no corresponde al celular", null, null);
    } else if (u == null) {
      u = create(phone, device, legado);
      u.validated = true;
    } else if (!device.equals(u.device)) {
      return otherDevice(u, device);
    }
    u.name = name.trim();
    String email = Http.str(b, "email");
    if (email != null && !email.isBlank()) {
      u.email = email.trim();
    }
    String fcm = Http.str(b, "tokenFCM");
    if (fcm != null) {
      u.tokens = new JsonArray();
      u.tokens.add(Http.obj("proveedor", "FCM", "token", fcm));
    }
    return reply(true, "LU05", "Usuario actualizado", u, session(u));
  }

  private User create(String phone, String device, Integer legado) {
    User u = new User();
    byte[] tail = new byte[8];
    random.nextBytes(tail);
    u.id = String.format("%08x", System.currentTimeMillis() / 1000) + HexFormat.of().formatHex(tail);
    u.legado = legado != null ? legado : nextLegado;
    nextLegado = Math.max(nextLegado, u.legado) + 1;
    u.phone = phone;
    u.device = device;
    u.sms = code();
    u.linked = System.currentTimeMillis() / 1000;
    byId.put(u.id, u);
    byPhone.put(phone, u);
    byLegado.put(u.legado, u);
    return u;
  }

  private String code() {
    return String.valueOf(1000 + random.nextInt(9000));
  }

  private void send(User u, String channel) {
    System.err.println("backend " + channel + " to " + u.phone + ": código " + u.sms);
  }

  private String session(User u) {
    byte[] t = new byte[16];
    random.nextBytes(t);
    String token = HexFormat.of().formatHex(t);
    bySession.put(token, u);
    u.sessions.add(token);
    u.lastSession = System.currentTimeMillis() / 1000;
    return token;
  }

  static JsonObject json(User u) {
    return Http.obj("id", u.id, "idLegado", String.valueOf(u.legado), "celular", u.phone, "nombre", u.name, "email", u.email,
        "sms", u.sms, "favoritos", u.favoritos, "tokensPush", u.tokens, "fechaVinculacion", (int) u.linked,
        "fechaUltimaSesion", (int) u.lastSession);
  }

  private static JsonObject reply(boolean ok, String code, String desc, User u, String token) {
    return Http.obj("success", ok, "statusCode", code, "desc", desc, "token", token, "sms", u == null ? null : u.sms,
        "usuario", u == null ? null : json(u));
  }
}
