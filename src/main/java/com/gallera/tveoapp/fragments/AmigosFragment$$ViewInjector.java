/*
 * Binds AmigosFragment's two view fields by id from an inflated layout, and can clear them again.
 * findRequiredView throws if R.id.chat_list or R.id.progressbar is missing, and the string names
 * the field in that error. reset sets both references back to null.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class AmigosFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gallera.tveoapp.fragments.AmigosFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_list, "field 'listaAmistades'");
    target.listaAmistades = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
  }

  public static void reset(com.gallera.tveoapp.fragments.AmigosFragment target) {
    target.listaAmistades = null;
    target.progressBar = null;
  }
}
