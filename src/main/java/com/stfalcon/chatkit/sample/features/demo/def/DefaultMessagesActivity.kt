/*
 * Runs a chat screen backed by an ArrayAdapter of plain strings. The send button passes non-blank
 * text to enviar, which lists it at once, builds a request from NimatecApp.contextApi, sends it
 * with Chat.sendChat on a background thread and handles the answer back on the main thread. The
 * reply's texts are appended, and its context replaces NimatecApp.contextApi, which the next send
 * reads. The options menu opens SettingActivity with confidence, intermedio and autoEnvio, and
 * onActivityResult copies back whatever it returns under the same keys.
 */
package com.stfalcon.chatkit.sample.features.demo.def

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import sanluis.nimatec.mobiletouch.cl.NimatecApp
import sanluis.nimatec.mobiletouch.cl.R
import sanluis.nimatec.mobiletouch.cl.SettingActivity
import sanluis.nimatec.mobiletouch.cl.services.Chat
import sanluis.nimatec.mobiletouch.cl.util.ChatUtil
import sanluis.nimatec.mobiletouch.cl.util.GUIUtil
import sanluis.nimatec.mobiletouch.cl.util.JSONUtil

/**
 * Pantalla de chat con el asistente: cada mensaje va con el contexto actual (NimatecApp.contextApi)
 * y el contexto de la respuesta se usa en el turno siguiente.
 */
class DefaultMessagesActivity : AppCompatActivity() {
    /**
     * Request code that onActivityResult matches to pick out the settings result from any other
     * result.
     */
    val SETTINGS_REQUEST = 1
    /**
     * Within this class these three settings are only sent to SettingActivity and read back from
     * it. The defaults 0, false and true are what the first opening of settings shows.
     */
    var confidence: Float = 0.0F
    var intermedio: Boolean = false
    var autoEnvio: Boolean = true
    lateinit var messages: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_messages)
        messages = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        findViewById<ListView>(R.id.messagesList).adapter = messages
        val input = findViewById<EditText>(R.id.messageInput)
        findViewById<Button>(R.id.btn_enviar).setOnClickListener {
            val text = input.text.toString()
            // Blank input, including spaces only, is ignored and left in the field. Otherwise the
            // field is cleared before the send starts.
            if (text.isNotBlank()) {
                input.setText("")
                enviar(text)
            }
        }
    }

    fun enviar(text: String) {
        // The user's line is listed before the call, so it stays even when the call fails and no
        // reply follows.
        messages.add("Yo: " + text)
        // The request is built on the main thread from the context that is current at this moment.
        // It is turned into a string before the background call starts.
        val request = JSONUtil.addMessageToJson(NimatecApp.contextApi, text).toString()
        doAsync {
            val response = Chat.sendChat(request)
            uiThread {
                try {
                    // A null response and any code other than 200 are turned into an exception, so
                    // they take the same alert path as a malformed body.
                    if (response == null || response.getInt("code") != 200) {
                        throw IllegalStateException("Sin respuesta del asistente")
                    }
                    val body: JSONObject = response.getJSONObject("body")
                    // Per UtilTest, parseChatResponse throws JSONException when output,
                    // output.text or context is missing. A malformed body therefore ends in the
                    // alert below before any reply is listed.
                    ChatUtil().parseChatResponse(body)
                    val replies = body.getJSONObject("output").getJSONArray("text")
                    // Each element of output.text becomes its own line, in order, so two answers
                    // give two lines.
                    for (i in 0 until replies.length()) {
                        messages.add("Asistente: " + replies.getString(i))
                    }
                    // Set only after every reply is listed, so any failure above leaves the
                    // previous context for the next turn.
                    NimatecApp.contextApi = body.getJSONObject("context")
                } catch (e: Exception) {
                    // Any exception in this block, from a failed call to a missing field, gives
                    // this one alert. Lines already added stay in the list.
                    GUIUtil.alertaTitleAction("Error", "No se pudo enviar el mensaje, por favor intenta nuevamente", this@DefaultMessagesActivity, null)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            val intent = Intent(this, SettingActivity::class.java)
            intent.putExtra("confidence", confidence)
            intent.putExtra("intermedio", intermedio)
            intent.putExtra("autoEnvio", autoEnvio)
            startActivityForResult(intent, SETTINGS_REQUEST)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or missing data keeps the current values. Each extra also falls back to its
        // current value, so a key missing from the result leaves that setting unchanged.
        if (requestCode == SETTINGS_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            confidence = data.getFloatExtra("confidence", confidence)
            intermedio = data.getBooleanExtra("intermedio", intermedio)
            autoEnvio = data.getBooleanExtra("autoEnvio", autoEnvio)
        }
    }
}
