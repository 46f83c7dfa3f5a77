/*
 * Fills user rows from the given layout in one of two fixed modes: recent chats, which shows an
 * unread count, or the plain list, which shows a vote balance. getView binds the views once per
 * inflated row, and configureView then sets every field. Each branch sets both the shown and the
 * hidden state, which clears whatever a recycled row held before.
 */
package com.gallera.tveoapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.FadeInRoundBitmapDisplayer;
import com.gallera.tveoapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends ArrayAdapter<Usuario> {

    private int resource;

    /**
     * This is set once in the constructor and never changed, so a recycled row never switches
     * between the unread badge and the vote badge.
     */
    private boolean isRecentChats;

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

    public UserListAdapter(Context context, int resource, List<Usuario> objects, boolean isRecentChats) {
        super(context, resource, objects);
        this.resource = resource;
        this.isRecentChats = isRecentChats;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(getContext(), resource, null);

            holder = new ViewHolder();
            ButterKnife.inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Usuario usuario = getItem(position);
        configureView(usuario, holder);

        return view;
    }

    private void configureView(Usuario usuario, ViewHolder holder) {

        // getImagen() must be non-null, because isEmpty is called on it. The blank avatar is shown
        // while loading, on failure and for an empty URI.
        if (!usuario.getImagen().isEmpty()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new FadeInRoundBitmapDisplayer(20, 200))
                    .showImageOnFail(R.drawable.avatar_blank)
                    .showImageForEmptyUri(R.drawable.avatar_blank)
                    .showImageOnLoading(R.drawable.avatar_blank)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .build();
            ImageUtils.getImageLoader(getContext()).displayImage(usuario.getImagen(), holder.avatarImageView, options);
        } else {
            // A recycled row must not keep the previous user's avatar
            holder.avatarImageView.setImageResource(R.drawable.avatar_blank);
        }

        holder.nombreTextView.setText(usuario.getNombre());

        // An unread count above zero shows as text. Zero hides the badge with INVISIBLE, which
        // keeps its layout space. Outside recent chats this view is left untouched.
        if (isRecentChats) {
            if (usuario.getNoLeidos() > 0) {
                holder.noLeidosTextView.setText(String.valueOf(usuario.getNoLeidos()));
                holder.noLeidosTextView.setVisibility(View.VISIBLE);
            } else {
                holder.noLeidosTextView.setVisibility(View.INVISIBLE);
            }
        }

        // Sexo 0 hides the icon, 1 shows the male icon and any other value shows the female one.
        if (usuario.getSexo() == 0) {
            holder.sexoImageView.setVisibility(View.GONE);
        } else {
            if (usuario.getSexo() == 1) {
                holder.sexoImageView.setImageResource(R.drawable.male);
            } else {
                holder.sexoImageView.setImageResource(R.drawable.female);
            }
            holder.sexoImageView.setVisibility(View.VISIBLE);
        }

        if (!isRecentChats) {
            holder.votosTextView.setVisibility(View.VISIBLE);
            // The badge shows the absolute balance. For example, 5 positive and 2 negative gives
            // blue with the angel icon and 3; 1 positive and 4 negative gives red with the demon
            // icon and 3; a tie gives gray, a dash and no icon.
            int diferencia = usuario.getPositivos() - usuario.getNegativos();
            if (diferencia != 0) {
                if (usuario.getPositivos() > usuario.getNegativos()) {
                    holder.votosTextView.setBackgroundResource(R.drawable.circle_background_blue);
                    holder.votosImageView.setImageResource(R.drawable.icon_angel);
                } else {
                    holder.votosTextView.setBackgroundResource(R.drawable.circle_background_red);
                    holder.votosImageView.setImageResource(R.drawable.icon_demon);
                }
                holder.votosImageView.setVisibility(View.VISIBLE);
                holder.votosTextView.setText(String.valueOf(Math.abs(diferencia)));
            } else {
                holder.votosImageView.setVisibility(View.GONE);
                holder.votosTextView.setBackgroundResource(R.drawable.circle_background_gray);
                holder.votosTextView.setText("-");
            }
        }

        // An age above zero shows the number, a space and the years string, for example 25
        // followed by that string. An age of 0 or less hides the field but keeps its space.
        if (usuario.getEdad() > 0) {
            holder.edadTextView.setVisibility(View.VISIBLE);
            holder.edadTextView.setText(String.valueOf(usuario.getEdad()) + " " + getContext().getString(R.string.years));
        } else {
            holder.edadTextView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Copies the current items into a new list sized to the count, so changes to the returned list
     * do not touch the adapter.
     */
    public ArrayList<Usuario> getUsuarios() {
        ArrayList<Usuario> usuarios = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            usuarios.add(getItem(i));
        }

        return usuarios;
    }
}
