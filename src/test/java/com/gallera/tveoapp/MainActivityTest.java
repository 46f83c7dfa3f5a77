package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.ui.MainActivity;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void headerShowsTheCurrentUser() throws Exception {
        login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Ana", ((TextView) main.findViewById(R.id.drawer_nombre_usuario)).getText().toString());
        waitFor(() -> main.getTitle() != null);
    }
}
