package com.wt.yc.decorate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.yc.decorate.util.Share;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import stubserver.StubServer;

/** Test helper: a fresh stub server for each test, reached through the JVM's proxy settings as Config.IP. */
public class Backend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies reach the app's handlers from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a JSON body to the stub server as the app does, and returns the reply. */
    public JsonObject post(String path, String json, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Leaves the app signed in as the given account (token and uid stored as LoginActivity stores them); returns the uid. */
    public int signIn(Context context, String account, String password) throws IOException {
        String token = post("/App/Public/send_token", "{\"account\":\"YOUR_ACCOUNT\",\"password\":\"YOUR_PASSWORD\",\"sftype\":0}", "header-token").get("token").getAsString();
        int uid = post("/App/Public/login", "{\"account\":\"" + account + "\",\"password\":\"" + password + "\",\"sftype\":0}", token).get("uid").getAsInt();
        Share.saveToken(context, token);
        Share.saveUserId(context, uid);
        return uid;
    }
}
