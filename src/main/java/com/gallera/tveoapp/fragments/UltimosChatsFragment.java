/*
 * Shows the user's recent conversations. On creation it either asks ChatsConnection for the list,
 * with the progress bar shown, or restores the list saved in the bundle, and then it registers on
 * the Otto bus. Results come back as ConversationUsersLoadedEvent and replace the adapter contents
 * through updateChats. A new-message event raises the unread count of the matching row, or reloads
 * the whole list when the sender is not in it. Tapping a row opens ConversacionActivity for that
 * user.
 */
package com.gallera.tveoapp.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.UserListAdapter;
import com.gallera.tveoapp.events.ConversationUsersLoadedEvent;
import com.gallera.tveoapp.events.NewMessageEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.ReloadLocalChatsEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.ChatsConnection;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UltimosChatsFragment extends Fragment {

    @InjectView(R.id.chat_list)
    ListView listaConversaciones;

    @InjectView(android.R.id.empty)
    View emptyView;

    @InjectView(R.id.progressbar)
    ProgressBar progressBar;

    private UserListAdapter chatListAdapter;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ultimos_chats, null);

        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        // The adapter starts empty; rows arrive only through updateChats.
        chatListAdapter = new UserListAdapter(mContext, R.layout.list_row, new ArrayList<Usuario>(), true);

        listaConversaciones.setAdapter(chatListAdapter);

        // A fresh start fetches the list; a recreated fragment reuses the list saved under
        // "conversaciones" in onSaveInstanceState, with no network call.
        if (savedInstanceState == null) {
            actualizarListado();
        } else {
            ArrayList<Usuario> usuarios = savedInstanceState.getParcelableArrayList("conversaciones");
            updateChats(usuarios);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //Cancelamos todas las notificaciones
        notificationManager.cancelAll();
        // Registration comes after the adapter and list are set up because every subscriber below
        // dereferences chatListAdapter; the matching unregister is in onDestroy.
        OttoBus.getInstance().register(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.lastChats);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OttoBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onBackFromAnotherActivity(ReloadLocalChatsEvent event) {
        // Only starts a reload; the result arrives later in onChatsLoaded.
        ChatsConnection.loadChatsForUser(mContext);
    }

    private void actualizarListado() {
        progressBar.setVisibility(View.VISIBLE);
        ChatsConnection.loadChatsForUser(mContext);
    }

    @Subscribe
    public void handleNewMessage(NewMessageEvent event) {
        // Linear search by user id. For example, a message from user 7 who is already listed with
        // 2 unread raises that row to 3 and redraws it. A sender who is not in the list means a
        // conversation the list lacks, so the list is reloaded.
        int idUsuario = event.getIdUsuario();
        boolean found = false;
        for (Usuario usuario : chatListAdapter.getUsuarios()) {
            if (usuario.getIdUsuario() == idUsuario) {
                emptyView.setVisibility(View.INVISIBLE);
                usuario.setNoLeidos(usuario.getNoLeidos() + 1);
                chatListAdapter.notifyDataSetChanged();
                found = true;
                break;
            }
        }

        if (!found) {
            ChatsConnection.loadChatsForUser(mContext);
        }
    }

    @Subscribe
    public void onChatsLoaded(ConversationUsersLoadedEvent event) {
        updateChats(event.getUsuarios());
    }

    /**
     * Always hides the progress bar and replaces the adapter contents completely. An empty list
     * shows emptyView instead of rows. Serves both server results and restored state.
     */
    private void updateChats(List<Usuario> userChatList) {
        progressBar.setVisibility(View.GONE);
        chatListAdapter.clear();
        if (userChatList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            chatListAdapter.addAll(userChatList);
        }
    }

    @OnItemClick(R.id.chat_list)
    public void onChatClick(int position) {
        Intent intent = new Intent(mContext, ConversacionActivity.class);
        // The item is cast to Parcelable so ConversacionActivity can read it back under "usuario".
        intent.putExtra("usuario", (Parcelable) chatListAdapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current users, including unread counts raised locally, so
        // onActivityCreated restores the same rows.
        outState.putParcelableArrayList("conversaciones", chatListAdapter.getUsuarios());
    }
}
