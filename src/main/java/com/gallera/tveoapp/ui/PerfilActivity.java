/*
 * Shows another user's profile by hosting PerfilUsuarioFragment in the content area and linking
 * its photo to ViewPhotoActivity. onCreate reads the Parcelable user, sets the title and up
 * button, and adds the fragment only on a fresh start. onStart runs after the fragment's view
 * exists and attaches the photo click listener. That listener reads the same usuario field to pass
 * the image on.
 */
package com.gallera.tveoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.gallera.chat.R;
import com.gallera.tveoapp.fragments.PerfilUsuarioFragment;
import com.gallera.tveoapp.models.Usuario;

/**
 * Perfil de otro usuario, recibido en el extra "usuario". Pulsar la foto la abre a pantalla
 * completa.
 */
public class PerfilActivity extends FragmentActivity {

    private Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry this extra, because the title is read from it on the next line.
        usuario = getIntent().getParcelableExtra("usuario");

        setTitle(usuario.getNombre());
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Al recrearse, el FragmentManager ya restaura el fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PerfilUsuarioFragment.createWithUser(usuario))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // La vista del fragment ya existe tras super.onStart()
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Done on every onStart, so the listener is attached again each time the screen comes
        // back.
        fragment.getView().findViewById(R.id.perfil_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PerfilActivity.this, ViewPhotoActivity.class);
                intent.putExtra("photo", usuario.getImagen());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just closes this screen, which returns to whatever opened it rather than to a
            // fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
