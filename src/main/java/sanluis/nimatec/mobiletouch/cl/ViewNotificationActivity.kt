/*
 * Shows a notification's title and body, read from the launching intent's extras. Missing extras
 * are only logged.
 */
package sanluis.nimatec.mobiletouch.cl

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.TextView

class ViewNotificationActivity : AppCompatActivity() {

    var TAG = "NOTIFICATIONACTIVITY"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        val extras = intent.extras
        if (extras != null) {
            Log.d(TAG, "EXTRAS NO NULL")
            val title = extras.getString("title")
            val body = extras.getString("body")
            // The body is written only when a title is present, so a body on its own is never
            // shown.
            if (title != null) {
                findViewById<TextView>(R.id.title).text = title;
                findViewById<TextView>(R.id.body).text = body;
            }
        } else Log.d(TAG, "EXTRAS IS NULL")
    }
}
