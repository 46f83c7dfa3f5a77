/*
 * Shows fixed information about the app. It works like ReglasJuegoFragment: onAttach sets the host
 * activity's title to the about string, and onCreateView fills the texto view of the same
 * fragment_texto layout with the about text.
 */
package com.gallera.tveoapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallera.chat.R;

/**
 * Información sobre la aplicación, como texto fijo.
 */
public class SobreNosotrosFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_texto, null);
        ((TextView) v.findViewById(R.id.texto)).setText(R.string.about_text);
        return v;
    }
}
