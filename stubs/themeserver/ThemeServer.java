/*
 * Stand-in for the theme server, which can't be had here: a small HTTPS server on this machine.
 * GET /theme/FontPackApk?lang=..&country=..&themePkgName=NAME answers with NAME.json from the
 * folder beside this file (emojikeyboard.json, ikeyboard.json), 404 for a package it doesn't hold
 * and 400 without the three parameters. The test run reaches it under the real host name through
 * the hosts file beside it (see pom.xml).
 *
 * Surefire creates it as a JUnit listener of every test run, so the tests and the start command
 * have it: it starts the server in a process of its own on port 443 (root is needed), with the key
 * that the build makes. Its own process keeps the server clear of the TLS provider that Robolectric
 * installs in the test JVM.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ThemeServer extends RunListener {

    private static final File DATA_DIR = new File("stubs/themeserver");
    private static final String READY = "Theme server stand-in on https://127.0.0.1:";

    /** Starts the server for the test run and stops it when the run's JVM ends. */
    public ThemeServer() throws Exception {
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "ThemeServer", "443",
                System.getProperty("themeserver.keystore"), System.getProperty("themeserver.password"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String ready = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (ready == null || !ready.startsWith(READY)) {
            throw new IllegalStateException("theme server did not start: " + ready);
        }
        System.out.println(ready);
    }

    /** Arguments: port, PKCS12 key store, its password. The server ends with the JVM that started it. */
    public static void main(String[] args) throws Exception {
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        int port = Integer.parseInt(args[0]);
        char[] password = args[2].toCharArray();
        final Map<String, byte[]> themes = new HashMap<>();
        for (File file : DATA_DIR.listFiles((dir, name) -> name.endsWith(".json"))) {
            themes.put(file.getName().replace(".json", ""), Files.readAllBytes(file.toPath()));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/theme/FontPackApk", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String pkg = query.get("themePkgName");
            if (isEmpty(query.get("lang")) || isEmpty(query.get("country")) || isEmpty(pkg)) {
                reply(exchange, 400, "missing lang, country or themePkgName".getBytes(StandardCharsets.UTF_8));
            } else if (!themes.containsKey(pkg)) {
                reply(exchange, 404, ("no theme data for " + pkg).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, themes.get(pkg));
            }
        });
        server.start();
        System.out.println(READY + port + " serving " + themes.keySet());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
