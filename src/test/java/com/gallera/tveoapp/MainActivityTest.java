/*
 * Robolectric tests of MainActivity's drawer sections, back and home handling, settings switch,
 * location reporting and intent handling. start logs in Ana and builds the activity through a kept
 * ActivityController, so later code can deliver new intents to it. It then waits until a first
 * fragment fills the content layout. select switches section through the AppTest helper seccion
 * and returns whatever fragment then fills that layout. Each test checks its effect either on
 * screen (fragments, titles, toasts, started activities) or in the server's records via perfil and
 * http.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.fragments.AjustesFragment;
import com.gallera.tveoapp.fragments.AmigosFragment;
import com.gallera.tveoapp.fragments.BusquedaFragment;
import com.gallera.tveoapp.fragments.CuadroBusquedaFragment;
import com.gallera.tveoapp.fragments.RankingFragment;
import com.gallera.tveoapp.fragments.ReglasJuegoFragment;
import com.gallera.tveoapp.fragments.SobreNosotrosFragment;
import com.gallera.tveoapp.fragments.UltimosChatsFragment;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.ConfiguracionActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.google.gson.JsonObject;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


public class MainActivityTest extends AppTest {

    /**
     * Logged-in user made by start; it is compared with TVeoApplication.usuarioActual and read
     * back from the server.
     */
    private Usuario ana;
    /**
     * Kept so that a test can call newIntent on the running activity instead of building a new
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void start() throws Exception {
        ana = login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The first fragment may be added only after setup returns, so fragment lookups before
        // this wait could return null.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
    }

    private GoogleNavigationDrawer drawer() {
        return (GoogleNavigationDrawer) main.findViewById(R.id.navigation_drawer_container);
    }

    /**
     * Returns the fragment in the content layout after the switch. This is still the previous
     * fragment when the section starts an activity instead, as position 0 does.
     */
    private Fragment select(int position) {
        seccion(main, position);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private boolean settledOpen() {
        // The drawer is settled first so the state read is the one after its animation, not a
        // mid-slide one.
        settle(drawer());
        return drawer().isDrawerMenuOpen();
    }

    @Test
    public void headerShowsTheCurrentUserAndEachSectionOpensItsScreen() throws Exception {
        start();
        assertEquals("Ana", ((TextView) main.findViewById(R.id.drawer_nombre_usuario)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof BusquedaFragment);

        // Index 0 is null because position 0 starts ConfiguracionActivity rather than showing a
        // fragment; BusquedaFragment at position 1 is the start screen, checked above.
        Class<?>[] sections = {null, BusquedaFragment.class, AmigosFragment.class, UltimosChatsFragment.class,
                RankingFragment.class, ReglasJuegoFragment.class, AjustesFragment.class, SobreNosotrosFragment.class};
        // Starts at 2 because selecting position 1 again opens the search dialog, which another
        // test covers.
        for (int position = 2; position < sections.length; position++) {
            assertEquals(sections[position], select(position).getClass());
        }
        // The loop ends on position 7, so the title and text checked here belong to the about
        // screen.
        assertEquals(main.getString(R.string.about), main.getTitle().toString());
        assertEquals(main.getString(R.string.about_text),
                ((TextView) main.findViewById(R.id.texto)).getText().toString());
        // The rules and about screens share the texto view id, each filling it with its own
        // string.
        select(5);
        assertEquals(main.getString(R.string.rules_text),
                ((TextView) main.findViewById(R.id.texto)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        select(0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfiguracionActivity.class.getName(), profile.getComponent().getClassName());
        // Position 0 only starts an activity, so the content layout still holds the rules fragment
        // left by select(5).
        assertTrue(select(0) instanceof ReglasJuegoFragment);
    }

    @Test
    public void settingsVisibilitySwitchReachesTheServer() throws Exception {
        start();
        AjustesFragment ajustes = (AjustesFragment) select(6);
        ListView preferences = (ListView) ajustes.getView().findViewById(android.R.id.list);
        // Clicking the first row toggles the visibility switch; unchecked must be stored on the
        // server as invisible true.
        preferences.performItemClick(preferences, 0, 0);
        assertFalse(((SwitchPreference) ajustes.findPreference("visibilidad")).isChecked());
        waitFor(() -> perfil(ana).get("invisible").getAsBoolean());
    }

    @Test
    public void reselectingSearchOpensTheSearchDialog() throws Exception {
        start();
        select(1);
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // Selecting the search section while it is already shown adds the search dialog as a child
        // fragment, tagged with the search string.
        assertNotNull(search.getChildFragmentManager().findFragmentByTag(main.getString(R.string.search)));
        assertTrue(search.getChildFragmentManager().findFragmentByTag(main.getString(R.string.search))
                instanceof CuadroBusquedaFragment);
    }

    @Test
    public void backOpensTheDrawerWithAToastOnceAndHomeTogglesIt() throws Exception {
        start();
        // The first back press opens the drawer and shows the press-again toast.
        main.onBackPressed();
        assertTrue(settledOpen());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.back_again_to_exit)));
        // Resets the toast history so the later assertFalse sees only toasts shown after this
        // point.
        ShadowToast.reset();
        // Each home press toggles the drawer: closed here, open on the next press, closed again on
        // the third.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(settledOpen());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settledOpen());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Only settles the drawer after the third toggle; its state is not checked.
        settledOpen();
        // Back with the drawer closed opens it again, this time without the toast; the following
        // back press, with the drawer open, finishes the activity.
        main.onBackPressed();
        assertTrue(settledOpen());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.back_again_to_exit)));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationFixesReachTheServer() throws Exception {
        start();
        Usuario luis = registrar("Luis", 1, "1985/01/01", "00:11:22:33:44:02");
        // Luis is placed at latitude 40.0. The reported location, 0.001 degrees north (about 110
        // m), puts Ana well inside Luis's 1 km search.
        posicion(luis, 40.0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.001);
        fix.setLongitude(-3.7);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> {
            // Searches as Luis for women (sexo 2) within distance 1 and ages 18 to 99; exactly one
            // result means Ana's location reached the server.
            JsonObject found = http("GET", "http://backend.example:8080/TVeoServer/identificacion",
                    "usuariosBT", "[]", "usuario", "", "idUsuario", String.valueOf(luis.getIdUsuario()),
                    "sexo", "2", "distancia", "1", "edadMin", "18", "edadMax", "99").getAsJsonObject();
            return found.getAsJsonArray("usuarios").size() == 1;
        });
    }

    @Test
    public void anIntentWithAConversationOpensThatChat() throws Exception {
        start();
        Usuario luis = registrar("Luis", 1, "1985/01/01", "00:11:22:33:44:02");
        // Waits until registering Luis has replaced the current user before delivering the intent.
        waitFor(() -> TVeoApplication.usuarioActual != ana);
        shadowOf(main).clearNextStartedActivities();
        // newIntent delivers the conversacion extra to the activity that is already running,
        // rather than creating a new one.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("conversacion", luis.getIdUsuario()));
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ConversacionActivity.class.getName());
        });
        // The chat partner arrives as the usuario parcelable extra of the started
        // ConversacionActivity.
        Usuario partner = shadowOf(main).getNextStartedActivity().getParcelableExtra("usuario");
        assertEquals("Luis", partner.getNombre());

        // Leaving the own profile afterwards opens no second chat
        select(0);
        ActivityController<ConfiguracionActivity> perfil =
                Robolectric.buildActivity(ConfiguracionActivity.class, nextActivity(main)).setup();
        // Cycling the profile screen from pause back to resume brings MainActivity's
        // updated-profile toast. The old conversacion extra must not then start a second chat.
        perfil.pause().stop().restart().resume();
        waitFor(() -> main.getString(R.string.updated_profile).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextActivity(main));
    }
}
