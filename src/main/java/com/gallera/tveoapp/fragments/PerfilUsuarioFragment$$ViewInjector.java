/*
 * Binds the six display views of PerfilUsuarioFragment's layout to its fields when
 * ButterKnife.inject runs, and wires the three vote buttons to its click methods. Each lookup uses
 * findRequiredView, so a missing id fails with the quoted field or method description. The buttons
 * have no fields. reset nulls only the six view fields, and the click listeners stay on the button
 * views with the fragment as their target.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class PerfilUsuarioFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PerfilUsuarioFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.perfil_nombre, "field 'nombreTextView'");
    target.nombreTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_foto, "field 'avatarImageView'");
    target.avatarImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.perfil_aficiones, "field 'aficionesTextView'");
    target.aficionesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_votos_imagen, "field 'votosImageView'");
    target.votosImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.perfil_votos, "field 'votosTextView'");
    target.votosTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_edad, "field 'edadTextView'");
    target.edadTextView = (TextView) view;
    // Each listener passes the clicked view on, and esconderOtrosBotones uses that view's id to
    // tell the three buttons apart.
    view = finder.findRequiredView(source, R.id.perfil_guiño, "method 'onContactClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onContactClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.perfil_positivo, "method 'votarPositivo'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.votarPositivo(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.perfil_negativo, "method 'votarNegativo'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.votarNegativo(p0);
        }
      });
  }

  public static void reset(PerfilUsuarioFragment target) {
    target.nombreTextView = null;
    target.avatarImageView = null;
    target.aficionesTextView = null;
    target.votosImageView = null;
    target.votosTextView = null;
    target.edadTextView = null;
  }
}
