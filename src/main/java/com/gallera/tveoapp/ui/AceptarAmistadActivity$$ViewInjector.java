/*
 * Binds each view in AceptarAmistadActivity's layout to its field by id and wires the positive
 * button's click to aceptarAmistad. reset clears the same fields. Every lookup is required, so
 * inject throws rather than leaving a null field when an id is absent from source. It must
 * therefore run after the layout is set.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;
import com.gallera.tveoapp.views.VoteImageButton;

public class AceptarAmistadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AceptarAmistadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.perfil_positivo, "field 'positivoButton' and method 'aceptarAmistad'");
    target.positivoButton = (VoteImageButton) view;
    // Only the positive button gets a click listener. The negative button is stored as a field but
    // has no handler here.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.aceptarAmistad();
        }
      });
    view = finder.findRequiredView(source, R.id.perfil_negativo, "field 'negativoButton'");
    target.negativoButton = (VoteImageButton) view;
    // The contact view is stored as a plain View with no cast, so any widget type may carry this
    // id.
    view = finder.findRequiredView(source, R.id.perfil_guiño, "field 'contactarButton'");
    target.contactarButton = view;
    view = finder.findRequiredView(source, R.id.perfil_nombre, "field 'nombreTextView'");
    target.nombreTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_edad, "field 'edadTextView'");
    target.edadTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_foto, "field 'fotoImageView'");
    target.fotoImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.perfil_aficiones, "field 'aficionesTextView'");
    target.aficionesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_votos_imagen, "field 'votosImageView'");
    target.votosImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.perfil_votos, "field 'votosTextView'");
    target.votosTextView = (TextView) view;
  }

  /**
   * Nulls the same nine fields that inject set, leaving the activity holding no view references.
   * The listener attached in inject stays on the view itself.
   */
  public static void reset(AceptarAmistadActivity target) {
    target.positivoButton = null;
    target.negativoButton = null;
    target.contactarButton = null;
    target.nombreTextView = null;
    target.edadTextView = null;
    target.fotoImageView = null;
    target.aficionesTextView = null;
    target.votosImageView = null;
    target.votosTextView = null;
  }
}
