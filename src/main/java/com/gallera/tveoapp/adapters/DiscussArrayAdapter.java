/*
 * Renders chat messages as bubbles. A message whose sender id equals the current user's id sits at
 * the end side in green with a read indicator; all others sit at the start side in yellow without
 * one. Items live in the ArrayAdapter's own storage, and getMensajes copies them out in order.
 */
package com.gallera.tveoapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.models.Mensaje;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DiscussArrayAdapter extends ArrayAdapter<Mensaje> {

    static class ViewHolder {
        @InjectView(R.id.comment)
        TextView message;
        @InjectView(R.id.commentDate)
        TextView messageDate;
        @InjectView(R.id.doubleCheckIcon)
        ImageView doubleCheckIcon;
        @InjectView(R.id.wrapper_row)
        LinearLayout bubbleWrapper;
        @InjectView(R.id.wrapper)
        RelativeLayout bubble;
    }

    /**
     * The resource id is handed to ArrayAdapter, but getView always inflates listitem_discuss
     * itself.
     */
    public DiscussArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.listitem_discuss, null);

            holder = new ViewHolder();
            ButterKnife.inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Mensaje mensaje = getItem(position);
        holder.message.setText(mensaje.getMensaje());

        // H:mm gives the hour without padding and two-digit minutes, for example 9:05 or 14:30. A
        // new formatter is built for every row.
        SimpleDateFormat format = new SimpleDateFormat("H:mm");
        holder.messageDate.setText(format.format(mensaje.getFecha()));

        // Reads the static field directly rather than through getUsuarioActual, so the current
        // user must already be loaded before any row is drawn.
        boolean left = mensaje.getEmisor() != TVeoApplication.usuarioActual.getIdUsuario();

        holder.bubble.setBackgroundResource(left ? R.drawable.bubble_yellow : R.drawable.bubble_green);

        // Own messages show double_check once read and check before that. The icon is hidden for
        // all other messages, so a recycled row never carries a stale one.
        if (!left) {
            if (mensaje.isLeido()) {
                holder.doubleCheckIcon.setImageResource(R.drawable.double_check);
            } else {
                holder.doubleCheckIcon.setImageResource(R.drawable.check);
            }
            holder.doubleCheckIcon.setVisibility(View.VISIBLE);
        } else {
            holder.doubleCheckIcon.setVisibility(View.GONE);
        }

        holder.bubbleWrapper.setGravity(left ? Gravity.START : Gravity.END);

        return view;
    }

    public ArrayList<Mensaje> getMensajes() {
        ArrayList<Mensaje> mensajes = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            mensajes.add(getItem(i));
        }

        return mensajes;
    }
}
