/*
 * Binds the three drawer views of MainActivity: inject finds each one by id in the source, casts
 * it to the field's type and stores it on the target, and reset sets the same fields back to null.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;

public class MainActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source)
  {
    // findRequiredView fails with the quoted field text when the id is not in the layout, so each
    // cast below gets a real view.
    View view = finder.findRequiredView(source, R.id.navigation_drawer_container, "field 'navigationDrawer'");
    target.navigationDrawer = ((GoogleNavigationDrawer)view);
    view = finder.findRequiredView(source, R.id.drawer_nombre_usuario, "field 'nombreUsuarioTextView'");
    target.nombreUsuarioTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.drawer_avatar, "field 'avatarImageView'");
    target.avatarImageView = ((ImageView)view);
  }
  
  public static void reset(MainActivity target)
  {
    target.navigationDrawer = null;
    target.nombreUsuarioTextView = null;
    target.avatarImageView = null;
  }
}
