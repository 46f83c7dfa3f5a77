/*
 * Shows another user's profile as a friend request and lets the current user accept it. The
 * relationship and the requesting user come from the intent on first creation, or from saved state
 * after recreation, and fill the profile views. The accept button sends the acceptance through
 * RelationshipConnection. The reply comes back over the Otto bus as a RelationshipAcceptedEvent.
 * On success the screen opens a conversation with the relationship's first user and closes;
 * otherwise it shows a toast. The activity stays registered on the bus from onCreate until
 * onDestroy.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RelationshipAcceptedEvent;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.RelationshipConnection;
import com.gallera.tveoapp.utils.ImageUtils;
import com.gallera.tveoapp.views.VoteImageButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

public class AceptarAmistadActivity extends Activity{

    @InjectView(R.id.perfil_positivo)
    VoteImageButton positivoButton;
    @InjectView(R.id.perfil_negativo) VoteImageButton negativoButton;
    @InjectView(R.id.perfil_guiño) View contactarButton;
    @InjectView(R.id.perfil_nombre) TextView nombreTextView;
    @InjectView(R.id.perfil_edad) TextView edadTextView;
    @InjectView(R.id.perfil_foto) ImageView fotoImageView;
    @InjectView(R.id.perfil_aficiones) TextView aficionesTextView;
    @InjectView(R.id.perfil_votos_imagen) ImageView votosImageView;
    @InjectView(R.id.perfil_votos) TextView votosTextView;

    private Usuario usuario;
    private Amistad amistad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_perfil_floating);
        // Views must be injected before the styling below touches them. Registering here, paired
        // with unregistering in onDestroy, lets the accept reply arrive even while the activity is
        // paused.
        ButterKnife.inject(this);
        OttoBus.getInstance().register(this);

        // The vote buttons of the shared profile layout become accept (green, tick) and reject
        // (red, cross) buttons, and the contact button is hidden.
        positivoButton.setBackgroundResource(R.drawable.circle_button_green);
        positivoButton.setImageResource(R.drawable.ic_ok_white);
        negativoButton.setBackgroundResource(R.drawable.circle_button_red);
        negativoButton.setImageResource(R.drawable.ic_cancel_white);
        contactarButton.setVisibility(View.GONE);

        if (savedInstanceState == null) {
            amistad = getIntent().getParcelableExtra("amistad");
            usuario = getIntent().getParcelableExtra("usuario");
        } else {
            amistad = savedInstanceState.getParcelable("amistad");
            usuario = savedInstanceState.getParcelable("usuario");
        }
        // usuario must be non-null here, whether it came from the intent extra or from the saved
        // state.
        aficionesTextView.setText(String.format(getString(R.string.accept_contact_question), usuario.getNombre()));
        cargarDatosUsuario();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("usuario", usuario);
        outState.putParcelable("amistad", amistad);
    }

    private void cargarDatosUsuario() {
        String nombre = usuario.getNombre();

        Usuario usuarioActual = TVeoApplication.getUsuarioActual(this);
        // When the current user is the relationship's second party, the shown user's invisible
        // flag is overwritten from the relationship's visibility. Otherwise the flag carried in
        // the parcel stays.
        if(usuarioActual.equals(amistad.getUsuario2())) {
            usuario.setInvisible(!amistad.isVisible());
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        if (!usuario.isInvisible()) {
            ImageLoader imageLoader = ImageUtils.getImageLoader(this);
            imageLoader.displayImage(usuario.getImagen(), fotoImageView, options);
            // The comma joins name and age only when the age is shown. An invisible user gets the
            // blank avatar, no age and a bare name.
            nombre += ",";
            edadTextView.setText(String.valueOf(usuario.getEdad()));
        } else {
            ImageLoader imageLoader = ImageUtils.getImageLoader(this);
            imageLoader.displayImage("drawable://" + R.drawable.avatar_blank, fotoImageView, options);
        }
        nombreTextView.setText(nombre);
        // The net score picks the badge. With 5 positive and 8 negative votes, votos is -3, so the
        // demon icon shows with the text 3 in dark red. A net of 0 shows no icon and a dash.
        int votos = usuario.getPositivos() - usuario.getNegativos();
        if (votos > 0) {
            votosImageView.setImageResource(R.drawable.icon_angel);
            votosTextView.setTextColor(getResources().getColor(R.color.darkblue));
            votosTextView.setText(String.valueOf(votos));
        } else if (votos < 0) {
            votosImageView.setImageResource(R.drawable.icon_demon);
            votosTextView.setTextColor(getResources().getColor(R.color.darkred));
            votosTextView.setText(String.valueOf(-votos));
        } else {
            votosImageView.setImageBitmap(null);
            votosTextView.setTextColor(Color.BLACK);
            votosTextView.setText("-");
        }
    }

    @OnClick(R.id.perfil_positivo)
    public void aceptarAmistad() {
        RelationshipConnection.acceptRelationship(this, amistad, true);
    }

    @Subscribe
    public void onAmistadAceptada(RelationshipAcceptedEvent event) {
        // The event's relationship replaces the stored one, so both onSaveInstanceState and the
        // delayed conversation start use the event's copy.
        amistad = event.getAmistad();
        if(amistad.isAceptada()) {
            Toast.makeText(this, String.format(getString(R.string.accepted_relationship), event.getAmistad().getUsuario1().getNombre()), Toast.LENGTH_SHORT).show();
            // The 500 ms delay lets the toast appear before the conversation opens and this
            // activity finishes. The Runnable reads the amistad field at the moment it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AceptarAmistadActivity.this, ConversacionActivity.class);
                    intent.putExtra("usuario", (Parcelable) amistad.getUsuario1());
                    startActivity(intent);
                    finish();
                }
            }, 500);
        } else {
            Toast.makeText(this, getString(R.string.cant_acccept), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OttoBus.getInstance().unregister(this);
    }
}
