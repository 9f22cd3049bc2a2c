/*
 * Sends a JSON chat message, converted to its string form, through Chat.sendChat on a background
 * thread, so the caller does not wait.
 */
package sanluis.nimatec.mobiletouch.cl.util

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import sanluis.nimatec.mobiletouch.cl.services.Chat

class SendChat {

    fun sendChat( mensaje: JSONObject){
        doAsync {
            Chat.sendChat(mensaje.toString() )
            uiThread {

            }
        }
    }
}
