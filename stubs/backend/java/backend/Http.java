// Stand-in for the app's backends: request wrapper, JSON helpers and the error type handlers throw.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private Http() {
  }

  /** Thrown by handlers for a non-2xx answer. */
  static final class Fail extends RuntimeException {
    final int status;

    Fail(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  static Fail fail(int status, String message) {
    return new Fail(status, message);
  }

  static Object notFound() {
    throw fail(404, "no such endpoint");
  }

  /** A non-JSON answer (redirect, image). */
  record Raw(int status, String contentType, byte[] body, String location) {
  }

  static final class Req {
    final String method;
    final String path;
    final Map<String, String> query;
    final String rawBody;
    final String host;
    final String authorization;
    final List<String> args = new ArrayList<>();
    private JsonObject json;

    Req(String method, String path, String rawQuery, String rawBody, String host, String authorization) {
      this.method = method;
      this.path = path;
      this.query = form(rawQuery);
      this.rawBody = rawBody;
      this.host = host;
      this.authorization = authorization;
    }

    /** Matches "METHOD a/b/*" against this request, keeping the "*" segments in args. */
    boolean is(String method, String pattern) {
      if (!this.method.equals(method)) {
        return false;
      }
      String[] want = pattern.split("/");
      String[] got = path.split("/", -1);
      args.clear();
      for (int i = 0; i < want.length && want.length == got.length; i++) {
        if (want[i].equals("*")) {
          args.add(URLDecoder.decode(got[i], StandardCharsets.UTF_8));
        } else if (!want[i].equals(got[i])) {
          return false;
        }
      }
      return want.length == got.length;
    }

    String arg(int i) {
      return args.get(i);
    }

    String q(String key) {
      return query.get(key);
    }

    JsonObject body() {
      if (json == null) {
        if (rawBody == null || rawBody.isBlank()) {
          throw fail(400, "JSON body required");
        }
        json = JsonParser.parseString(rawBody).getAsJsonObject();
      }
      return json;
    }
  }

  static Map<String, String> form(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return out;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return out;
  }

  /** Builds an object from key/value pairs; null values are left out. */
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) {
      if (kv[i + 1] != null) {
        o.add((String) kv[i], el(kv[i + 1]));
      }
    }
    return o;
  }

  static JsonElement el(Object v) {
    if (v == null) {
      return JsonNull.INSTANCE;
    } else if (v instanceof JsonElement e) {
      return e;
    } else if (v instanceof Number n) {
      return new JsonPrimitive(n);
    } else if (v instanceof Boolean b) {
      return new JsonPrimitive(b);
    } else if (v instanceof Collection<?> c) {
      JsonArray a = new JsonArray();
      c.forEach(x -> a.add(el(x)));
      return a;
    } else if (v instanceof double[] p) {
      return el(Arrays.stream(p).boxed().toList());
    }
    return new JsonPrimitive(v.toString());
  }

  static boolean has(JsonObject o, String k) {
    return o != null && o.has(k) && !o.get(k).isJsonNull();
  }

  static String str(JsonObject o, String k) {
    if (!has(o, k)) {
      return null;
    }
    JsonElement e = o.get(k);
    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static Double num(JsonObject o, String k) {
    if (!has(o, k)) {
      return null;
    }
    try {
      return o.get(k).getAsDouble();
    } catch (RuntimeException e) {
      throw fail(400, k + " must be a number");
    }
  }

  static double need(JsonObject o, String k) {
    Double d = num(o, k);
    if (d == null) {
      throw fail(400, k + " required");
    }
    return d;
  }

  static String needStr(JsonObject o, String k) {
    return present(str(o, k), k);
  }

  static String needQ(Req r, String k) {
    return present(r.q(k), k);
  }

  private static String present(String v, String k) {
    if (v == null || v.isBlank()) {
      throw fail(400, k + " required");
    }
    return v;
  }

  static Integer intOf(String s) {
    try {
      return s == null ? null : Integer.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  static double[] latLng(String s) {
    String[] p = s == null ? new String[0] : s.split(",");
    try {
      return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    } catch (RuntimeException e) {
      throw fail(400, "lat,lng expected");
    }
  }
}
