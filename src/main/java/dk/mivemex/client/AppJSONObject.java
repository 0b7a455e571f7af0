/*
 * Extends JSONObject with puts that write an empty string, 0.0 or 0 in place of a null value, so
 * the key is always written.
 */
package dk.mivemex.client;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJSONObject extends JSONObject {
  public void putNoNull(String id, String s) throws JSONException {
    put(id, s == null ? "" : s);
  }

  public void putNoNull(String id, Double d) throws JSONException {
    put(id, d == null ? 0d : d);
  }

  public void putNoNull(String id, Integer i) throws JSONException {
    put(id, i == null ? 0 : i);
  }

}
