/*
 * Carries one pass from Splash through login to the chat, and ends quietly whenever the expected
 * screen isn't reached. follow moves between screens by building whatever activity the current one
 * started, with that same intent, and prints any alert still showing. Each step that waits on the
 * server goes through ServerJobsTest.waitFor. Its condition accepts every expected outcome, so any
 * of them ends the wait and is then printed.
 */
package sanluis.nimatec.mobiletouch.cl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The start, outside the test run: Robolectric hosts the app, the stand-in server plays the backend and
 * the assistant. It opens Splash, follows the screens, types -Ddni, -Dpassword and -Dmensaje as a person
 * would and prints what the screens show. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -Dport chooses the port. Without it, port 0 picks a free one.
        StandInServer server = new StandInServer(Integer.getInteger("port", 0));
        URLS.Companion.setAPIBASEMOBILETOUCH(server.baseUrl());
        URLS.Companion.setAPIMESSAGE(server.messageUrl());
        try {
            Activity screen = follow(Robolectric.buildActivity(Splash.class).setup().get());
            // With no saved token Splash opens login. Any other screen ends the run here.
            if (!(screen instanceof LoginActivity)) {
                return;
            }
            ((EditText) screen.findViewById(R.id.input_email)).setText(System.getProperty("dni", "12345678"));
            ((EditText) screen.findViewById(R.id.input_password)).setText(System.getProperty("password", "clave123"));
            screen.findViewById(R.id.btn_login).performClick();
            TextView label = screen.findViewById(R.id.label_response);
            // screen is reassigned below, so the lambda needs this unchanging copy.
            Activity login = screen;
            // The wait ends on any outcome: a label text, a started activity, an error on either
            // field, or an alert.
            ServerJobsTest.waitFor(() -> label.length() > 0 || shadowOf(login).peekNextStartedActivity() != null
                    || error(login, R.id.input_layout_mail) != null || error(login, R.id.input_layout_password) != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null);
            System.out.println("Login: " + label.getText());
            for (int layout : new int[] {R.id.input_layout_mail, R.id.input_layout_password}) {
                if (error(login, layout) != null) {
                    System.out.println("Campo: " + error(login, layout));
                }
            }
            // On success this builds the chat screen. On failure no activity was started, so
            // follow returns login itself and the check below ends the run.
            screen = follow(login);
            if (!(screen instanceof DefaultMessagesActivity)) {
                return;
            }
            ListView messages = screen.findViewById(R.id.messagesList);
            ((EditText) screen.findViewById(R.id.messageInput)).setText(System.getProperty("mensaje", "Hola"));
            screen.findViewById(R.id.btn_enviar).performClick();
            // More than one line means at least one reply has arrived after the user's own line.
            ServerJobsTest.waitFor(() -> messages.getCount() > 1 || ShadowAlertDialog.getLatestAlertDialog() != null);
            for (int i = 0; i < messages.getCount(); i++) {
                System.out.println("Chat: " + messages.getItemAtPosition(i));
            }
            // Prints an alert left by a failed send.
            follow(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Gives null when the field shows no error.
     */
    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /** Prints an open dialog, then opens the activity that the screen started, or returns the screen itself. */
    private static Activity follow(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog can belong to an earlier screen, so only a dialog that is still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Aviso: " + shadowOf(dialog).getMessage());
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) {
            return screen;
        }
        System.out.println("Pantalla: " + next.getComponent().getShortClassName());
        try {
            // Building with the started intent keeps its extras for the new screen.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
