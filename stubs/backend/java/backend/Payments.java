// Stand-in for the app's backends: stored cards, promo codes (bonds) and corporate vouchers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Instant;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Payments {
  static final class Card {
    int id, value, misses;
    String brand, last;
    boolean validated, locked;
    JsonObject holder;
  }

  static final class Bond {
    JsonObject campaign;
    String phone, state = "ASIGNADO";
    Integer ride;
  }

  static final class Voucher {
    JsonObject v, holder;
    boolean used;
  }

  private final BackendServer srv;
  private final SecureRandom random = new SecureRandom();
  private final Map<Integer, List<Card>> cards = new HashMap<>();
  private final Map<String, JsonObject> campaigns = new LinkedHashMap<>();
  private final List<Bond> bonds = new ArrayList<>();
  private final List<JsonObject> holders = new ArrayList<>();
  private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
  private int nextCard = 1;

  Payments(BackendServer srv) {
    this.srv = srv;
    for (JsonElement e : srv.geo.seedList("campaigns")) {
      campaigns.put(Http.str(e.getAsJsonObject(), "codigoPromoAsignado"), e.getAsJsonObject());
    }
    for (JsonElement e : srv.geo.seedList("voucherHolders")) {
      JsonObject h = e.getAsJsonObject();
      holders.add(h);
      for (JsonElement v : h.getAsJsonArray("vales")) {
        Voucher x = new Voucher();
        x.v = v.getAsJsonObject();
        x.holder = h;
        vouchers.put(Http.str(x.v, "numvale"), x);
      }
    }
  }

  Object handleCards(Http.Req r) {
    if (r.is("POST", "almacenamiento/almacenar")) {
      return store(r.body());
    } else if (r.is("GET", "almacenamiento/listar/*")) {
      List<Card> list = cardsOf(r.arg(0));
      return Http.obj("cantidad", list.size(), "desc", list.isEmpty() ? "Sin tarjetas" : "Tarjetas del usuario",
          "tarjetas", list.stream().map(Payments::json).toList());
    } else if (r.is("GET", "almacenamiento/validar/*/*/*")) {
      return validateCard(find(r.arg(0), r.arg(1)), r.arg(2));
    } else if (r.is("DELETE", "almacenamiento/eliminar/*/*")) {
      Card c = find(r.arg(0), r.arg(1));
      if (c == null) {
        return Http.obj("eliminated", false, "desc", "Tarjeta no encontrada");
      }
      cardsOf(r.arg(0)).remove(c);
      return Http.obj("eliminated", true, "desc", "Tarjeta eliminada");
    }
    throw Http.fail(404, "no such endpoint");
  }

  private JsonObject store(JsonObject b) {
    Double owner = Http.num(b, "idUsuario");
    if (owner == null || srv.users.byLegado(owner.intValue()) == null) {
      return stored(false, 0, "Usuario no existe");
    }
    String number = Http.needStr(b, "cardNumber").replaceAll("[\\s-]", "");
    String brand = Http.needStr(b, "brand").toUpperCase();
    String error = cardError(number, brand, Http.str(b, "cvv"), Http.num(b, "expireMonth"), Http.num(b, "expireYear"));
    if (error != null) {
      return stored(false, 0, error);
    }
    List<Card> list = cardsOf(String.valueOf(owner.intValue()));
    String last = number.substring(number.length() - 4);
    if (list.stream().anyMatch(c -> c.last.equals(last))) {
      return stored(false, 0, "La tarjeta ya está registrada");
    }
    Card c = new Card();
    c.id = nextCard++;
    c.brand = brand;
    c.last = last;
    c.value = 100 + random.nextInt(900);
    c.holder = Http.obj("firstName", Http.str(b, "name"), "lastName", Http.str(b, "last"), "email", Http.str(b, "email"),
        "cellphone", Http.str(b, "cellphone"), "identification", Http.str(b, "identification"),
        "acceptanceDate", Instant.now().toString(), "trmsVersion", "1.0");
    list.add(c);
    return stored(true, c.value, "Tarjeta almacenada, ingresa el código de validación");
  }

  private static JsonObject stored(boolean ok, int value, String desc) {
    return Http.obj("stored", ok, "value", value, "desc", desc);
  }

  static String cardError(String number, String brand, String cvv, Double month, Double year) {
    Map<String, Integer> lengths = Map.of("VISA", 16, "MASTERCARD", 16, "AMEX", 15, "DINERS", 14);
    if (!lengths.containsKey(brand)) {
      return "Franquicia no soportada";
    }
    if (!number.matches("\\d+") || number.length() != lengths.get(brand)) {
      return "Número de tarjeta no válido";
    }
    int sum = 0;
    for (int i = 0; i < number.length(); i++) {
      int d = number.charAt(number.length() - 1 - i) - '0';
      sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
    }
    if (sum % 10 != 0) {
      return "Número de tarjeta no válido";
    }
    if (cvv == null || !cvv.matches(brand.equals("AMEX") ? "\\d{4}" : "\\d{3}")) {
      return "Código de seguridad no válido";
    }
    if (month == null || year == null || month < 1 || month > 12) {
      return "Fecha de vencimiento no válida";
    }
    int y = year.intValue() < 100 ? 2000 + year.intValue() : year.intValue();
    if (YearMonth.of(y, month.intValue()).isBefore(YearMonth.now(Fares.ZONE))) {
      return "La tarjeta está vencida";
    }
    return null;
  }

  private List<Card> cardsOf(String owner) {
    Integer id = Http.intOf(owner);
    return id == null ? new ArrayList<>() : cards.computeIfAbsent(id, k -> new ArrayList<>());
  }

  private Card find(String owner, String last) {
    return cardsOf(owner).stream().filter(c -> c.last.equals(last)).findFirst().orElse(null);
  }

  private static JsonObject validateCard(Card c, String value) {
    if (c == null) {
      return Http.obj("validated", false, "desc", "Tarjeta no encontrada");
    } else if (c.locked) {
      return Http.obj("validated", false, "desc", "Tarjeta bloqueada");
    } else if (c.validated) {
      return Http.obj("validated", true, "desc", "La tarjeta ya estaba validada");
    } else if (String.valueOf(c.value).equals(value)) {
      c.validated = true;
      return Http.obj("validated", true, "desc", "Tarjeta validada");
    }
    c.misses++;
    c.locked = c.misses >= 3;
    return Http.obj("validated", false, "desc", c.locked ? "Tarjeta bloqueada por intentos fallidos"
        : "Código incorrecto, te quedan " + (3 - c.misses) + " intentos");
  }

  private static JsonObject json(Card c) {
    JsonObject o = Http.obj("id", c.id, "brand", c.brand, "lastDigits", c.last, "validated", c.validated, "locked", c.locked,
        "value", c.value);
    c.holder.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
    return o;
  }

  boolean usableCard(int owner, int id) {
    return cardsOf(String.valueOf(owner)).stream().anyMatch(c -> c.id == id && c.validated && !c.locked);
  }

  /** Charges a finished ride; refused when the card was deleted or locked meanwhile. */
  boolean charge(int owner, int id, int amount) {
    boolean ok = usableCard(owner, id) && amount >= 0;
    System.err.println("backend charge card " + id + " of " + owner + ": " + amount + (ok ? " approved" : " refused"));
    return ok;
  }

  Object handleBonds(Http.Req r, Users.User u) {
    JsonObject b = r.body();
    String phone = Http.has(b, "telefonousuario") ? Http.str(b, "telefonousuario") : Http.str(b, "numerotelefonico");
    String code = String.valueOf(Http.str(b, "codigopromo")).trim().toUpperCase();
    if (!u.phone.equals(phone)) {
      throw Http.fail(403, "the phone does not belong to the session");
    }
    if (r.is("POST", "bonos/listaCodigoPromo")) {
      return assigned(phone);
    } else if (r.is("POST", "bonos/asociarCodigo")) {
      return attach(phone, code);
    } else if (r.is("POST", "bonos/validarCodigo")) {
      return validateBond(phone, code, Http.str(b, "origen"));
    } else if (r.is("POST", "bonos/actualizarCodigoPromo")) {
      return updateBond(phone, code, Http.intOf(Http.str(b, "numeroserviciora")), Http.str(b, "estadoservicio"));
    }
    throw Http.fail(404, "no such endpoint");
  }

  private static boolean current(JsonObject c) {
    LocalDate today = LocalDate.now(Fares.ZONE);
    return !today.isBefore(LocalDate.parse(Http.str(c, "inicio"))) && !today.isAfter(LocalDate.parse(Http.str(c, "fechafincampana").substring(0, 10)));
  }

  private Bond bond(String phone, String code) {
    return bonds.stream().filter(x -> x.phone.equals(phone) && Http.str(x.campaign, "codigoPromoAsignado").equals(code)).findFirst().orElse(null);
  }

  private JsonArray assigned(String phone) {
    JsonArray out = new JsonArray();
    bonds.stream().filter(x -> x.phone.equals(phone) && x.state.equals("ASIGNADO") && current(x.campaign)).forEach(x -> {
      JsonObject c = x.campaign.deepCopy();
      c.remove("inicio");
      c.remove("limite");
      c.remove("geocerca");
      out.add(c);
    });
    return out;
  }

  private JsonObject attach(String phone, String code) {
    JsonObject c = campaigns.get(code);
    String reason = null;
    if (c == null) {
      reason = "El código no existe";
    } else if (!current(c)) {
      reason = "El código no está vigente";
    } else if (bond(phone, code) != null) {
      reason = "Ya tienes asociado este código";
    } else if (bonds.stream().filter(x -> x.campaign == c).count() >= c.get("limite").getAsInt()) {
      reason = "El código ya no tiene cupos disponibles";
    }
    if (reason != null) {
      return Http.obj("estado", "false", "descripcion", reason, "codigoPromoAsignado", assigned(phone));
    }
    Bond x = new Bond();
    x.campaign = c;
    x.phone = phone;
    bonds.add(x);
    return Http.obj("estado", "true", "descripcion", "Código asociado", "codigoPromoAsignado", assigned(phone));
  }

  private JsonObject validateBond(String phone, String code, String origin) {
    Bond x = bond(phone, code);
    String reason = null;
    if (x == null) {
      reason = "El código no está asociado a tu cuenta";
    } else if (!x.state.equals("ASIGNADO")) {
      reason = "El código ya fue usado";
    } else if (!current(x.campaign)) {
      reason = "El código no está vigente";
    } else if (x.campaign.has("geocerca")) {
      JsonObject g = x.campaign.getAsJsonObject("geocerca");
      double[] p = Http.latLng(origin);
      if (Geo.dist(p[0], p[1], g.get("lat").getAsDouble(), g.get("lng").getAsDouble()) > g.get("km").getAsDouble() * 1000) {
        reason = "El código no aplica para este origen";
      }
    }
    return reason == null ? Http.obj("estadoCodigo", "true", "descripcionestadoCodigo", "Código válido")
        : Http.obj("estadoCodigo", "false", "descripcionestadoCodigo", reason);
  }

  private JsonObject updateBond(String phone, String code, Integer ride, String state) {
    Bond x = bond(phone, code);
    if (x == null || ride == null) {
      return Http.obj("estado", "false", "descripcion", "Código o servicio no válido");
    }
    if ("ENCURSO".equals(state) && x.state.equals("ASIGNADO") && srv.rides.rides.containsKey(ride)) {
      x.state = "ENCURSO";
      x.ride = ride;
      return Http.obj("estado", "true", "descripcion", "Código reservado para el servicio " + ride);
    }
    if ("LIBERADO".equals(state) && x.state.equals("ENCURSO") && ride.equals(x.ride)) {
      x.state = "ASIGNADO";
      x.ride = null;
      return Http.obj("estado", "true", "descripcion", "Código liberado");
    }
    return Http.obj("estado", "false", "descripcion", "El código está " + x.state.toLowerCase());
  }

  /** A bond held for a ride is used up when the ride is done, and freed when it is not. */
  void settleBonds(int ride, boolean done) {
    bonds.stream().filter(x -> x.state.equals("ENCURSO") && Integer.valueOf(ride).equals(x.ride)).forEach(x -> {
      x.state = done ? "REDIMIDO" : "ASIGNADO";
      x.ride = done ? x.ride : null;
    });
  }

  Object handleVouchers(Http.Req r) {
    JsonObject b = r.body();
    String key = Http.str(b, "clave");
    if (r.is("POST", "consultaUsuario")) {
      JsonObject h = holders.stream().filter(x -> Http.str(x, "cedula").equals(Http.str(b, "idUsuario"))).findFirst().orElse(null);
      if (h == null || !md5(Http.str(h, "pin")).equalsIgnoreCase(String.valueOf(key))) {
        return Http.obj("response", h == null ? "3" : "2", "descripcion", h == null ? "Documento no registrado" : "Clave incorrecta",
            "usuario", "", "listadeVales", new JsonArray());
      }
      JsonArray list = new JsonArray();
      vouchers.values().stream().filter(v -> v.holder == h && !v.used).forEach(v -> list.add(v.v.deepCopy()));
      if (list.isEmpty()) {
        JsonObject none = Http.obj("numvale", "0", "valor", "0");
        for (String k : new String[] {"nomcenco", "origen", "origen_lat", "origen_lon", "destino", "detino_lat", "destino_lon"}) {
          none.addProperty(k, "");
        }
        list.add(none);
      }
      list.forEach(v -> v.getAsJsonObject().add("empresa", h.get("empresa")));
      return Http.obj("response", "1", "descripcion", "Consulta exitosa", "usuario", Http.str(h, "nombre"), "listadeVales", list);
    } else if (r.is("POST", "validaVale")) {
      Voucher v = vouchers.get(Http.str(b, "vale"));
      if (v == null) {
        return Http.obj("response", "4", "descripcion", "El vale no existe");
      } else if (v.used) {
        return Http.obj("response", "5", "descripcion", "El vale ya fue utilizado");
      } else if (md5(Http.str(v.holder, "pin")).equalsIgnoreCase(String.valueOf(key))) {
        return Http.obj("response", "6", "descripcion", "Vale válido");
      } else if (holders.stream().anyMatch(h -> md5(Http.str(h, "pin")).equalsIgnoreCase(String.valueOf(key)))) {
        return Http.obj("response", "10", "descripcion", "El vale no pertenece a este usuario");
      }
      return Http.obj("response", "2", "descripcion", "Clave incorrecta");
    }
    throw Http.fail(404, "no such endpoint");
  }

  boolean voucherUsable(String number) {
    Voucher v = number == null ? null : vouchers.get(number);
    return v != null && !v.used;
  }

  void consumeVoucher(String number) {
    Voucher v = vouchers.get(number);
    if (v != null) {
      v.used = true;
    }
  }

  static String md5(String s) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
