/*
 * Lets the user edit three settings passed in as intent extras (a confidence value, "intermedio"
 * and "autoEnvio") and returns them to the caller as an OK result. onCreate copies the extras into
 * the fields and widgets. Listeners then keep the fields in step with the seek bar and the check
 * boxes. Both the toolbar up button and the back button put the current field values into the
 * result intent before finishing.
 */
package sanluis.nimatec.mobiletouch.cl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView

class SettingActivity : AppCompatActivity() {
    var confidence: Float = 0.0F
    var intermedio: Boolean = false
    var autoEnvio: Boolean = true
    var TAG = "SETTINGACTIVITY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setTitle("Configuración")
        getSupportActionBar()?.setHomeButtonEnabled(true)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        val i = getIntent()
        val confidence = i.getFloatExtra("confidence", 0F)
        this.confidence = confidence
        val intermedio = i.getBooleanExtra("intermedio", false)
        // A missing extra gives false here, even though the field itself starts as true.
        val autoEnvio = i.getBooleanExtra("autoEnvio", false)
        this.autoEnvio = autoEnvio

        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.max = 100
        // The 0.0–1.0 value is shown on a 0–100 scale; for example, 0.75 becomes progress 75.
        seekBar.progress = (100 * confidence).toInt()
        val textViewProgress = findViewById<TextView>(R.id.value_seekbar)
        textViewProgress.text = confidence.toString()
        val chk = findViewById<CheckBox>(R.id.checkbox)
        chk.setOnCheckedChangeListener { buttonView, isChecked ->
            this.intermedio = isChecked
        }
        // The listener is attached first, so this assignment fires it and copies the extra into
        // the field; the local value is never stored in the field any other way.
        chk.isChecked = intermedio
        val chkauto = findViewById<CheckBox>(R.id.checkboxAutoEnvio)
        chkauto.setOnCheckedChangeListener { buttonView, isChecked ->
            this.autoEnvio = isChecked
        }
        chkauto.isChecked = autoEnvio


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                textViewProgress.text = getConvertedValue(progressValue).toString()
                // This is the only place the confidence field changes after onCreate; for example,
                // progress 42 stores about 0.42.
                this@SettingActivity.confidence = getConvertedValue(progressValue)


            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "seek onStartTrackingTouch : " + seekBar.progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "seek onStopTrackingTouch : " + seekBar.progress)
            }
        })


    }

    /**
     * Multiplies by 0.01 as a Double and then narrows to Float, so 100 gives 1.0 and 0 gives 0.0.
     */
    fun getConvertedValue(progress: Int): Float {
        //convert the range 0-100 to 0.0 - 1.0
        return (progress * 0.01).toFloat()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("confidence", this.confidence)
                intent.putExtra("intermedio", this.intermedio)
                intent.putExtra("autoEnvio", this.autoEnvio)
                // This carries the same three extras as onBackPressed, so both ways of leaving
                // return the edited values.
                setResult(Activity.RESULT_OK, intent)
                finish()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("confidence", this.confidence)
        intent.putExtra("intermedio", this.intermedio)
        intent.putExtra("autoEnvio", this.autoEnvio)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
