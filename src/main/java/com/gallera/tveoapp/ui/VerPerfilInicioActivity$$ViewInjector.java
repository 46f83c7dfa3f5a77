/*
 * Binds the five profile views of VerPerfilInicioActivity: inject finds each one by id in the
 * source, casts it and assigns it to the matching field, and reset sets the same fields back to
 * null.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class VerPerfilInicioActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final VerPerfilInicioActivity target, Object source)
  {
    // findRequiredView fails with the quoted field text if the id is absent, so all five fields
    // are non-null once inject returns.
    View view = finder.findRequiredView(source, R.id.perfil_nombre, "field 'perfilNombreTextView'");
    target.perfilNombreTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.perfil_edad, "field 'perfilEdadTextView'");
    target.perfilEdadTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.perfil_avatar, "field 'perfilFotoImageView'");
    target.perfilFotoImageView = ((ImageView)view);
    view = finder.findRequiredView(source, R.id.perfil_angeles, "field 'perfilPositivosTextView'");
    target.perfilPositivosTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.perfil_demonios, "field 'perfilNegativosTextView'");
    target.perfilNegativosTextView = ((TextView)view);
  }
  
  public static void reset(VerPerfilInicioActivity target)
  {
    target.perfilNombreTextView = null;
    target.perfilEdadTextView = null;
    target.perfilFotoImageView = null;
    target.perfilPositivosTextView = null;
    target.perfilNegativosTextView = null;
  }
}
