/*
 * Binds the five views of a chat message row to DiscussArrayAdapter.ViewHolder fields through
 * ButterKnife and can clear them again. inject must run before getView reads the holder.
 */
package com.gallera.tveoapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class DiscussArrayAdapter$ViewHolder$$ViewInjector {
  /**
   * Each findRequiredView fails with its field description if the id is missing, so the row layout
   * must contain comment, commentDate, doubleCheckIcon, wrapper and wrapper_row.
   */
  public static void inject(ButterKnife.Finder finder, final DiscussArrayAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment, "field 'message'");
    target.message = (TextView) view;
    view = finder.findRequiredView(source, R.id.commentDate, "field 'messageDate'");
    target.messageDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.doubleCheckIcon, "field 'doubleCheckIcon'");
    target.doubleCheckIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wrapper, "field 'bubble'");
    target.bubble = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wrapper_row, "field 'bubbleWrapper'");
    target.bubbleWrapper = (LinearLayout) view;
  }

  /**
   * Nulls all five fields, which drops the holder's view references.
   */
  public static void reset(DiscussArrayAdapter.ViewHolder target) {
    target.message = null;
    target.messageDate = null;
    target.doubleCheckIcon = null;
    target.bubble = null;
    target.bubbleWrapper = null;
  }
}
