package sanluis.nimatec.mobiletouch.cl.util;

import org.json.JSONException;
import org.json.JSONObject;

import sanluis.nimatec.mobiletouch.cl.NimatecApp;

/**
 * Common JSONObject
 */

public class JSONUtil {

    /**
     * create context
     * @param context: context
     * @return
     * @throws JSONException
     */
    public static JSONObject createContext(JSONObject context) throws JSONException {
        context.put("channel", "mobiletouch");
        context.put("timeout", false);
        return context;
    }

    /**
     * answer to json format
     * @param context
     * @param answerEntities : answer String
     * @return : answer json format
     * @throws JSONException
     */
    public static JSONObject addMessageToJson(JSONObject context, String answerEntities) throws JSONException {
        JSONObject jsonMsg = new JSONObject();
        JSONObject output = new JSONObject();
        output.put("text", answerEntities);
        jsonMsg.put("input", output);
        jsonMsg.put("context", context);
        return jsonMsg;
    }

    /**
     * timeout json format
     * @param context
     * @return : answer json format
     * @throws JSONException
     */
    public static JSONObject createTimeoutMessage(JSONObject context) throws JSONException {
        if (context != null) {
            context.put("timeout", true);
        }
        return JSONUtil.addMessageToJson(context, "vgwPostResponseTimeout");
    }

    /**
     * reset context when begin a new dialog
     * @param jsonContext
     * @throws JSONException
     */
    public static void cleanContextNewDialog(JSONObject jsonContext) throws JSONException {
        if(jsonContext != null) {
            jsonContext.remove("conversation_id");
        }
        NimatecApp.Companion.setContextApi(jsonContext);
    }
}
