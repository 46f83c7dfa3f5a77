/*
 * Robolectric test of the path from a chat to the partner's profile and photo. The partner is
 * registered with an uploaded avatar and a net vote of minus one, then passed to
 * ConversacionActivity as invisible. Tapping the action bar's custom view at first only shows a
 * toast. After a RemoteUserVisibilityChanged event on OttoBus, the same tap starts PerfilActivity.
 * Each started activity is then built by hand from nextActivity to check the profile fields and
 * vote badge, to vote, and to open the photo in ViewPhotoActivity.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.ui.PerfilActivity;
import com.gallera.tveoapp.ui.ViewPhotoActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;

public class PerfilActivityTest extends AppTest {
    /**
     * Base of the server's endpoints; the photo URL checked at the end is built from it.
     */
    private static final String TVEO = "http://backend.example:8080/TVeoServer/";

    /** Uploads a 96x96 PNG as the user's avatar, as the app's image upload does. */
    private static void subirFoto(Usuario u) throws Exception {
        // The multipart body is written by hand with boundary B: a single part named file, whose
        // filename is the user's id, matching the user_images path checked later.
        HttpURLConnection c = (HttpURLConnection) new URL(TVEO + "imagen").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + u.getIdUsuario()
                    + ".png\"\r\n\r\n").getBytes());
            // The path is relative to the working directory, so the test must run from the module
            // root.
            out.write(Files.readAllBytes(Paths.get("res/drawable/avatar_blank.png")));
            // Closing delimiter: the boundary followed by two dashes.
            out.write("\r\n--B--\r\n".getBytes());
        }
        // Reading the response code sends the request; any status but 200 fails here.
        assertEquals(200, c.getResponseCode());
    }

    private static String texto(PerfilActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aChatOpensAVisiblePartnersProfileWhereVoteAndPhotoWork() throws Exception {
        login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        Usuario luis = registrar("Luis", 1, "1985/03/02", "00:11:22:33:44:02");
        subirFoto(luis);
        // One positive and two negatives make a net of minus one, shown later as the count 1 with
        // the demon icon.
        votar(luis, 1);
        votar(luis, -1);
        votar(luis, -1);
        // The partner is built from the server's JSON and then marked invisible, so the first tap
        // is refused.
        Usuario pareja = new Gson().fromJson(perfil(luis), Usuario.class);
        pareja.setInvisible(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        resultados(main); // the search screen stays behind
        shadowOf(main).clearNextStartedActivities();

        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ConversacionActivity.class)
                .putExtra("usuario", (Parcelable) pareja);
        ConversacionActivity conversacion = Robolectric.buildActivity(ConversacionActivity.class, chat).setup().get();
        // Taps the action bar's custom view, which opens the partner's profile only when the
        // partner is visible.
        conversacion.getActionBar().getCustomView().performClick();
        assertEquals("Luis es invisible, aún no puedes ver su perfil", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(conversacion));
        OttoBus.getInstance().post(new RemoteUserVisibilityChanged(luis.getIdUsuario(), true));
        // Runs pending main-looper work so the visibility event has taken effect before the second
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        conversacion.getActionBar().getCustomView().performClick();

        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class, nextActivity(conversacion)).setup().get();
        assertEquals("Luis", perfil.getTitle());
        assertEquals("Luis,", texto(perfil, R.id.perfil_nombre));
        // The expected age is computed from today, so the check holds on any day it runs.
        assertEquals("" + Period.between(LocalDate.of(1985, 3, 2), LocalDate.now()).getYears(), texto(perfil, R.id.perfil_edad));
        assertEquals("cine", texto(perfil, R.id.perfil_aficiones));
        assertEquals("1", texto(perfil, R.id.perfil_votos));
        assertEquals(R.drawable.icon_demon, shadowOf(((ImageView) perfil.findViewById(R.id.perfil_votos_imagen))
                .getDrawable()).getCreatedFromResId());

        perfil.findViewById(R.id.perfil_positivo).performClick();
        // Together with the earlier positive vote, this one must bring the server's count to 2.
        waitFor(() -> perfil(luis).get("positivos").getAsInt() == 2);

        perfil.findViewById(R.id.perfil_foto).performClick();
        Intent foto = nextActivity(perfil);
        assertEquals(TVEO + "user_images/" + luis.getIdUsuario() + ".png", foto.getStringExtra("photo"));
        ViewPhotoActivity visor = Robolectric.buildActivity(ViewPhotoActivity.class, foto).setup().get();
        ImageView imagen = (ImageView) visor.findViewById(R.id.photo);
        waitFor(() -> imagen.getDrawable() != null);
        // 96 is the width of the uploaded PNG, so the viewer shows the image the server stored.
        assertEquals(96, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.MATRIX, imagen.getScaleType()); // zoomable through PhotoViewAttacher
    }
}
