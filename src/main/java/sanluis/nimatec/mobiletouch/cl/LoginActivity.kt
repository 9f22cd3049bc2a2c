/*
 * Signs the user in and opens the chat screen when sign-in succeeds. A click on the login button
 * checks that both fields are filled, shows the spinner and reads the stored notification token.
 * It then calls User.login on a background thread through Anko's doAsync and handles the reply on
 * the UI thread. The reply's integer "code" picks the branch. Code 200 stores the API context in
 * NimatecApp, saves the username, access token and notification token, then starts
 * DefaultMessagesActivity. Codes 403, 404 and 999 show their own messages, and any other code
 * shows a generic error.
 */
package sanluis.nimatec.mobiletouch.cl

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import sanluis.nimatec.mobiletouch.cl.services.User
import sanluis.nimatec.mobiletouch.cl.util.GUIUtil
import sanluis.nimatec.mobiletouch.cl.util.JSONUtil
import sanluis.nimatec.mobiletouch.cl.util.UtilGeneral
import sanluis.nimatec.mobiletouch.cl.viewmodel.LoginViewModel

/**
 * Activity de Login de la aplicación, contiene las funciones requerídas para realizar la intereacción con la api de login y retornar
 * los datos requeridos
 *
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Metodo principal de la Activity
     * Recibe: Bundle savedInstanceState
     */
    override fun onCreate( savedInstanceState : Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        val btnLogin: Button =  findViewById<Button>(R.id.btn_login);
        btnLogin.setOnClickListener(this)
        val mLoginModel: LoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        val versionLabel = findViewById<TextView>(R.id.lbl_ambiente)
        versionLabel.setText("V. "+resources.getString(R.string.version) + " PRD")



    }

    /**
     * Implementación del metodo OnClickListener
     */
    override fun onClick(v: View?) {
        // When v is null, the safe call gives null, which never equals the button id, so the click
        // is ignored.
        if (v?.id == R.id.btn_login) {
            val textMail : EditText = findViewById<EditText>(R.id.input_email)
            val textPassword : EditText = findViewById<EditText>(R.id.input_password)
            val inputLayoutPassword :TextInputLayout = findViewById<TextInputLayout>(R.id.input_layout_password)
            val inputLayoutMail :TextInputLayout = findViewById<TextInputLayout>(R.id.input_layout_mail)

            // Clears any error left from an earlier attempt, then turns error display back on so
            // the checks below can show new messages.
            inputLayoutPassword.isErrorEnabled=false
            inputLayoutMail.isErrorEnabled=false
            inputLayoutMail.setError("")
            inputLayoutPassword.setError("")
            inputLayoutPassword.isErrorEnabled=true
            inputLayoutMail.isErrorEnabled=true


            // Only an exact empty string is rejected; input made of spaces passes and is sent to
            // the server.
            if("" == textMail.text.toString()){
                inputLayoutMail.setError("DNI no puede ser vacío")
                return
            }
            if("" == textPassword.text.toString()){
                inputLayoutPassword.setError("Contraseña no puede ser vacía")
                return
            }
            val progressBar = findViewById<ProgressBar>(R.id.progressBar_cyclic)
            progressBar.visibility = ProgressBar.VISIBLE
            // Starts as an empty object and is replaced by the login result. The failure path
            // returns before this value is ever read.
            var response = JSONObject()
            //Instancia de Sharepreference
            val token = baseContext.getSharedPreferences("sanluis.nimatec.mobiletouch.cl",Context.MODE_PRIVATE).getString("tokennotification", "")
            // The token defaults to "" when no notification token has been stored, and that empty
            // value later skips the call to User.saveToken.
            Log.d("LOGIN","Token devuelto" + token)
            doAsync {
                try {
                    response = User.login(textMail.text.toString(), textPassword.text.toString(),"")

                } catch (e: Exception) {
                    uiThread {
                        progressBar.visibility = ProgressBar.GONE
                        GUIUtil.alertaTitleAction("Error", "Se ha producido un error, por favor intenta nuevamente" , this@LoginActivity , null)
                    }
                    // Leaves the doAsync block, so the code checks below never run against the
                    // empty placeholder response.
                    return@doAsync
                }

                progressBar.visibility = ProgressBar.VISIBLE
                uiThread {
                    // org.json's getInt throws if "code" is missing or not a number, so every
                    // reply must carry it. For example, {"code":404} goes to the "user not found"
                    // branch.
                    val code : Int = response.getInt("code")
                    when (code) {

                        200 -> {
                            progressBar.visibility = ProgressBar.GONE
                            val labelResponse = findViewById<TextView>(R.id.label_response)
                            labelResponse.setText("OK")
                            val body = response.getString("body")
                            // The body arrives as a JSON string and must be parsed before it is
                            // turned into a context.
                            var contextApi = JSONUtil.createContext(JSONObject(body))
                            // Both globals point to the same object, so a change made through one
                            // is seen through the other.
                            NimatecApp.contextApi = contextApi
                            NimatecApp.defaultContext = contextApi

                            //Variable de sessión para el username
                            UtilGeneral.setVariableString(this@LoginActivity,"username", textMail.text.toString())

                            val intent = Intent(this@LoginActivity, DefaultMessagesActivity::class.java)
                            intent.putExtra("action", "CHAT")
                            // getString and getJSONObject throw if the context lacks "accessToken"
                            // or "paciente.id", which stops the branch before navigation.
                            var accessToken: String = contextApi.getString("accessToken")
                            var patientId: Int = contextApi.getJSONObject("paciente").getInt("id")
                            //Guardando en la db el token de notificaciones.
                            Thread {

                                try {

                                    if ("" != token) {
                                        User.saveToken(patientId.toString(), token)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }.start()
                            //Shared preferences del token
                            this@LoginActivity.getSharedPreferences("sanluis.nimatec.mobiletouch.cl",Context.MODE_PRIVATE).edit().putString("token" , accessToken).apply()
                            // NEW_TASK together with CLEAR_TASK clears the existing task, so
                            // pressing back from the chat screen does not return to login.
                            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );

                            startActivity(intent)
                        }

                        // Code 403 marks the password field and moves focus to it so the user can
                        // re-enter it.
                        403 -> {
                            val labelResponse = findViewById<TextView>(R.id.label_response)
                            labelResponse.setText("Password incorrecta")
                            progressBar.visibility = ProgressBar.GONE
                            inputLayoutPassword.setError("Contraseña incorrecta")
                            textPassword.requestFocus()
                        }
                        404 -> {
                            progressBar.visibility = ProgressBar.GONE
                            inputLayoutMail.setError("Usuario no encontrado")
                            textMail.requestFocus()
                        }
                        // Code 999 is handled as a network failure, with both the on-screen label
                        // and a dialog.
                        999->{
                            val labelResponse = findViewById<TextView>(R.id.label_response)
                            labelResponse.setText("Error de red, por favor revisa tu conexión")
                            progressBar.visibility = ProgressBar.GONE
                            GUIUtil.alertaTitleAction("Error", "Ha ocurrido un error, por favor revisa tu conexión", this@LoginActivity, null)
                        }
                        else ->{
                            progressBar.visibility = ProgressBar.GONE
                            GUIUtil.alertaTitleAction("Error", "Se ha producido un error, por favor intenta nuevamente" , this@LoginActivity , null)

                        }
                    }

                }
            }
        }
    }

}
