// Stand-in for the app's backends: one loopback HTTP server answering every client group under a prefix.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Prefixes: tl/ user/ userauth/ cost/ card/ loc/ pqs/ resv/ vales/ route/ here/ lupap/ google/ oauth/.
 * State lives in memory and is changed under this object's lock, by requests and by a 100 ms tick that
 * runs the simulated clock. The simulated clock runs 1/timeScale times as fast as the wall clock.
 */
public final class BackendServer {
  /** A user created by {@link #seedUser}: validated, named and logged in on {@code device}. */
  public record SeededUser(String id, int idLegado, String phone, String device, String token) {
  }

  private final HttpServer http;
  private final ExecutorService workers;
  private final ScheduledExecutorService clock;
  private volatile double timeScale = Double.parseDouble(System.getProperty("backend.timeScale", "1.0"));
  private double sim;
  private long lastTick = System.nanoTime();
  private int latestVersion = 1;
  private boolean latestForced;

  final Geo geo = new Geo();
  final Users users = new Users(this);
  final Fares fares = new Fares(this);
  final Payments pay = new Payments(this);
  final Rides rides = new Rides(this);
  final Reservations resv = new Reservations(this);
  final Tickets tickets = new Tickets(this);
  final Places places = new Places(this);
  final OAuth oauth = new OAuth();

  private BackendServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
    ThreadFactory daemons = r -> {
      Thread t = new Thread(r, "backend");
      t.setDaemon(true);
      return t;
    };
    workers = Executors.newFixedThreadPool(8, daemons);
    clock = Executors.newSingleThreadScheduledExecutor(daemons);
    http.setExecutor(workers);
    http.createContext("/", this::exchange);
  }

  public static BackendServer start(int port) {
    try {
      BackendServer s = new BackendServer(port);
      s.http.start();
      s.clock.scheduleAtFixedRate(s::tick, 100, 100, TimeUnit.MILLISECONDS);
      return s;
    } catch (IOException e) {
      throw new IllegalStateException("cannot bind port " + port, e);
    }
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port() + "/";
  }

  public void stop() {
    clock.shutdownNow();
    http.stop(0);
    workers.shutdownNow();
  }

  public static void main(String[] args) throws InterruptedException {
    BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(s.baseUrl());
    new CountDownLatch(1).await();
  }

  /** Durations of ride, reservation and ticket states are multiplied by this (default 1.0). */
  public void setTimeScale(double scale) {
    if (!(scale > 0)) {
      throw new IllegalArgumentException("time scale must be > 0");
    }
    synchronized (this) {
      advance();
      timeScale = scale;
    }
  }

  public double timeScale() {
    return timeScale;
  }

  /** The code last "sent" by SMS/WhatsApp to this phone, or null. */
  public synchronized String smsCodeFor(String phone) {
    return users.smsFor(phone);
  }

  /** Creates (or completes) a user that LU05 logs in from {@code device}, with a session token. */
  public synchronized SeededUser seedUser(String phone, String name, String device) {
    return users.seed(phone, name, device);
  }

  /** The Google account that oauth/authorize signs in when the request has no login_hint. */
  public synchronized void setOAuthAccount(String email) {
    oauth.defaultAccount = email;
  }

  /** The version that verificarVersionAppUsuario offers, and whether installing it is forced. */
  public synchronized void setLatestVersion(int versionCode, boolean forced) {
    latestVersion = versionCode;
    latestForced = forced;
  }

  private JsonObject checkVersion(JsonObject b) {
    int code = b.get("versionCode").getAsInt();
    return Http.obj("sStatus", "ok", "resultadoValidacion",
        code < latestVersion ? "UPDATE_APP" : code == latestVersion ? "NOT_UPDATE" : "ADD_NEW_VERSION",
        "obligatoria", code < latestVersion && latestForced);
  }

  /** Simulated seconds since start. */
  double sim() {
    return sim;
  }

  /** Wall-clock milliseconds that a nominal duration of the given seconds takes. */
  long scaledMillis(double seconds) {
    return Math.round(seconds * 1000 * timeScale);
  }

  private double advance() {
    long now = System.nanoTime();
    double dt = (now - lastTick) / 1e9 / timeScale;
    lastTick = now;
    sim += dt;
    return dt;
  }

  private void tick() {
    try {
      synchronized (this) {
        double dt = advance();
        rides.tick(dt);
        resv.tick();
        tickets.tick();
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  private void exchange(HttpExchange ex) throws IOException {
    String full = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
    int slash = full.indexOf('/');
    String group = slash < 0 ? full : full.substring(0, slash);
    String path = slash < 0 ? "" : full.substring(slash + 1);
    int status = 200;
    String type = "application/json; charset=utf-8";
    byte[] out;
    try {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String host = ex.getRequestHeaders().getFirst("Host");
      Http.Req req = new Http.Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body,
          host == null ? "127.0.0.1:" + port() : host, ex.getRequestHeaders().getFirst("Authorization"));
      Object result;
      synchronized (this) {
        advance();
        result = dispatch(group, req);
      }
      Http.Raw raw = result instanceof Http.Raw x ? x
          : new Http.Raw(200, type, Http.GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8), null);
      status = raw.status();
      type = raw.contentType();
      out = raw.body();
      if (raw.location() != null) {
        ex.getResponseHeaders().set("Location", raw.location());
      }
    } catch (RuntimeException e) {
      boolean bad = e instanceof JsonParseException || e instanceof IllegalStateException || e instanceof ClassCastException
          || e instanceof UnsupportedOperationException || e instanceof NumberFormatException;
      status = e instanceof Http.Fail f ? f.status : bad ? 400 : 500;
      if (status == 500) {
        e.printStackTrace();
      }
      out = Http.GSON.toJson(Http.obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
    }
    System.err.println("backend " + ex.getRequestMethod() + " /" + full + " -> " + status);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private Object dispatch(String group, Http.Req r) {
    Users.User session = users.bySession(r.authorization);
    if (group.equals("userauth") && session == null) {
      throw Http.fail(401, "Bearer token required");
    }
    return switch (group) {
      case "tl" -> r.is("POST", "verificarVersionAppUsuario") ? checkVersion(r.body()) : rides.handleTl(r);
      case "loc" -> rides.handleLoc(r);
      case "user" -> users.handle(r);
      case "userauth" -> r.is("POST", "tarifa") ? fares.estimate(r.body()) : pay.handleBonds(r, session);
      case "cost" -> r.is("POST", "tarificador/tarifa") ? fares.estimate(r.body()) : Http.notFound();
      case "card" -> pay.handleCards(r);
      case "vales" -> pay.handleVouchers(r);
      case "pqs" -> tickets.handle(r);
      case "resv" -> resv.handle(r);
      case "route", "here", "lupap", "google" -> places.handle(group, r);
      case "oauth" -> oauth.handle(r);
      default -> throw Http.fail(404, "unknown prefix " + group);
    };
  }
}
