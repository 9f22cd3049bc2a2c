package sanluis.nimatec.mobiletouch.cl

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

//Activity que muestra el contenido de una notificación
class NotificationAcvitiy : AppCompatActivity() , View.OnClickListener {
    //Variable de control si viene desde la app
    var isFromApp: Boolean = false
    var TAG:String = "NOTIFICATIONACTIVITY"


    //onCreate
    override fun onCreate( savedInstanceState : Bundle?) {
        // Only the title is checked before text is filled in. Without a title both views keep
        // their layout text.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        val extras = intent.extras
        if (extras != null) {
            Log.d(TAG , "EXTRAS NO NULL")
            //Obteniendo el valor del "titulo" seteado en la notificación
            val title = extras.getString("title")
            //Obteniendo el contenido seteado en la notificación
            val body = extras.getString("body")
            //Comprobación si viene de la notificación o de la app
            isFromApp = extras.getBoolean("isFromApp", false);

            if (title != null) {
                //Coloca los datos al layout
                (findViewById<TextView>(R.id.title)).setText(title)
                (findViewById<TextView>(R.id.body)).setText(body)
            }

            val btnExit : Button = findViewById<Button>(R.id.btn_salir)
            val btnOpen : Button = findViewById<Button>(R.id.btn_abrir)

            if (isFromApp) {
                btnOpen.visibility = View.GONE
            }

            // Listeners are attached only when extras exist. Without extras neither button
            // responds.
            btnExit.setOnClickListener(this)
            btnOpen.setOnClickListener(this)

        }else{
            Log.d(TAG , "EXTRAS IS NULL")
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.getId() == R.id.btn_abrir) {
                // Open restarts through Splash and finishes this screen, so Back does not return
                // to the notification.
                val intent = Intent(this, Splash::class.java)
                startActivity(intent)
                this.finish()
            }
            if(v.getId() == R.id.btn_salir){
                this.finish()
            }
        }
    }

}
