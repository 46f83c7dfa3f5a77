// Stand-in for MaterialMenu: puts a MaterialMenuDrawable on the activity's action bar as its home icon.
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon implements MaterialMenu {

    private static final String STATE_KEY = "material_menu_icon_state";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(drawable);
    }

    @Override
    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    // No animation: goes straight to the final state.
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        setState(state);
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            setState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }
}
