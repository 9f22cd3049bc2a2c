/*
 * Runs the login, Splash and chat flows and SendChat against a StandInServer on a free local port,
 * started before each test and stopped after it. The app's backend and assistant URLs are pointed
 * at that server before any screen is built. The app's network calls run on background threads and
 * post their results to the main looper, so every check waits through waitFor, which sleeps and
 * idles that looper until its condition holds. Most tests stop the server midway to reach the
 * offline path with the same screens.
 */
package sanluis.nimatec.mobiletouch.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stfalcon.chatkit.sample.features.demo.def.DefaultMessagesActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import sanluis.nimatec.mobiletouch.cl.services.User;
import sanluis.nimatec.mobiletouch.cl.util.JSONUtil;
import sanluis.nimatec.mobiletouch.cl.util.SendChat;
import sanluis.nimatec.mobiletouch.cl.util.UtilGeneral;
import standin.StandInServer;

/** The jobs that talk to the backend and the assistant, against the stand-in server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one.
        server = new StandInServer(0);
        // Both URLs must be set before any activity or call reads them.
        URLS.Companion.setAPIBASEMOBILETOUCH(server.baseUrl());
        URLS.Companion.setAPIMESSAGE(server.messageUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's background calls post back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from now. Past it the wait fails with an AssertionError
        // instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets the background work progress. idle then runs whatever that work
            // posted to the main looper, such as uiThread blocks, so the condition can change.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns right after the click, before the server answers, so callers wait for the outcome
     * themselves.
     */
    private LoginActivity login(String dni, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(dni);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginOpensTheChatOrMarksWhatIsWrong() throws Exception {
        LoginActivity ok = login("12345678", "clave123");
        // peek leaves the intent queued, so getNextStartedActivity below still gets it.
        waitFor(() -> shadowOf(ok).peekNextStartedActivity() != null);
        Intent chat = shadowOf(ok).getNextStartedActivity();
        assertEquals(DefaultMessagesActivity.class.getName(), chat.getComponent().getClassName());
        // Masking keeps only these two flags, so the check needs both of them set and ignores any
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                chat.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The server issues a new random token on each login. The token saved in preferences must
        // match the accessToken in the shared context.
        String token = ok.getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE).getString("token", "");
        assertEquals(NimatecApp.Companion.getContextApi().getString("accessToken"), token);
        // The context also carries the channel, which JSONUtil.createContext sets.
        assertEquals("mobiletouch", NimatecApp.Companion.getContextApi().getString("channel"));
        assertEquals("12345678", UtilGeneral.getVariableString(ok, "username"));

        // A known DNI with a wrong password must end as an error on the password field.
        LoginActivity wrongPassword = login("12345678", "otra");
        TextInputLayout password = wrongPassword.findViewById(R.id.input_layout_password);
        waitFor(() -> "Contraseña incorrecta".equals(String.valueOf(password.getError())));

        // A DNI the server does not know must end as an error on the DNI field.
        LoginActivity unknown = login("11111111", "clave123");
        TextInputLayout mail = unknown.findViewById(R.id.input_layout_mail);
        waitFor(() -> "Usuario no encontrado".equals(String.valueOf(mail.getError())));

        // With the server stopped the connection fails. The label then shows a network error and
        // an alert opens.
        server.stop();
        LoginActivity offline = login("12345678", "clave123");
        TextView label = offline.findViewById(R.id.label_response);
        waitFor(() -> "Error de red, por favor revisa tu conexión".equals(label.getText().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Ha ocurrido un error, por favor revisa tu conexión",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty base URL fails in another way, and must give the generic alert and hide the
        // progress bar.
        URLS.Companion.setAPIBASEMOBILETOUCH("");
        LoginActivity failing = login("12345678", "clave123");
        waitFor(() -> "Se ha producido un error, por favor intenta nuevamente".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(View.GONE, failing.findViewById(R.id.progressBar_cyclic).getVisibility());
    }

    @Test
    public void loginSendsTheNotificationToken() throws Exception {
        // A notification token saved before login is sent after it. The server files it under the
        // user id, which is 1 for DNI 12345678, as the Splash test below also shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE)
                .edit().putString("tokennotification", "push-123").commit();
        login("12345678", "clave123");
        waitFor(() -> server.notificationToken("1") != null);
        assertEquals("push-123", server.notificationToken("1").getString("notificationToken"));
        assertEquals("ANDROID", server.notificationToken("1").getString("devicetype"));
    }

    @Test
    public void splashResumesASavedSession() throws Exception {
        // The server never issued this token, so it answers 403. Splash must then clear the token
        // and open login.
        RuntimeEnvironment.getApplication().getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE)
                .edit().putString("token", "caducado").commit();
        Splash rejected = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> shadowOf(rejected).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(rejected).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", rejected.getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE).getString("token", ""));

        // User.login runs here on the test thread. Its body field is a JSON string, parsed again
        // to get a fresh valid token.
        String token = new JSONObject(User.login("12345678", "clave123", "").getString("body")).getString("accessToken");
        RuntimeEnvironment.getApplication().getSharedPreferences("sanluis.nimatec.mobiletouch.cl", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(DefaultMessagesActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The context then holds the patient returned by the login/token call.
        assertEquals(1, NimatecApp.Companion.getContextApi().getJSONObject("paciente").getInt("id"));

        server.stop();
        Splash offline = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicking the alert's positive button must finish Splash. idle runs the work that click
        // queued before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void chatCarriesTheContextFromTurnToTurn() throws Exception {
        // Seeding the context with a patient named María makes the first reply greet her by name.
        NimatecApp.Companion.setContextApi(JSONUtil.createContext(new JSONObject()
                .put("paciente", new JSONObject().put("id", 1).put("nombre", "María"))));
        DefaultMessagesActivity chat = Robolectric.buildActivity(DefaultMessagesActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.messagesList);
        EditText input = chat.findViewById(R.id.messageInput);

        // An empty field sends nothing and lists nothing.
        chat.findViewById(R.id.btn_enviar).performClick();
        assertEquals(0, list.getCount());

        input.setText("hola");
        chat.findViewById(R.id.btn_enviar).performClick();
        // Turn 1 gives three lines: the user's line, the greeting and the echo of the message.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Asistente: Hola María, soy el asistente de la clínica.", list.getItemAtPosition(1));
        // The server assigns conversation_id on the first turn, and the app stored it from the
        // reply's context.
        String conversation = NimatecApp.Companion.getContextApi().getString("conversation_id");

        input.setText("tengo una cita");
        chat.findViewById(R.id.btn_enviar).performClick();
        // Turn 2 adds two lines, the user's and the echo, as only turn 1 has a greeting; 3 plus 2
        // gives 5.
        waitFor(() -> list.getCount() == 5);
        // The second request must carry the conversation_id from the first reply, which proves the
        // context went from one turn to the next.
        assertEquals(conversation, server.lastMessage().getJSONObject("context").getString("conversation_id"));
        assertEquals("Asistente: Recibí tu mensaje «tengo una cita» (turno 2).", list.getItemAtPosition(4));

        server.stop();
        input.setText("¿sigues ahí?");
        chat.findViewById(R.id.btn_enviar).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The failed send still leaves its own line, 5 plus 1, and adds no reply.
        assertEquals(6, list.getCount());
    }

    @Test
    public void sendChatReachesTheAssistant() throws Exception {
        // Only the request is checked here: the server must see the text under input.text.
        new SendChat().sendChat(JSONUtil.addMessageToJson(new JSONObject(), "hola"));
        waitFor(() -> server.lastMessage() != null);
        assertEquals("hola", server.lastMessage().getJSONObject("input").getString("text"));
    }
}
