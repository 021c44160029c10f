// Stand-in for the login server and the remote-config server the login screen talks to: an HTTP
// server on 127.0.0.1. A POST is a login: its form body is checked against the users file (lines
// "username:password:state:message"), answering {"state":..,"message":..} or 401. A GET answers
// with the config file's text (404 without one). Both files are read afresh on every request.
// Run: java -cp <classes> loginstub.LoginServer PORT USERS_FILE [CONFIG_FILE]
package loginstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
    public final HttpServer server;
    public final File usersFile;
    public final File configFile;

    public LoginServer(int port, File usersFile, File configFile) throws IOException {
        this.usersFile = usersFile;
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String[] user = findUser(body);
                if (user == null) {
                    answer(exchange, 401, "invalid username or password");
                } else {
                    answer(exchange, 200, "{\"state\":" + quote(user[2]) + ",\"message\":" + quote(user[3]) + "}");
                }
            } else if (configFile != null && configFile.isFile()) {
                answer(exchange, 200, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
            } else {
                answer(exchange, 404, "no config");
            }
        } finally {
            exchange.close();
        }
    }

    // The user whose name and password the body carries: as form fields, or (when the app's field
    // names are empty) as the body's start, name then password
    public String[] findUser(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            String[] user = line.split(":", 4);
            if (line.startsWith("#") || user.length < 4 || user[0].isEmpty()) {
                continue;
            }
            if (form.isEmpty() ? body.startsWith(user[0] + user[1])
                    : user[0].equals(form.get("username")) && user[1].equals(form.get("password"))) {
                return user;
            }
        }
        return null;
    }

    public static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        LoginServer server = new LoginServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null);
        System.out.println("login/config stand-in at " + server.getUrl());
    }
}
