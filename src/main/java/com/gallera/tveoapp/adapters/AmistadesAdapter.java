/*
 * Feeds an expandable list with two fixed groups: pendientes at position 0 and amistades at
 * position 1. Both lists come from the caller and are kept by reference, so the add, remove and
 * clear methods change the caller's lists before refreshing, and the getters return those same
 * live lists. Each child row shows the other side of an Amistad relative to the current user from
 * TVeoApplication, and shows that person's photo only when the friendship allows it.
 */
package com.gallera.tveoapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.ImageUtils;

import java.util.List;

public class AmistadesAdapter extends BaseExpandableListAdapter {

    private List<Amistad> amistades;
    private List<Amistad> pendientes;

    private Context context;

    /**
     * These are the only group positions, because getGroupCount fixes the count at 2.
     */
    private final static int GROUP_PENDIENTES = 0;
    private final static int GROUP_AMISTADES = 1;

    static class ViewHolder {
        @InjectView(R.id.list_image)
        ImageView avatarImageView;
        @InjectView(R.id.nombre)
        TextView nombreTextView;
        @InjectView(R.id.gender_image)
        ImageView sexoImageView;
        @InjectView(R.id.edad)
        TextView edadTextView;
        @InjectView(R.id.no_leidos)
        TextView noLeidosTextView;
        @InjectView(R.id.votos)
        TextView votosTextView;
        @InjectView(R.id.votos_imagen)
        ImageView votosImageView;
    }

    public AmistadesAdapter(Context context, List<Amistad> amistades, List<Amistad> pendientes) {
        this.amistades = amistades;
        this.pendientes = pendientes;
        this.context = context;
    }

    public void addToAmistades(Amistad amistad) {
        this.amistades.add(amistad);
        notifyDataSetChanged();
    }

    public void addToPendientes(Amistad amistad) {
        this.pendientes.add(amistad);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to amistad according to Amistad.equals. If none matches,
     * nothing changes, but the list is still refreshed.
     */
    public void removeFromAmistades(Amistad amistad) {
        amistades.remove(amistad);
        notifyDataSetChanged();
    }

    public void removeFromPendientes(Amistad amistad) {
        pendientes.remove(amistad);
        notifyDataSetChanged();
    }

    public void clear() {
        amistades.clear();
        pendientes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (groupPosition == GROUP_PENDIENTES) {
            return pendientes.size();
        } else if (groupPosition == GROUP_AMISTADES) {
            return amistades.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // The group object is just its position, boxed; getGroupView picks the title from the
        // position itself.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (groupPosition == GROUP_PENDIENTES) {
            return pendientes.get(childPosition);
        } else if (groupPosition == GROUP_AMISTADES) {
            return amistades.get(childPosition);
        }

        return null;
    }

    /**
     * Ids are not unique: every group has id 0 and a child's id is its index, so child 0 of both
     * groups shares id 0. hasStableIds returns false, so the list does not rely on them.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.amistades_headers, null);
        } else {
            view = convertView;
        }

        String titulo = null;

        if (groupPosition == GROUP_PENDIENTES) {
            titulo = "Guiños sin contestar";
        } else if (groupPosition == GROUP_AMISTADES) {
            titulo = "Amigos";
        }

        ((TextView) view.findViewById(android.R.id.text1)).setText(titulo);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // A new row is inflated and bound once, with its holder stored as the tag. Recycled rows
        // get the holder back, so views are not looked up again on each call.
        if (convertView == null) {
            view = View.inflate(context, R.layout.list_row, null);
            holder = new ViewHolder();
            ButterKnife.inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Usuario usuarioActual = TVeoApplication.getUsuarioActual(context);
        Amistad amistad = ((Amistad) getChild(groupPosition, childPosition));

        Usuario usuarioAmigo;
        boolean imagenVisible;

        // The friend is whichever side is not the current user. If usuario1 matches, usuario2 is
        // the friend and the photo is always shown; otherwise usuario1 is the friend and the photo
        // shows only when amistad.isVisible() is true.
        if (amistad.getUsuario1().equals(usuarioActual)) {
            usuarioAmigo = amistad.getUsuario2();
            imagenVisible = true;
        } else {
            usuarioAmigo = amistad.getUsuario1();
            imagenVisible = amistad.isVisible();
        }

        holder.nombreTextView.setText(usuarioAmigo.getNombre());

        int sexo = usuarioAmigo.getSexo();


        // Sexo 1 selects the male icon; every other value selects the female one.
        holder.sexoImageView.setImageResource(sexo == 1 ? R.drawable.male : R.drawable.female);

        holder.edadTextView.setText(String.valueOf(usuarioAmigo.getEdad()));

        if (imagenVisible) {
            ImageUtils.getImageLoader(context).displayImage(usuarioAmigo.getImagen(), holder.avatarImageView);
        } else {
            ImageUtils.getImageLoader(context).displayImage("drawable://" + R.drawable.avatar_blank, holder.avatarImageView);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<Amistad> getPendientes() {
        return this.pendientes;
    }

    public List<Amistad> getAmigos() {
        return this.amistades;
    }

    /**
     * The adapter is empty only when both groups have no children, even though both group headers
     * always exist.
     */
    @Override
    public boolean isEmpty() {
        return pendientes.isEmpty() && amistades.isEmpty();
    }
}
