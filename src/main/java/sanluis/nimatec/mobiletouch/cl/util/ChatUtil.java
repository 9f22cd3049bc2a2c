/*
 * Reads "output", its "text" and "context" from a chat response, throwing JSONException if any is
 * missing; every path returns null.
 */
package sanluis.nimatec.mobiletouch.cl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {

    public JSONObject parseChatResponse(JSONObject response) throws JSONException {
        if (response != null) {
            JSONObject output = response.getJSONObject("output");
            String text = output.getString("text");
            JSONObject contexto = response.getJSONObject("context");
        }
        return null;
    }
}
