package sanluis.nimatec.mobiletouch.cl

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import com.bugsnag.android.Bugsnag
import org.json.JSONObject

/**
 * Clase de Configuración Inicial de la App
 * Extiende de Application
 *
 */
class NimatecApp : Application(){

    /**
     * Comportamiento inicial de la Clase
     */
    override fun onCreate() {
        super.onCreate()
        // These are set in Application.onCreate, so every activity and service call reads them
        // only after they are assigned.
        URLS.APIBASEMOBILETOUCH = "https://app.example/api"
        URLS.APILOGIN = resources.getString(R.string.URLLOGIN)
        URLS.APIMESSAGE = "https://assistant.example/assistant/api/v1/workspaces/WORKSPACE_ID/message"
        URLS.APILOGINTOKEN = resources.getString(R.string.URLLOGINTOKEN)
        URLS.APINOTIFICATIONTOKEN = resources.getString(R.string.URLNOTIFICATIONTOKEN)
        Bugsnag.init(this);

    }

    /**
     * These values are process-wide and go back to empty objects when the process restarts.
     * Reading typeface before it is assigned throws.
     */
    companion object {

        //Tipo de Letra
        lateinit var typeface: Typeface
        //Constante de la App
        const val CONSTANT : Int = 12
        //Contexto de la Api
        var contextApi: JSONObject = JSONObject()
        //Contexto Default de la Api
        var defaultContext: JSONObject = JSONObject()


    }

}
