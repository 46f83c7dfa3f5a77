/*
 * Checks WelcomeActivity's two starts. With no saved user, the login button opens
 * ConfiguracionPreviaActivity. With a saved user, it starts MainActivity, finishes itself and
 * restores TVeoApplication.usuarioActual.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gallera.chat.R;
import com.gallera.tveoapp.ui.ConfiguracionPreviaActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void withoutSavedUserTheLoginButtonOpensSignUp() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.login_button).performClick();
        Intent next = nextActivity(welcome);
        assertEquals(ConfiguracionPreviaActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withSavedUserItGoesToTheMainScreen() throws Exception {
        login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        // Clearing the static user forces WelcomeActivity to restore it from what login saved, and
        // the last assertion checks that the restored user is Ana.
        TVeoApplication.usuarioActual = null;
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), nextActivity(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("Ana", TVeoApplication.usuarioActual.getNombre());
    }
}
