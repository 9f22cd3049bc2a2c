/*
 * Drives single screens under Robolectric with no server running. Each test builds an activity
 * through Robolectric.buildActivity(...).setup(), acts on its views or menu, and then checks
 * texts, field errors, visibility, the next started intent, the activity result or shared
 * preferences. The notification and settings tests reuse one intent and copy it with new
 * Intent(intent) to change a single extra. The last test checks the chat screen's round trip with
 * SettingActivity, so the three settings keys must match on both sides.
 */
package sanluis.nimatec.mobiletouch.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens and jobs that need no server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void applicationSetsEndpointsFromStrings() {
        // The endpoint values are paths only, with no host part.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NimatecApp);
        assertEquals("/login", URLS.Companion.getAPILOGIN());
        assertEquals("/login/token", URLS.Companion.getAPILOGINTOKEN());
        assertEquals("/notification/token", URLS.Companion.getAPINOTIFICATIONTOKEN());
    }

    @Test
    public void splashWithoutSessionOpensLogin() {
        // Robolectric gives each test empty shared preferences, so there is no saved token and
        // Splash goes straight to login.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Splash records the path it chose under "action" in the app's preferences file, the file
        // name all these tests use.
        assertEquals("LOGIN", splash.getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE).getString("action", ""));
    }

    @Test
    public void loginShowsVersionAndMarksEmptyFieldsWithoutSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("V. 1.0 PRD", ((TextView) login.findViewById(R.id.lbl_ambiente)).getText().toString());
        TextInputLayout mail = login.findViewById(R.id.input_layout_mail);
        TextInputLayout password = login.findViewById(R.id.input_layout_password);

        // With both fields empty, the DNI field shows its error.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("DNI no puede ser vacío", String.valueOf(mail.getError()));

        ((EditText) login.findViewById(R.id.input_email)).setText("12345678");
        login.findViewById(R.id.btn_login).performClick();
        // Once the DNI is filled, its error is cleared and the password error appears instead. The
        // hidden progress bar and the absence of any dialog show that nothing was sent.
        assertNull(mail.getError());
        assertEquals("Contraseña no puede ser vacía", String.valueOf(password.getError()));
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_cyclic).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationScreenShowsTextAndItsButtonsWork() {
        // title and body are the extras the notification screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationAcvitiy.class)
                .putExtra("title", "Cita").putExtra("body", "Mañana a las 10");
        NotificationAcvitiy screen = Robolectric.buildActivity(NotificationAcvitiy.class, intent).setup().get();
        assertEquals("Cita", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Mañana a las 10", ((TextView) screen.findViewById(R.id.body)).getText().toString());
        // The open button starts Splash and finishes this screen.
        screen.findViewById(R.id.btn_abrir).performClick();
        assertEquals(Splash.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A fresh activity is built for each button, as the first one is already finishing.
        NotificationAcvitiy exit = Robolectric.buildActivity(NotificationAcvitiy.class, intent).setup().get();
        exit.findViewById(R.id.btn_salir).performClick();
        assertTrue(exit.isFinishing());
        // The exit button finishes without starting anything.
        assertNull(shadowOf(exit).getNextStartedActivity());

        // isFromApp set to true hides the open button.
        NotificationAcvitiy fromApp = Robolectric.buildActivity(NotificationAcvitiy.class,
                new Intent(intent).putExtra("isFromApp", true)).setup().get();
        assertEquals(View.GONE, fromApp.findViewById(R.id.btn_abrir).getVisibility());
    }

    @Test
    public void notificationViewShowsTitleAndBody() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNotificationActivity.class)
                .putExtra("title", "Resultado").putExtra("body", "Ya está disponible");
        Activity view = Robolectric.buildActivity(ViewNotificationActivity.class, intent).setup().get();
        assertEquals("Resultado", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Ya está disponible", ((TextView) view.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void settingsShowTheGivenValuesAndUpAndBackReturnThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("confidence", 0.42F).putExtra("intermedio", true).putExtra("autoEnvio", true);
        SettingActivity up = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // A confidence of 0.42 gives progress 42, so the seek bar holds the confidence times 100.
        // The label shows the value with two decimals.
        assertEquals(42, ((SeekBar) up.findViewById(R.id.seekBar)).getProgress());
        assertEquals("0.42", ((TextView) up.findViewById(R.id.value_seekbar)).getText().toString());
        assertTrue(((CheckBox) up.findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) up.findViewById(R.id.checkboxAutoEnvio)).isChecked());
        // android.R.id.home is the Up button. Pressing it sets RESULT_OK with the three values
        // unchanged.
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent result = shadowOf(up).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        // A delta of 0 demands the exact float that was passed in.
        assertEquals(0.42F, result.getFloatExtra("confidence", 0F), 0F);
        assertTrue(result.getBooleanExtra("intermedio", false));
        assertTrue(result.getBooleanExtra("autoEnvio", false));

        SettingActivity back = Robolectric.buildActivity(SettingActivity.class,
                new Intent(intent).putExtra("autoEnvio", false)).setup().get();
        assertFalse(((CheckBox) back.findViewById(R.id.checkboxAutoEnvio)).isChecked());
        back.onBackPressed();
        assertTrue(back.isFinishing());
        // Defaults opposite to the expected values make a missing extra fail the assertion.
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra("autoEnvio", true));
        assertTrue(shadowOf(back).getResultIntent().getBooleanExtra("intermedio", false));
    }

    @Test
    public void chatOpensSettingsAndHandsBackWhatTheyReturn() {
        DefaultMessagesActivity chat = Robolectric.buildActivity(DefaultMessagesActivity.class).setup().get();
        // clickMenuItem returns what onOptionsItemSelected returns, which is true for the settings
        // item.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_settings));
        Intent first = shadowOf(chat).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), first.getComponent().getClassName());
        // The chat screen starts with autoEnvio set to true.
        assertTrue(first.getBooleanExtra("autoEnvio", false));

        // receiveResult delivers this result to onActivityResult with the request code the first
        // intent was started with.
        shadowOf(chat).receiveResult(first, Activity.RESULT_OK, new Intent()
                .putExtra("confidence", 0.7F).putExtra("intermedio", true).putExtra("autoEnvio", false));
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        Intent second = shadowOf(chat).getNextStartedActivity();
        // Reopening settings sends the values just received, which proves the chat screen stored
        // them.
        assertEquals(0.7F, second.getFloatExtra("confidence", 0F), 0F);
        assertTrue(second.getBooleanExtra("intermedio", false));
        assertFalse(second.getBooleanExtra("autoEnvio", true));
    }
}
