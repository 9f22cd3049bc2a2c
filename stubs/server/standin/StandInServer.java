// Stand-in for the servers the app talks to, which can't be had here: the clinic's backend (login,
// login by token, notification token, under URLS.APIBASEMOBILETOUCH) and the assistant's message API
// (URLS.APIMESSAGE). Plain JDK HTTP server on 127.0.0.1; built with the tests, not into the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    private final HttpServer server;
    private final Map<String, JSONObject> usersByDni = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> notificationTokens = new ConcurrentHashMap<>();
    private volatile JSONObject lastMessage;

    /** Listens on 127.0.0.1 at the given port (0 for a free one) with the users of users.json. */
    public StandInServer(int port) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/users.json")) {
            JSONArray users = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < users.length(); i++) {
                usersByDni.put(users.getJSONObject(i).getString("dni"), users.getJSONObject(i));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The backend's base URL, for URLS.APIBASEMOBILETOUCH. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** The assistant's message URL, for URLS.APIMESSAGE. */
    public String messageUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/assistant/message";
    }

    /** What the notification-token call stored for that user id, or null. */
    public JSONObject notificationToken(String userId) {
        return notificationTokens.get(userId);
    }

    /** The last request the assistant received, or null. */
    public JSONObject lastMessage() {
        return lastMessage;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            switch (path) {
                case "/api/login":
                    login(exchange, request);
                    break;
                case "/api/login/token":
                    String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
                    JSONObject user = usersByToken.get(token);
                    if (user == null) {
                        error(exchange, 403, "token inválido");
                    } else {
                        send(exchange, 200, patientContext(user, token));
                    }
                    break;
                case "/api/notification/token":
                    notificationTokens.put(request.getString("userId"), request);
                    send(exchange, 200, new JSONObject());
                    break;
                case "/assistant/message":
                    lastMessage = request;
                    send(exchange, 200, reply(request));
                    break;
                default:
                    error(exchange, 404, "no existe " + path);
            }
        } catch (Exception e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, JSONObject request) throws Exception {
        JSONObject user = usersByDni.get(request.optString("username"));
        if (user == null) {
            error(exchange, 404, "usuario no encontrado");
        } else if (!user.getString("password").equals(request.optString("password"))) {
            error(exchange, 403, "contraseña incorrecta");
        } else {
            String token = UUID.randomUUID().toString();
            usersByToken.put(token, user);
            send(exchange, 200, patientContext(user, token));
        }
    }

    private static JSONObject patientContext(JSONObject user, String token) throws Exception {
        JSONObject paciente = new JSONObject()
                .put("id", user.getInt("id"))
                .put("nombre", user.getString("nombre"))
                .put("apellido", user.getString("apellido"));
        return new JSONObject().put("accessToken", token).put("paciente", paciente);
    }

    /** Answers from the input text and the context, keeping the conversation id and counting turns. */
    private static JSONObject reply(JSONObject request) throws Exception {
        String text = request.getJSONObject("input").getString("text");
        JSONObject context = request.optJSONObject("context");
        context = context == null ? new JSONObject() : context;
        if (!context.has("conversation_id")) {
            context.put("conversation_id", UUID.randomUUID().toString());
        }
        int turn = context.optInt("turn", 0) + 1;
        context.put("turn", turn);
        JSONObject paciente = context.optJSONObject("paciente");
        String name = paciente == null ? "" : " " + paciente.optString("nombre");
        JSONArray answers = new JSONArray();
        if (turn == 1) {
            answers.put("Hola" + name + ", soy el asistente de la clínica.");
        }
        answers.put("Recibí tu mensaje «" + text + "» (turno " + turn + ").");
        return new JSONObject().put("output", new JSONObject().put("text", answers)).put("context", context);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "{\"error\": " + JSONObject.quote(message) + "}");
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
