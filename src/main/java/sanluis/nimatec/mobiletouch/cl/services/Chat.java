/*
 * Posts a chat message to the message endpoint and wraps the result as a JSON object with "code"
 * and, on success, a parsed "body"; any failure, including an unparsable body, yields null.
 */
package sanluis.nimatec.mobiletouch.cl.services;

import org.json.JSONException;
import org.json.JSONObject;

import sanluis.nimatec.mobiletouch.cl.URLS;
import sanluis.nimatec.mobiletouch.cl.util.UtilNetwork;
import sanluis.nimatec.mobiletouch.cl.vo.NetworkResponse;

public class Chat {

    public static JSONObject sendChat(String message){
        try {
            NetworkResponse response = UtilNetwork.CallPostHttp(URLS.Companion.getAPIMESSAGE(),null,null,message, UtilNetwork.JSON);
            JSONObject res=new JSONObject();
            res.put("code",response.code);
            // org.json drops a key put with a null value, so a non-200 result carries only "code".
            if(200==response.code)
                res.put("body",new JSONObject(response.body));
            else
                res.put("body",null);
            return res;

        } catch ( JSONException e) {
            return null;
        }catch (Exception e) {
            return null;

        }
    }

}
