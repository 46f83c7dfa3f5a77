/*
 * Binds the conversation screen's views to a ConversacionActivity. inject looks up each required
 * view by id in source through the finder, stores three of them in the activity's fields, and
 * attaches listeners that forward long clicks and clicks to the activity's methods. reset sets
 * those fields back to null. The send button gets a click listener but is not kept in a field, so
 * reset has nothing to clear for it.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

import github.ankushsachdeva.emojicon.EmojiconEditText;

public class ConversacionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gallera.tveoapp.ui.ConversacionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messages_list, "field 'listaMensajes' and method 'onMessageLongClick'");
    target.listaMensajes = (ListView) view;
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // The activity's result is returned as is, and onMessageLongClick always returns true, so
        // the long click is consumed. Only the clicked view and its position are passed on.
        return target.onMessageLongClick(p1, p2);
      }
    });
    view = finder.findRequiredView(source, R.id.message_edittext, "field 'mensajeEditText'");
    target.mensajeEditText = (EmojiconEditText) view;
    view = finder.findRequiredView(source, R.id.emoji_button, "field 'abrirEmoji' and method 'abrirEmoji'");
    target.abrirEmoji = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.abrirEmoji();
        }
      });
    view = finder.findRequiredView(source, R.id.send_button, "method 'onSendClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSendClicked();
        }
      });
  }

  public static void reset(com.gallera.tveoapp.ui.ConversacionActivity target) {
    target.listaMensajes = null;
    target.mensajeEditText = null;
    target.abrirEmoji = null;
  }
}
