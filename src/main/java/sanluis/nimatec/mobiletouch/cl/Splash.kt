/*
 * Decides at start-up whether to open the chat or the login screen, based on a token saved in
 * shared preferences. With a token, a background call checks it. On success, the parsed context is
 * stored in NimatecApp, the chat activity opens and "CHAT" is saved as the action. With no token,
 * "LOGIN" is saved and the login activity opens. A rejected token is removed before the check runs
 * again, so that second pass always takes the login branch.
 */
package sanluis.nimatec.mobiletouch.cl

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import sanluis.nimatec.mobiletouch.cl.services.User
import sanluis.nimatec.mobiletouch.cl.util.GUIUtil
import sanluis.nimatec.mobiletouch.cl.util.JSONUtil

class Splash : AppCompatActivity() {
    /**
     * Request code passed along with the storage permission request.
     */
    var FILE_PERMISSION_REQUEST = 12

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        arranca()

    }

    fun arranca() {
        val preferences = getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE);
        val editor = preferences.edit();
        var loginToken = preferences.getString("token", "")
        // Only whether a token exists is logged; its value is masked.
        Log.d("ARRANCA", "VALOR TOKEN " + if ("".equals(loginToken)) "" else "****")
        if(!"".equals(loginToken)) {
            doAsync {
                // This runs on a background thread; the result is examined only inside uiThread,
                // because dialogs and activity starts need the main thread.
                var data = User.loginByToken(loginToken!!)
                uiThread {
                    if(data == null ){
                        // A null result means the call failed; closing the dialog finishes the
                        // splash screen.
                        GUIUtil.alertaTitleAction(
                            "Error", "Ha ocurrido un error al iniciar sesión, por favor revisa tu conexión",
                            this@Splash, DialogInterface.OnClickListener { dialog, which -> finish() })
                    }else if(data.getInt("code") != 200) {
                        // The saved token was rejected: it is dropped and the user goes to login.
                        editor.remove("token").commit()
                        // The token has just been removed, so this call reads "" and goes to login
                        // instead of looping.
                        arranca()
                    }else{
                        val body = data.getString("body")
                        val context = JSONUtil.createContext(JSONObject(body))
                        NimatecApp.contextApi = context
                        NimatecApp.defaultContext = context
                        val intent = Intent(this@Splash, DefaultMessagesActivity::class.java)
                        // These flags clear the task, so back from the chat does not return to the
                        // splash screen.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        this@Splash.startActivity(intent)
                        editor.putString("action", "CHAT");
                        editor.commit();
                    }
                }
            }
        }else{
            editor.putString("action", "LOGIN");
            editor.commit();
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    //ESTAS SON LAS REQUEST AL USUARIO
    fun checkPermission() {
        // Validar lectura/escritura permission
        if (ContextCompat.checkSelfPermission(this@Splash, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale would be shown, the app simply carries on without asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@Splash, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                arranca()
            } else {
                // lanzamos el dialogo de Sistem
                ActivityCompat.requestPermissions(
                    this@Splash,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    FILE_PERMISSION_REQUEST)
            }
        } else {
            // The permission is already granted, so start-up goes ahead.
            arranca()

        }
    }

}
