/*
 * Wraps one private SharedPreferences file through typed get and set pairs. Each setter opens the
 * file, writes one key and commits. Each getter reads one key with a fixed default. The class
 * keeps no state of its own, so every instance with any Context of the app reads and writes the
 * same data, and delete empties it.
 */
package dk.mivemex.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AppSharedPreferences {
  /**
   * Every method opens this one file name; renaming it leaves values stored under the old name
   * unreachable here.
   */
  public static final String PREFS_FILENAME = "PrefsFile";

  public void setBool(Context ctx, String key, boolean bool) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, bool);
    // commit writes synchronously before returning, so a get right after the set already sees the
    // new value.
    editor.commit();
  }

  public boolean getBool(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // A key that was never set reads as false.
    return prefs.getBoolean(key, false);
  }

  public void setInt(Context ctx, String key, int value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public int getInt(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // Values from setInt and setDrawable share the int type, so either getter can read a key
    // written by the other; a missing key gives 0.
    return prefs.getInt(key, 0);
  }

  public void setLong(Context ctx, String key, long value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public long getLong(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    return prefs.getLong(key, 0);
  }

  public void setString(Context ctx, String key, String value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.commit();
  }

  public String getString(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // A missing key and a stored empty string both come back as "", so callers cannot tell them
    // apart.
    return prefs.getString(key, "");
  }

  /**
   * Stores exactly like setInt; only the default in getDrawable differs.
   */
  public void setDrawable(Context ctx, String key, int value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public int getDrawable(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // Without a stored value the layout_style_red drawable id is returned instead of 0.
    return prefs.getInt(key, R.drawable.layout_style_red);
  }

  public void setStringSet(Context ctx, String key, Set<String> value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(key, value);
    editor.commit();
  }

  public Set<String> getStringSet(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // A missing key yields a fresh empty HashSet, never null.
    return prefs.getStringSet(key, new HashSet<String>());
  }

  public void setIP(Context ctx, String key, String value) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.commit();
  }

  public String getIP(Context ctx, String key) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    // Without a stored value a fixed host:port string is returned, so callers always receive an
    // address.
    return prefs.getString(key, "203.0.113.10:8080");
  }

  public void delete(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Removes every key in the file, not one, so afterwards every getter returns its default.
    editor.clear();
    editor.commit();
  }
}
