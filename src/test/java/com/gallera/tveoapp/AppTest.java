/*
 * Base class for app tests under Robolectric. Each test class gets its own backend on port 8080,
 * and each test starts from reset app statics. Static helpers either set up server data the way
 * other clients would, drive the UI as a user would, or read back UI and server state. waitFor is
 * the common way to let asynchronous answers and bus events arrive: it runs the main looper until
 * a condition holds or ten seconds pass.
 */
package com.gallera.tveoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.gallera.tveoapp.events.OttoBus;
import com.gallera.chat.R;
import com.gallera.tveoapp.fragments.BusquedaFragment;
import com.gallera.tveoapp.fragments.ListaPerfilesFragment;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.ThreadEnforcer;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Backend;

/** Runs the app's classes under Robolectric against the backend stand-in, started for each class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by all tests of a class. AmigosFragmentTest synchronizes on it to hold back the
     * server's answers.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        // Started once per test class, on the port the request helpers below call.
        backend = Backend.start(8080);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void resetApp() throws Exception {
        // Clears the signed-in user, so each test chooses its own through login.
        TVeoApplication.usuarioActual = null;
        // A new bus per test drops the subscribers left by earlier tests' activities.
        // ThreadEnforcer.MAIN makes posting from another thread fail.
        setStatic(OttoBus.class, "ottoBus", new OttoBus(ThreadEnforcer.MAIN));
        // firstLaunch and showExitMessage start true, as in a new process.
        setStatic(BusquedaFragment.class, "firstLaunch", true);
        setStatic(MainActivity.class, "showExitMessage", true);
    }

    /** The app keeps some state in statics for the whole process; each test starts it afresh. */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Reflection reaches private statics. Renaming one of these fields makes every test fail
        // here with NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, where Ion's answers and bus events land, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is checked between rounds. Each round idles the main looper, then
        // sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static Intent nextActivity(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null. peekNextStartedActivity leaves it in place.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Calls the backend stand-in as the server's other clients would; params are name, value pairs. */
    protected static JsonElement http(String method, String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Builds a form body from name, value pairs, URL-encoding only the values, so ("a", "x y")
        // gives a=x+y. An odd count throws on the last name's missing value.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // GET sends the pairs as the query string, and other methods send them as the request
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(method.equals("GET") && params.length > 0
                ? url + "?" + body : url).openConnection();
        c.setRequestMethod(method);
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and up are read from the error stream, so a refusal's body is still
        // returned to the caller.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only a body starting with a brace or bracket is parsed as JSON. Any other body gives
            // null.
            return text.startsWith("{") || text.startsWith("[") ? JsonParser.parseString(text) : null;
        }
    }

    /** Signs a user up on the backend stand-in (sexo 1 man, 2 woman). */
    protected static Usuario registrar(String nombre, int sexo, String fechaN, String mac) throws Exception {
        // The reply is read as the new Usuario, carrying the server-given id that later helpers
        // send.
        JsonElement json = http("POST", "http://chat-backend.example:8080/ChatServer/identificacion",
                "mac", mac, "gcm", "reg", "nombre", nombre, "imagen", "", "sexo", String.valueOf(sexo),
                "orientacion", "0", "ocupacion", "", "aficiones", "cine", "fechaN", fechaN);
        return new Gson().fromJson(json, Usuario.class);
    }

    protected static Usuario registrar(String nombre) throws Exception {
        // Default sign-up as a woman with a fixed birth date and MAC, so users made this way all
        // share that MAC.
        return registrar(nombre, 2, "1990/05/01", "00:11:22:33:44:01");
    }

    /** The user's last position on the backend, as the app reports it; all at longitude -3.7. */
    protected static void posicion(Usuario u, double lat) throws Exception {
        // Only latitude varies, so distances between users come from latitude differences alone.
        http("POST", "http://backend.example:8080/TVeoServer/posicion", "idUsuario",
                String.valueOf(u.getIdUsuario()), "latitud", String.valueOf(lat), "longitud", "-3.7");
    }

    /** The drawer slides only as it is scrolled frame by frame. */
    protected static void settle(GoogleNavigationDrawer drawer) {
        // Sixty 16 ms frames, about one second, with computeScroll after each to move the slide
        // on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The server's copy of the user. */
    protected static JsonObject perfil(Usuario u) throws Exception {
        return http("GET", "http://backend.example:8080/TVeoServer/consulta_informacion",
                "idUsuario", String.valueOf(u.getIdUsuario())).getAsJsonObject();
    }

    /** A chat message sent through the backend stand-in; gives the stored message. */
    protected static JsonElement escribe(Usuario de, Usuario para, String texto) throws Exception {
        return http("POST", "http://server.example:8080/Server/chateo", "usuario1", "" + de.getIdUsuario(),
                "usuario2", "" + para.getIdUsuario(), "mensaje", texto);
    }

    /** Saves the user as the app's current one, as a finished sign-up leaves it. */
    protected static Usuario login(Usuario usuario) {
        // Sets the static current user and writes it to preferences, so screens started afterwards
        // find it in either place.
        LocalUserUtils.updateCurrentUser(usuario, RuntimeEnvironment.getApplication());
        return usuario;
    }

    /** Another client's vote (1 or -1) on the user. */
    protected static void votar(Usuario usuario, int voto) throws Exception {
        http("POST", "http://backend.example:8080/TVeoServer/votar", "voto", String.valueOf(voto),
                "idUsuario", String.valueOf(usuario.getIdUsuario()));
    }

    /** The results of the main screen's default search, once the server has answered it. */
    protected static ListaPerfilesFragment resultados(MainActivity main) throws Exception {
        // The search fragment adds the results list as a child only once results arrive, which is
        // what this waits for.
        final Fragment busqueda = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        waitFor(() -> busqueda.getChildFragmentManager().findFragmentById(R.id.busqueda_container) != null);
        return (ListaPerfilesFragment) busqueda.getChildFragmentManager().findFragmentById(R.id.busqueda_container);
    }

    /** Picks a drawer section of the main screen as the user does. */
    protected static void seccion(MainActivity main, int posicion) {
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.navigation_drawer_container);
        ((ListView) drawer.getChildAt(drawer.getChildCount() - 1)).performItemClick(null, posicion, 0);
        // Idling runs the fragment change the click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A wink saved on the backend stand-in; visible is the sender's visibility to the receiver. */
    protected static JsonElement guino(Usuario de, Usuario para, boolean aceptada, boolean visible) throws Exception {
        return http("POST", "http://server.example:8080/Server/amigos", "id_usuario1", "" + de.getIdUsuario(),
                "id_usuario2", "" + para.getIdUsuario(), "mensaje", "hola", "aceptada", "" + aceptada,
                "visible", "" + visible);
    }

    /** The friends section's list, loaded: group 0 pending winks, 1 friends. */
    protected static ExpandableListView amigos(MainActivity main) throws Exception {
        seccion(main, 2);
        ExpandableListView lista = main.findViewById(R.id.chat_list);
        // The adapter is only set once the server's list has arrived.
        waitFor(() -> lista.getExpandableListAdapter() != null);
        return lista;
    }

    protected static View fila(ExpandableListView lista, int grupo, int hijo) {
        // Builds a fresh row from the adapter instead of finding one on screen, so rows can be
        // read without a layout pass.
        return lista.getExpandableListAdapter().getChildView(grupo, hijo, false, null, lista);
    }

    protected static String nombre(View fila) {
        return ((TextView) fila.findViewById(R.id.nombre)).getText().toString();
    }

    /** A picture on the phone: a square PNG of the given side in the app's cache. */
    protected static File png(String nombre, int lado) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), nombre);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB square, enough for code that only reads its size.
            Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Taps the avatar, hands back a picked photo, then plays the crop screen: writes a 50 px
     * square where it was asked to and returns. Gives the crop request.
     */
    protected static Intent pickAndCrop(Activity screen, int avatarId) throws Exception {
        screen.findViewById(avatarId).performClick();
        // The first activity started for a result is the photo picker. Its answer hands back a 300
        // px PNG.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("foto.png", 300))));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop request names its output. A 50 px PNG is written in the cache directory under
        // that output's last path segment, then returned as the crop result.
        Uri salida = crop.getParcelableExtra("output");
        png(salida.getLastPathSegment(), 50);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", salida));
        return crop;
    }

    /** Width of the image the backend stand-in serves at url. */
    protected static int imageWidth(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ImageIO.read gives null for a format it cannot read, which then fails here on
            // getWidth.
            return ImageIO.read(in).getWidth();
        }
    }

    /** Width of the bitmap an ImageView shows, 0 if none. */
    protected static int shownWidth(ImageView view) {
        // Anything other than a BitmapDrawable, including no drawable at all, counts as 0.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }
}
