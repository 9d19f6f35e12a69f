/*
 * Translates the app's Portuguese UI strings into English when the language preference starts with
 * "en", using a JSON map read once from an asset and falling back to the original string.
 */
package com.limelight.reon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

final class ReonStrings {
  private static JSONObject texts;

  static synchronized String tr(Context context, String value) {
    if (value == null) return null;
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (!preferences.getString("list_languages", "").startsWith("en")) return value;
    // If reading fails, texts stays an empty object and is never reloaded, so every string maps to
    // itself.
    if (texts == null) {
      texts = new JSONObject();
      try (InputStream source = context.getAssets().open("reon_en.json")) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = source.read(buffer)) != -1;) output.write(buffer, 0, read);
        texts = new JSONObject(output.toString("UTF-8"));
      } catch (Exception ignored) {
      }
    }
    return texts.optString(value, value);
  }
}
