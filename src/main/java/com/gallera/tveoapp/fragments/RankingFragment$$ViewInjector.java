/*
 * Binds the ranking ListView to RankingFragment's field and forwards each row click to
 * onUserClicked with only the row position. The clicked view and the row id are dropped. reset
 * nulls the field but leaves the click listener on the list.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class RankingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RankingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_list, "field 'listaUsuarios' and method 'onUserClicked'");
    target.listaUsuarios = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onUserClicked(p2);
        }
      });
  }

  public static void reset(RankingFragment target) {
    target.listaUsuarios = null;
  }
}
