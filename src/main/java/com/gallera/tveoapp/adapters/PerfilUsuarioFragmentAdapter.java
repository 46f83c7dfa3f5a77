package com.gallera.tveoapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallera.tveoapp.events.NoMoreProfilesEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.fragments.PerfilUsuarioFragment;
import com.gallera.tveoapp.models.Usuario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages through user profiles, creating a PerfilUsuarioFragment for each user in the list. It
 * posts a signal on the Otto bus once the last profile has been removed.
 */
public class PerfilUsuarioFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Usuario> usuarios = new ArrayList<>();

    public PerfilUsuarioFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addAll(Collection<Usuario> usuarios) {
        this.usuarios.addAll(usuarios);
        notifyDataSetChanged();
    }

    public void add(Usuario usuario) {
        usuarios.add(usuario);
        notifyDataSetChanged();
    }

    public List<Usuario> getAll() {
        return usuarios;
    }

    /**
     * Posts NoMoreProfilesEvent whenever the list is empty after the call, even if usuario was not
     * in it. clear empties the list without posting.
     */
    public void remove(Usuario usuario) {
        usuarios.remove(usuario);
        notifyDataSetChanged();

        if (getCount() == 0) {
            OttoBus.getInstance().post(new NoMoreProfilesEvent());
        }
    }

    public int indexOf(Usuario usuario) {
        return usuarios.indexOf(usuario);
    }

    public void clear() {
        usuarios.clear();
        notifyDataSetChanged();
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on each
     * notifyDataSetChanged. Because of this, a removed user's page disappears instead of staying
     * cached at its old position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        return PerfilUsuarioFragment.createWithUser(usuarios.get(i));
    }

    @Override
    public int getCount() {
        return usuarios.size();
    }
}
