package com.gallera.tveoapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

/**
 * Binds each view of a user row to its UserListAdapter.ViewHolder field through ButterKnife, and
 * unbinds them again. inject must run on an inflated row before configureView reads any holder
 * field.
 */
public class UserListAdapter$ViewHolder$$ViewInjector {
  /**
   * Looks up seven views by id in source. findRequiredView fails with the quoted field description
   * when an id is missing, so every layout passed to UserListAdapter must contain all of them.
   */
  public static void inject(ButterKnife.Finder finder, final UserListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_image, "field 'avatarImageView'");
    target.avatarImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.nombre, "field 'nombreTextView'");
    target.nombreTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.gender_image, "field 'sexoImageView'");
    target.sexoImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.edad, "field 'edadTextView'");
    target.edadTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_leidos, "field 'noLeidosTextView'");
    target.noLeidosTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.votos, "field 'votosTextView'");
    target.votosTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.votos_imagen, "field 'votosImageView'");
    target.votosImageView = (ImageView) view;
  }

  /**
   * Sets every bound field back to null, so the holder no longer references the row's views.
   */
  public static void reset(UserListAdapter.ViewHolder target) {
    target.avatarImageView = null;
    target.nombreTextView = null;
    target.sexoImageView = null;
    target.edadTextView = null;
    target.noLeidosTextView = null;
    target.votosTextView = null;
    target.votosImageView = null;
  }
}
