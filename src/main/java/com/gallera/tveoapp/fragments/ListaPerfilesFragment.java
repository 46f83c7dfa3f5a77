/*
 * Holds a list of Usuario taken from the fragment arguments and feeds it to a
 * PerfilUsuarioFragmentAdapter behind a ViewPager. Bus events keep that list and the pager in
 * step. A search fades the whole view out, and a completed search returns to the first page before
 * fading it back in. An emitted vote slides the pager off the voted profile and then drops it from
 * the adapter, and loaded votes copy fresh counts onto the matching local Usuario. The arguments
 * bundle holds the list across recreation, so both the factory and setUsuarios write to it.
 */
package com.gallera.tveoapp.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.PerfilUsuarioFragmentAdapter;
import com.gallera.tveoapp.events.NoMoreProfilesEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.SearchCompleteEvent;
import com.gallera.tveoapp.events.SearchStartedEvent;
import com.gallera.tveoapp.events.UserVotesEmittedEvent;
import com.gallera.tveoapp.events.UserVotesLoadedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.DepthPageTransformer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a swipeable pager of profiles and reacts to search, vote and end-of-results events from
 * the Otto bus. It listens from onActivityCreated until onDestroyView, while its view exists.
 */
public class ListaPerfilesFragment extends Fragment {

    /**
     * The list read from the arguments in onActivityCreated; onVotesUpdated looks users up here
     * with contains and indexOf, which compare by equals.
     */
    private List<Usuario> usuarios;
    @InjectView(R.id.perfil_pager)
    ViewPager perfilesPager;
    @InjectView(android.R.id.empty)
    TextView emptyTextView;

    private PerfilUsuarioFragmentAdapter adapter;

    /**
     * The cast needs an ArrayList; the list is stored under the key "usuarios", which
     * onActivityCreated reads back.
     */
    public static ListaPerfilesFragment createWithUsuarios(List<Usuario> usuarios) {
        ListaPerfilesFragment f = new ListaPerfilesFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("usuarios", (ArrayList<Usuario>) usuarios);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_perfiles, null);
        ButterKnife.inject(this, v);

        // Keeps up to four pages on each side of the current one alive, so nearby profile pages
        // are not rebuilt while swiping.
        perfilesPager.setOffscreenPageLimit(4);
        perfilesPager.setPageMargin((int) getResources().getDimension(R.dimen.perfiles_pager_margin));
        // false draws the pages in their normal order; DepthPageTransformer sets how each page
        // looks as it scrolls.
        perfilesPager.setPageTransformer(false, new DepthPageTransformer());

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets the child fragment manager, the one that belongs to this fragment.
        adapter = new PerfilUsuarioFragmentAdapter(getChildFragmentManager());
        // Reads the list back from the arguments, so a recreated fragment gets the same list
        // again.
        usuarios = getArguments().getParcelableArrayList("usuarios");

        adapter.addAll(usuarios);


        perfilesPager.setAdapter(adapter);

        // Registering last means no handler can run before the adapter and usuarios are set.
        OttoBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OttoBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onSearchStarted(SearchStartedEvent e) {
        // The whole view fades out in 100 ms while the empty message fades over 400 ms and is then
        // set GONE, so it takes no space.
        getView().animate().alpha(0f).setDuration(100).start();
        emptyTextView.animate().alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                emptyTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Subscribe
    public void onSearchComplete(SearchCompleteEvent e) {
        // With a null list nothing happens here, so a view faded out by onSearchStarted stays at
        // alpha 0.
        if (e.getUsuarios() != null) {
            // Only scrolls back when there is at least one page.
            if (adapter.getCount() > 0) {
                perfilesPager.setCurrentItem(0, true);
            }

            // Waits 500 ms so the jump back to page 0 can play before fading back in over 400 ms,
            // if the view is still there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null)
                        getView().animate().alpha(1f).setDuration(400).start();
                }
            }, 500);

        }
    }

    @Subscribe
    public void onVotesEmitted(UserVotesEmittedEvent e) {
        if (e.getUsuario() != null) {
            final Usuario usuario = e.getUsuario();
            // The index is taken now, before either delay, and both delayed steps use it.
            final int position = adapter.indexOf(usuario);

            // Tras medio segundo se desliza el actual
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Slides to the next profile if there is one, otherwise to the
                            // previous one. With 3 pages, position 0 goes to 1, 1 goes to 2, and 2
                            // goes to 1. With a single page, position 0 fits neither branch and
                            // the pager does not move.
                            if (position >= 0 && position < adapter.getCount() - 1) {
                                perfilesPager.setCurrentItem(position + 1, true);
                            } else if (position == adapter.getCount() - 1 && position > 0) {
                                perfilesPager.setCurrentItem(position - 1, true);
                            }

                            // After the 400 ms slide, the pager is set back to the voted index
                            // without animation, and then the user is removed from the adapter.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            perfilesPager.setCurrentItem(position, false);
                                            adapter.remove(usuario);
                                        }
                                    }, 400
                            );
                        }
                    }, 500
            );

        }
    }

    @Subscribe
    public void onVotesUpdated(UserVotesLoadedEvent e) {
        // Matches by equals against usuarios, then copies only the positive and negative counts
        // onto the local object and leaves its other fields as they were.
        if (e.getUsuario() != null && usuarios.contains(e.getUsuario())) {
            Usuario usuarioActualizado = e.getUsuario();
            Usuario usuarioLocal = usuarios.get(usuarios.indexOf(usuarioActualizado));

            usuarioLocal.setPositivos(usuarioActualizado.getPositivos());
            usuarioLocal.setNegativos(usuarioActualizado.getNegativos());
        }
    }

    public List<Usuario> getUsuarios() {
        return usuarios;
    }

    /**
     * Like createWithUsuarios, this needs an ArrayList. It replaces what the adapter shows and the
     * arguments that a recreated fragment reads.
     */
    public void setUsuarios(List<Usuario> usuarios) {
        this.usuarios = usuarios;
        // Must run after onActivityCreated, which creates the adapter. Clearing first leaves the
        // adapter holding only the new list, with no entries left from the old one.
        adapter.clear();
        adapter.addAll(usuarios);
        Bundle args = getArguments();
        args.putParcelableArrayList("usuarios", (ArrayList<Usuario>) usuarios);
    }

    @Subscribe
    public void onNoMoreProfiles(NoMoreProfilesEvent e) {
        // Starts at alpha 0 and VISIBLE, so the fade-in plays even if onSearchStarted left the
        // message GONE.
        emptyTextView.setAlpha(0f);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.animate().alpha(1f).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }).start();
    }
}
