package com.gallera.tveoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.fragments.BusquedaFragment;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.otto.ThreadEnforcer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.Backend;

/** Runs the app's classes under Robolectric against the backend stand-in, started for each class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start(8080);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void resetApp() throws Exception {
        TVeoApplication.usuarioActual = null;
        setStatic(OttoBus.class, "ottoBus", new OttoBus(ThreadEnforcer.MAIN));
        setStatic(BusquedaFragment.class, "firstLaunch", true);
        setStatic(MainActivity.class, "showExitMessage", true);
    }

    /** The app keeps some state in statics for the whole process; each test starts it afresh. */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, where Ion's answers and bus events land, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static Intent nextActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Calls the backend stand-in as the server's other clients would; params are name, value pairs. */
    protected static JsonElement http(String method, String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(method.equals("GET") && params.length > 0
                ? url + "?" + body : url).openConnection();
        c.setRequestMethod(method);
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.startsWith("{") || text.startsWith("[") ? JsonParser.parseString(text) : null;
        }
    }

    /** Signs a user up on the backend stand-in (sexo 1 man, 2 woman). */
    protected static Usuario registrar(String nombre, int sexo, String fechaN, String mac) throws Exception {
        JsonElement json = http("POST", "http://chat-backend.example:8080/ChatServer/identificacion",
                "mac", mac, "gcm", "reg", "nombre", nombre, "imagen", "", "sexo", String.valueOf(sexo),
                "orientacion", "0", "ocupacion", "", "aficiones", "cine", "fechaN", fechaN);
        return new Gson().fromJson(json, Usuario.class);
    }

    /** Saves the user as the app's current one, as a finished sign-up leaves it. */
    protected static Usuario login(Usuario usuario) {
        LocalUserUtils.updateCurrentUser(usuario, RuntimeEnvironment.getApplication());
        return usuario;
    }
}
