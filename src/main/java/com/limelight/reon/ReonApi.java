/*
 * Sends JSON requests to endpoints under /api/ on one fixed origin and parses each reply into a
 * JSONObject, keeping cookies in a single static CookieManager shared by every call. A null
 * payload makes a GET. A non-null payload first fetches a CSRF token through a nested call to
 * "csrf", then POSTs the payload with that token. Error statuses become IOExceptions carrying
 * Portuguese user messages, and clear() empties the cookie store.
 */
package com.limelight.reon;

import android.text.TextUtils;

import com.limelight.BuildConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ReonApi {
  private static final URI ORIGIN = URI.create("https://service.example");
  /**
   * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them; the
   * null store makes CookieManager use its default in-memory store.
   */
  private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

  /**
   * Synchronized on the class, so calls run one at a time; the nested csrf call re-enters the lock
   * it already holds.
   */
  public static synchronized JSONObject call(String service, JSONObject payload) throws Exception {
    URI target = ORIGIN.resolve("/api/" + service);
    // Rejects a service string that makes resolve() land on another host.
    if (!target.getHost().equals(ORIGIN.getHost())) {
      throw new IOException("Destino inválido");
    }

    HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
    // With redirects off, a 3xx reply reaches this method as its own status.
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(35000);
    connection.setRequestProperty("Accept", "application/json");
    connection.setRequestProperty("X-Reon-Platform", "android");
    connection.setRequestProperty("X-Reon-Version", BuildConfig.VERSION_NAME);
    connection.setRequestProperty("Cache-Control", "no-store");
    for (Map.Entry<String, List<String>> cookie : COOKIES.get(target, Collections.emptyMap()).entrySet()) {
      connection.setRequestProperty(cookie.getKey(), TextUtils.join("; ", cookie.getValue()));
    }

    if (payload != null) {
      String csrf = call("csrf", null).getString("token");
      // The token request may set or refresh cookies, so they are read again and overwrite the
      // cookie headers set above.
      for (Map.Entry<String, List<String>> cookie : COOKIES.get(target, Collections.emptyMap()).entrySet()) {
        connection.setRequestProperty(cookie.getKey(), TextUtils.join("; ", cookie.getValue()));
      }
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setRequestProperty("X-CSRF-Token", csrf);
      try (OutputStream output = connection.getOutputStream()) {
        output.write(payload.toString().getBytes(StandardCharsets.UTF_8));
      } catch (IOException error) {
        // The try/finally below is not reached, so the connection is closed here.
        connection.disconnect();
        throw error;
      }
    }

    try {
      int status = connection.getResponseCode();
      // Cookies are stored before the status is checked, so those from error replies are kept too.
      COOKIES.put(target, connection.getHeaderFields());
      InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      StringBuilder body = new StringBuilder();
      if (stream != null) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
          String line;
          while ((line = reader.readLine()) != null) {
            body.append(line);
          }
        }
      }

      // 426 is raised as its own type so callers can tell an outdated app apart; any other status
      // from 400 up falls through to the generic message.
      if (status == 426) throw new UpdateRequired();
      if (status == 401) throw new IOException("Sua sessão expirou. Entre novamente.");
      if (status == 403) throw new IOException("Confira seu plano e sua sessão no site.");
      if (status == 409) throw new IOException("A máquina ainda não está pronta ou o pareamento não está aberto.");
      if (status == 429) throw new IOException("Muitas tentativas. Aguarde um momento.");
      if (status >= 400) throw new IOException("Não foi possível concluir agora. Tente novamente.");

      // Lines are joined without newlines, which JSON parsing tolerates; an empty body yields an
      // empty object.
      return body.length() == 0 ? new JSONObject() : new JSONObject(body.toString());
    } finally {
      connection.disconnect();
    }
  }

  public static void clear() {
    COOKIES.getCookieStore().removeAll();
  }

  public static class UpdateRequired extends IOException {
    public UpdateRequired() {
      super("Atualize o Reon Cloud para continuar. / Update Reon Cloud to continue.");
    }
  }
}
