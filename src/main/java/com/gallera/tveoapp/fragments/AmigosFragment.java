/*
 * Shows the current user's friendships in an ExpandableListView, with accepted friends and pending
 * requests kept in one adapter and kept current by events from OttoBus. The fragment registers on
 * the bus in onActivityCreated and unregisters in onDestroy. onAmistadesCargadas builds the
 * adapter whenever a LoadedRelationshipsEvent arrives. On a fresh start the fragment asks
 * RelationshipConnection for the lists; on a restore it posts that event itself from the saved
 * lists. Every other handler does nothing until the adapter exists. A tap on an accepted friend
 * opens ConversacionActivity, and a tap on a pending request opens AceptarAmistadActivity.
 */
package com.gallera.tveoapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.adapters.AmistadesAdapter;
import com.gallera.tveoapp.events.LoadedRelationshipsEvent;
import com.gallera.tveoapp.events.NewRelationshipEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RelationshipAcceptedEvent;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.RelationshipConnection;
import com.gallera.tveoapp.ui.AceptarAmistadActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AmigosFragment extends Fragment {
    private Context mContext;
    @InjectView(R.id.chat_list) ExpandableListView listaAmistades;
    @InjectView(R.id.progressbar) ProgressBar progressBar;
    private AmistadesAdapter amistadesListAdapter;
    /**
     * Guards the unregister in onDestroy, because the fragment can be destroyed before
     * onActivityCreated runs, and Otto rejects unregistering an object that was never registered.
     */
    private boolean registered = false;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the layout's root are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_amistades, null);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().setTitle("Amigos");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mContext = getActivity();

        // Registration comes before the restore branch, so the fragment is already a subscriber
        // when the re-posted event is delivered on the main looper.
        OttoBus.getInstance().register(this);
        registered = true;

        // A first creation fetches the lists from the server; a recreation reuses the lists saved
        // in onSaveInstanceState and makes no network call.
        if(savedInstanceState == null)
            actualizarListado();
        else {
            //Reconstruir la vista si la actividad ha sido destruida (cambios de orientación, etc)
            List<Amistad> amigos = savedInstanceState.getParcelableArrayList("amigos");
            // If the state was saved before any list loaded, both keys are absent and these come
            // back null, so onAmistadesCargadas drops the event.
            List<Amistad> pendientes = savedInstanceState.getParcelableArrayList("pendientes");
            // Posted through the bus rather than handled by a direct call, so a restore and a
            // fresh load take the same path after this lifecycle step returns.
            OttoBus.getInstance().post(new LoadedRelationshipsEvent(amigos, pendientes));
        }
        // Returning true consumes every group click, so groups never collapse and stay in the
        // expanded state set after loading.
        listaAmistades.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        listaAmistades.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Amistad amistad = (Amistad) amistadesListAdapter.getChild(groupPosition, childPosition);
                Usuario usuarioActual = TVeoApplication.getUsuarioActual(mContext);
                Usuario target;
                // The person shown is the side that is not the current user, judged by
                // Usuario.equals; if neither side matches, usuario1 is used.
                if (amistad.getUsuario1().equals(usuarioActual))
                    target = amistad.getUsuario2();
                else
                    target = amistad.getUsuario1();

                if (amistad.isAceptada()) {
                    //Pulsamos sobre un amigo, abrimos la conversación
                    Intent intent = new Intent(mContext, ConversacionActivity.class);
                    // The cast makes this call bind to putExtra(String, Parcelable).
                    intent.putExtra("usuario", (Parcelable) target);
                    startActivity(intent);
                } else {
                    //Pulsamos sobre una amistad pendiente, enviamos los datos siguientes para saber si aceptar o rechazar la amistad
                    Intent intent = new Intent(mContext, AceptarAmistadActivity.class);
                    intent.putExtra("usuario", (Parcelable) target);
                    intent.putExtra("amistad", amistad);
                    startActivity(intent);
                }

                // Returning false reports the child click as unhandled to the list view.
                return false;
            }
        });
    }

    /**
     * The progress bar is hidden again only when a LoadedRelationshipsEvent with both lists
     * non-null arrives.
     */
    private void actualizarListado() {
        //Se carga el listado de amistades (aceptadas, pendientes), para ello primero mostramos la barra de progreso
        progressBar.setVisibility(View.VISIBLE);

        //Iniciamos la carga del listado de usuarios para el usuario actual
        RelationshipConnection.getRelationships(mContext, TVeoApplication.getUsuarioActual(mContext));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(registered)
            OttoBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onAmistadesCargadas(LoadedRelationshipsEvent event) {
        // If either list is null the whole event is ignored, and the progress bar and any existing
        // adapter stay as they were.
        if(event.getAmistades() != null && event.getPendientes() != null) {
            progressBar.setVisibility(View.GONE);

            // The adapter receives fresh ArrayList copies rather than the event's lists, and each
            // load replaces any previous adapter.
            amistadesListAdapter = new AmistadesAdapter(mContext, new ArrayList<>(event.getAmistades()), new ArrayList<>(event.getPendientes()));
            listaAmistades.setAdapter(amistadesListAdapter);

            //Expandimos los grupos después de asignar el adaptador
            for(int i=0; i < amistadesListAdapter.getGroupCount(); i++)
                listaAmistades.expandGroup(i);
        }
    }

    @Subscribe
    public void onAmistadAceptada(RelationshipAcceptedEvent event) {
        // Before the first load there is no list yet; the load brings it from the server.
        if(event.getAmistad() != null && amistadesListAdapter != null)
            amistadesListAdapter.addToAmistades(event.getAmistad());
    }

    /**
     * As with accepted friendships, a request that arrives before the first load is not added
     * here.
     */
    @Subscribe
    public void onPeticionRecibida(NewRelationshipEvent event) {
        if(event.getAmistad() != null && amistadesListAdapter != null)
            amistadesListAdapter.addToPendientes(event.getAmistad());
    }

    @Subscribe
    public void onUserBlocked(UserBlockedEvent event) {
        // Only the friends list is searched, so a blocked user who appears only among pending
        // requests causes no reload.
        if(event.getUsuarioBloqueado() != null && amistadesListAdapter != null) {
            List<Amistad> amistades = amistadesListAdapter.getAmigos();
            for(Amistad amistad: amistades) {
                if(amistad.getUsuario1().getIdUsuario() == event.getUsuarioBloqueado().getIdUsuario() ||
                   amistad.getUsuario2().getIdUsuario() == event.getUsuarioBloqueado().getIdUsuario()) {
                    //El usuario bloqueado está en la lista de amigos, cargar un listado actualizado del servidor
                    actualizarListado();
                    // A single reload covers any number of matching entries, so the search stops
                    // at the first one.
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onRemoteUserVisibilityChanged(RemoteUserVisibilityChanged event) {
        if(amistadesListAdapter == null) return;
        // Only friends are searched, and only the first friendship containing the id is updated.
        List<Amistad> amistades = amistadesListAdapter.getAmigos();
        for(Amistad amistad: amistades){
            if(amistad.getUsuario1().getIdUsuario() == event.getIdUsuario() ||
               amistad.getUsuario2().getIdUsuario() == event.getIdUsuario())
            {
                //El usuario que acaba de cambiar la visibilidad está en la lista, cambiarsela al usuario
                amistad.setVisible(event.isVisible());
                // The Amistad was changed in place, so the adapter has to be told to redraw.
                amistadesListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Saves both lists under the keys read back in onActivityCreated, once they have loaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no adapter exists yet, nothing is saved, and a restore then gets null lists.
        if(amistadesListAdapter == null) return;
        // putParcelableArrayList needs an ArrayList, so this cast requires getPendientes and
        // getAmigos to return ArrayList instances at run time.
        outState.putParcelableArrayList("pendientes", (ArrayList) amistadesListAdapter.getPendientes());
        outState.putParcelableArrayList("amigos", (ArrayList) amistadesListAdapter.getAmigos());
    }
}
