/*
 * Binds the chat fragment's list, empty view and progress bar from an inflated view into its
 * fields, and sends list row clicks to the fragment's onChatClick with the clicked position. reset
 * nulls those same three fields, so the fragment keeps no references to the old views.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class UltimosChatsFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.gallera.tveoapp.fragments.UltimosChatsFragment target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is not found in the
        // source view.
        view = finder.findRequiredView(source, R.id.chat_list, "field 'listaConversaciones' and method 'onChatClick'");
        target.listaConversaciones = (ListView) view;
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        // Only the row position is passed on; the parent, row view and row id are
                        // dropped.
                        target.onChatClick(p2);
                    }
                });
        view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyView = view;
        view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
        target.progressBar = (ProgressBar) view;
    }

    public static void reset(com.gallera.tveoapp.fragments.UltimosChatsFragment target) {
        target.listaConversaciones = null;
        target.emptyView = null;
        target.progressBar = null;
    }
}
