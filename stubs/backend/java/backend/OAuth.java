// Stand-in for the app's backends: the Google OAuth authorization and token endpoints the AppAuth e-mail sign-in uses.
package backend;

import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

final class OAuth {
  private record Grant(String email, String clientId, String redirect, String nonce, long expires) {
  }

  private final SecureRandom random = new SecureRandom();
  private final Map<String, Grant> codes = new HashMap<>();
  /** Account signed in when the authorization request carries no login_hint; see BackendServer.setOAuthAccount. */
  String defaultAccount;

  Object handle(Http.Req r) {
    if (r.is("GET", "authorize")) {
      String redirect = Http.needQ(r, "redirect_uri");
      String clientId = Http.needQ(r, "client_id");
      String state = r.q("state");
      // Without a login_hint the default account is signed in and the redirect is sent at once,
      // whereas Google first shows its own sign-in and consent page.
      String email = r.q("login_hint") != null && !r.q("login_hint").isBlank() ? r.q("login_hint") : defaultAccount;
      if (!"code".equals(r.q("response_type")) || email == null) {
        return redirect(redirect, "error", email == null ? "access_denied" : "unsupported_response_type", state);
      }
      String code = token(16);
      codes.put(code, new Grant(email, clientId, redirect, r.q("nonce"), System.currentTimeMillis() + 600_000));
      return redirect(redirect, "code", code, state);
    } else if (r.is("POST", "token")) {
      Map<String, String> f = Http.form(r.rawBody);
      Grant g = codes.remove(String.valueOf(f.get("code")));
      if (!"authorization_code".equals(f.get("grant_type"))) {
        throw Http.fail(400, "unsupported_grant_type");
      }
      if (g == null || g.expires < System.currentTimeMillis() || !g.redirect.equals(f.get("redirect_uri"))
          || !g.clientId.equals(f.get("client_id"))) {
        throw Http.fail(400, "invalid_grant");
      }
      long now = System.currentTimeMillis() / 1000;
      String sub = new BigInteger(1, Payments.md5(g.email.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString().substring(0, 21);
      JsonObject claims = Http.obj("iss", "https://accounts.google.com", "azp", g.clientId, "aud", g.clientId, "sub", sub,
          "email", g.email, "email_verified", true, "name", g.email.substring(0, Math.max(0, g.email.indexOf('@'))),
          "iat", now, "exp", now + 3600, "nonce", g.nonce);
      Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
      // The ID token is an unsigned JWT with alg none and an empty signature part, whereas Google
      // signs its ID tokens (RS256) so clients can verify them.
      String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
          + b64.encodeToString(Http.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
      return Http.obj("access_token", token(24), "token_type", "Bearer", "expires_in", 3600, "scope", "openid email profile",
          "id_token", idToken);
    }
    throw Http.fail(404, "no such endpoint");
  }

  private static Http.Raw redirect(String uri, String key, String value, String state) {
    String location = uri + (uri.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8)
        + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
    return new Http.Raw(302, "text/plain; charset=utf-8", new byte[0], location);
  }

  private String token(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }
}
