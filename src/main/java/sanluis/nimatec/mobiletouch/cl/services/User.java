/*
 * Sends login, token login and notification-token registration requests to the base API as JSON
 * posts through UtilNetwork. Each call wraps the HTTP status and raw body text in a new object
 * with "code" and "body". Failures mostly return null. The exception is login, which maps an
 * unreachable server to code 999 so callers can tell it apart. UtilNetwork raises
 * UnknownHostException for every I/O failure, and this mapping relies on that.
 */
package sanluis.nimatec.mobiletouch.cl.services;

import android.util.Log;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import sanluis.nimatec.mobiletouch.cl.URLS;
import sanluis.nimatec.mobiletouch.cl.util.MiscUtil;
import sanluis.nimatec.mobiletouch.cl.util.UtilNetwork;
import sanluis.nimatec.mobiletouch.cl.vo.NetworkResponse;

public class User {


    public static String TAG="USER ";


    public static JSONObject login(String userid, String password, String mail){
        try {

            JSONObject myjson=new JSONObject();
            myjson.put("username",userid);
            myjson.put("password",password);
            myjson.put("mail",mail);

            // The body is sent as raw text, not parsed, so callers must parse "body" themselves.
            NetworkResponse response = UtilNetwork.CallPostHttp(URLS.Companion.getAPIBASEMOBILETOUCH()+ URLS.Companion.getAPILOGIN(),null,null,myjson.toString(), UtilNetwork.JSON);
            JSONObject res=new JSONObject();
            res.put("code",response.code);
            res.put("body",response.body);
            return res;

        } catch ( JSONException e) {

            return null;
        }catch (Exception e) {
            JSONObject res=new JSONObject();
            // A JSONException is caught earlier, so only transport errors and other runtime
            // failures reach here. Of these, only UnknownHostException becomes code 999.
            if(e instanceof UnknownHostException){

                try{
                    res.put("code",999);
                    return res;}
                catch(JSONException js){
                    return null;
                }
            }
            Log.e(TAG,"Error al inciar sesion"+e.getMessage());
            return null;
        }
    }


    public static JSONObject loginByToken(String token){
        try {

            JSONObject myjson=new JSONObject();

            // The token goes in the query string, and the posted body is an empty JSON object.
            NetworkResponse response = UtilNetwork.CallPostHttp(URLS.Companion.getAPIBASEMOBILETOUCH()+ URLS.Companion.getAPILOGINTOKEN()+"?token="+token,null,null,myjson.toString(), UtilNetwork.JSON);
            JSONObject res=new JSONObject();
            res.put("code",response.code);
            res.put("body",response.body);
            return res;

        } catch ( JSONException e) {
            return null;
        }catch (Exception e) {
            return null;

        }
    }

    public static JSONObject saveToken(String usuarioid,String token){
        try {

            JSONObject myjson=new JSONObject();
            myjson.put("notificationToken",token);
            myjson.put("userId",usuarioid);
            myjson.put("devicetype","ANDROID");
            myjson.put("devicemodel", MiscUtil.getDeviceName());

            // The server's reply is discarded, so success means only that the post did not throw.
            UtilNetwork.CallPostHttp(URLS.Companion.getAPIBASEMOBILETOUCH()+ URLS.Companion.getAPINOTIFICATIONTOKEN(),null,null,myjson.toString(), UtilNetwork.JSON);
            JSONObject res=new JSONObject();

            // An empty object signals success, and null signals failure.
            return res;

        } catch ( JSONException e) {

            return null;
        }catch (UnknownHostException e) {
            return null;

        }
    }


}
