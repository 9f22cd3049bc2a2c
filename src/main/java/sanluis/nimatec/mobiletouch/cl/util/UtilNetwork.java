/*
 * Sends a blocking HTTP POST with a JSON body through OkHttp and returns the status code and body
 * text in a NetworkResponse. Callers may pass extra headers. Every I/O failure is logged and
 * rethrown as UnknownHostException, which the service classes rely on to detect an unreachable
 * server.
 */
package sanluis.nimatec.mobiletouch.cl.util;

import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sanluis.nimatec.mobiletouch.cl.vo.NetworkResponse;

public class UtilNetwork {

   public static int  TYPE_RETURN_JSON;
   public static int  TYPE_RETURN_PLAINTEXT;
    private static String TAG="UTILNETWORK";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static NetworkResponse CallPostHttp(String url, Map<String,String> parameter, Map<String,String> headersparameters, String jsonParam, MediaType tipo) throws UnknownHostException {
        // Each call builds its own client.
        OkHttpClient client = new OkHttpClient();

        // The body is always labelled as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON, jsonParam);
        Request.Builder builder = new Request.Builder();
        if(null!=headersparameters)
            for(Map.Entry<String, String> entry : headersparameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.addHeader(key, value);

        }
        // This is added after any caller headers.
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.url(url).post(body).build();
        try {

            // execute() blocks the calling thread until the response arrives.
            Response response = client.newCall(request).execute();
            NetworkResponse res=new NetworkResponse();
            if(null!=response)
            {
                    // string() reads the whole response body.
                    res.body=response.body().string();
                    res.code=response.code();
                    return  res;
                }

            else {
                return  null;
            }

        } catch (IOException e) {
            // the query string may carry a login token, so it is left out of the log
            Log.e(TAG,"Error calling url  "+url.split("\\?")[0]+" ,error:"+e.getMessage());

            // Timeouts and other I/O errors also surface as this type, and login turns it into
            // code 999.
            throw new UnknownHostException("NO SE PUEDE LLEGAR AL SERVIDOR LOGIN ");
        }
    }
}
