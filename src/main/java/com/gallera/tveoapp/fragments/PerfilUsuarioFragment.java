/*
 * Shows one Usuario read from the fragment arguments: name, photo through the image loader with
 * memory and disk caching, hobbies, age and a vote balance. Each of the three buttons sends a
 * positive or negative vote through UserInfoConnection and raises the matching count on the local
 * Usuario. The pressed button then grows while the other two shrink to nothing. The contact button
 * also posts a relationship update before it votes. The sounds come from a SoundPool built in
 * onActivityCreated and released in onDestroyView, and the vote buttons play them only when the
 * usar_sonido preference is on.
 */
package com.gallera.tveoapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.RelationshipConnection;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PerfilUsuarioFragment extends Fragment {

    /**
     * Read from the arguments in onActivityCreated; the vote handlers change its counts in place.
     */
    private Usuario usuario;
    private Context mContext;
    @InjectView(R.id.perfil_nombre) TextView nombreTextView;
    @InjectView(R.id.perfil_foto) ImageView avatarImageView;
    @InjectView(R.id.perfil_aficiones) TextView aficionesTextView;
    @InjectView(R.id.perfil_votos_imagen) ImageView votosImageView;
    @InjectView(R.id.perfil_votos) TextView votosTextView;
    @InjectView(R.id.perfil_edad) TextView edadTextView;
    private boolean usarSonido = true;
    private SoundPool soundPool;
    private int voteGoodSoundId;
    private int voteBadSoundId;

    /**
     * Stores u as a Parcelable under "usuario", which onActivityCreated reads back.
     */
    public static PerfilUsuarioFragment createWithUser(Usuario u) {
        PerfilUsuarioFragment f = new PerfilUsuarioFragment();
        Bundle args = new Bundle();
        args.putParcelable("usuario", u);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_perfil, null);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        usuario = getArguments().getParcelable("usuario");

        nombreTextView.setText(usuario.getNombre() + ",");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageUtils.getImageLoader(mContext).displayImage(usuario.getImagen(), avatarImageView, options);
        aficionesTextView.setText(usuario.getAficiones());
        // Balance is positives minus negatives. For example, 7 and 3 give 4, shown in blue with
        // the angel icon. 2 and 5 give -3, shown as 3 in red with the demon icon. Equal counts
        // show "-" in black with no icon.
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

        edadTextView.setText(String.valueOf(usuario.getEdad()));

        // Allows up to two streams at once, so the positive and negative sounds can overlap;
        // sounds play on the notification stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
        voteGoodSoundId = soundPool.load(mContext, R.raw.vote_good, 0);
        voteBadSoundId = soundPool.load(mContext, R.raw.vote_bad, 0);

        // Defaults to on when the preference has never been saved.
        usarSonido = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("usar_sonido", true);
    }

    @OnClick(R.id.perfil_guiño) public void onContactClick(View v) {
        // Both the Amistad and the update call take the inverse of the current user's invisible
        // flag as their visibility argument. Unlike the other two buttons, this one plays no
        // sound.
        Usuario usuarioActual = TVeoApplication.getUsuarioActual(mContext);

        Amistad a = new Amistad(usuarioActual, usuario, false, !usuarioActual.isInvisible(), "");
        RelationshipConnection.updateRelationship(mContext, a, false, !usuarioActual.isInvisible());

        votar(true);
        // The local count rises at once, without waiting for the server.
        usuario.setPositivos(usuario.getPositivos() + 1);
        esconderOtrosBotones(v, true);
    }

    /**
     * Finds the two sibling buttons in this fragment's view from the pressed button's id, then
     * scales the pressed one to 1.5 and the other two to 0, each over 100 ms.
     */
    private void esconderOtrosBotones(View v, boolean positivo) {
        View otro1 = null;
        View otro2 = null;

        switch (v.getId()) {
            case R.id.perfil_positivo:
                otro1 = getView().findViewById(R.id.perfil_negativo);
                otro2 = getView().findViewById(R.id.perfil_guiño);
                break;
            case R.id.perfil_negativo:
                otro1 = getView().findViewById(R.id.perfil_positivo);
                otro2 = getView().findViewById(R.id.perfil_guiño);
                break;
            case R.id.perfil_guiño:
                otro1 = getView().findViewById(R.id.perfil_positivo);
                otro2 = getView().findViewById(R.id.perfil_negativo);
                break;
        }

        v.animate().scaleX(1.5f).scaleY(1.5f).setDuration(100).start();

        otro1.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
        otro2.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
    }

    @OnClick(R.id.perfil_positivo) public void votarPositivo(View v) {
        if (usarSonido) {
            // Volume 0.5 on each side, priority 1, loop 0 so it plays once, and normal rate 1.
            soundPool.play(voteGoodSoundId, 0.5f, 0.5f, 1, 0, 1f);
        }

        votar(true);
        usuario.setPositivos(usuario.getPositivos() + 1);

        esconderOtrosBotones(v, true);
    }

    @OnClick(R.id.perfil_negativo) public void votarNegativo(View v) {
        if (usarSonido) {
            soundPool.play(voteBadSoundId, 0.5f, 0.5f, 1, 0, 1f);
        }

        votar(false);
        usuario.setNegativos(usuario.getNegativos() + 1);

        esconderOtrosBotones(v, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pool is made in onActivityCreated, once per view.
        soundPool.release();
    }

    /**
     * Sends the vote for the shown usuario; the callers update the local counts themselves.
     */
    private void votar(boolean positivo) {
        UserInfoConnection.votarUsuario(mContext, usuario, positivo);
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Replaces only the field. onActivityCreated overwrites it from the arguments, and the views
     * are not refreshed.
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }
}
