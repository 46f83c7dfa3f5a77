/*
 * Shows the user ranking in a list. It asks the server for the ranking in onActivityCreated and
 * fills the list when a RankingLoadedEvent arrives on the bus. Tapping a row opens PerfilActivity
 * for that user. When a blocked user is in the current list, the list fades out and the ranking is
 * fetched again, and the reload fades it back in. A looping ranking sound plays once loaded if
 * usar_sonido is on, and onDestroy stops it and drops the bus registration.
 */
package com.gallera.tveoapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.UserListAdapter;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RankingLoadedEvent;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.SearchUsersConnection;
import com.gallera.tveoapp.ui.PerfilActivity;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RankingFragment extends Fragment {

    @InjectView(R.id.chat_list) ListView listaUsuarios;

    /**
     * Null until the first ranking arrives; onUserBlocked and onSaveInstanceState check for that.
     */
    UserListAdapter adapter;

    private Context mContext;
    private boolean usarSonido = true;
    private SoundPool soundPool;
    private int musicSoundId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ranking, null);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.ranking);
        mContext = getActivity();
        // Registered before getRanking is called, so the event it leads to can be received.
        OttoBus.getInstance().register(this);

        usarSonido = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("usar_sonido", true);

        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        musicSoundId = soundPool.load(getActivity(), R.raw.ranking, 0);
        // Plays as soon as the sample is ready; loop -1 repeats it until onDestroy stops it.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (usarSonido)
                soundPool.play(musicSoundId, 1, 1, 1, -1, 1);
            }
        });

        SearchUsersConnection.getRanking(mContext);
    }

    @OnItemClick(R.id.chat_list) public void onUserClicked(int position) {
        Intent i = new Intent(mContext, PerfilActivity.class);
        // The row position indexes adapter.getUsuarios() in the order the list shows it.
        i.putExtra("usuario", (Parcelable) adapter.getUsuarios().get(position));
        mContext.startActivity(i);
    }

    @Subscribe
    public void onRankingLoaded(RankingLoadedEvent e) {
        // With a null list the old adapter stays, but the list still fades back in after a
        // fade-out from onUserBlocked.
        if (e.getUsuarios() != null) {
            adapter = new UserListAdapter(mContext, R.layout.list_row, e.getUsuarios(), false);
            listaUsuarios.setAdapter(adapter);
        }

        listaUsuarios.animate().alpha(1f).setDuration(400).start();
    }

    @Subscribe
    public void onUserBlocked(UserBlockedEvent e) {
        // Before the ranking has loaded there is no list to check.
        if (e.getUsuarioBloqueado() != null && adapter != null) {
            List<Usuario> usuarios = adapter.getUsuarios();
            for (Usuario u : usuarios) {
                // Matches by user id; break stops at the first match, so only one reload starts.
                if (u.getIdUsuario() == e.getUsuarioBloqueado().getIdUsuario()) {
                    Toast.makeText(mContext, R.string.user_blocked, Toast.LENGTH_SHORT).show();
                    listaUsuarios.animate().alpha(0f).setDuration(400).start();
                    SearchUsersConnection.getRanking(mContext);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // soundPool is null if onActivityCreated never ran, since the pool is built there.
        if (soundPool != null) {
            soundPool.stop(musicSoundId);
            soundPool.release();
        }
        OttoBus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // El ranking puede no haberse cargado todavía
        if (adapter != null) {
            outState.putParcelableArrayList("usuarios", adapter.getUsuarios());
        }
    }
}
