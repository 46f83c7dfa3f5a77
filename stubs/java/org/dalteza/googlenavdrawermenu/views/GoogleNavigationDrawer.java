// Stand-in for GoogleNavigationDrawer: a DrawerLayout whose drawer is a ListView of a header and the section entries.
package org.dalteza.googlenavdrawermenu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalteza.googlenavdrawermenu.R;

public class GoogleNavigationDrawer extends DrawerLayout {

    public interface OnNavigationSectionSelected {
        void onSectionSelected(View view, int position, long id);
    }

    private final ListView listView;
    private final int listWidth;
    private OnNavigationSectionSelected sectionListener;

    public GoogleNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoogleNavigationDrawer);
        int mainEntries = a.getResourceId(R.styleable.GoogleNavigationDrawer_list_mainSectionsEntries, 0);
        int secondaryEntries = a.getResourceId(R.styleable.GoogleNavigationDrawer_list_secondarySectionsEntries, 0);
        int headerLayout = a.getResourceId(R.styleable.GoogleNavigationDrawer_list_headerView, 0);
        boolean headerClickable = a.getBoolean(R.styleable.GoogleNavigationDrawer_list_headerClickable, true);
        listWidth = a.getDimensionPixelSize(R.styleable.GoogleNavigationDrawer_list_width,
                (int) (280 * getResources().getDisplayMetrics().density));
        int background = a.getColor(R.styleable.GoogleNavigationDrawer_list_background, Color.WHITE);
        a.recycle();

        listView = new ListView(context);
        listView.setBackgroundColor(background);
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, listView, false);
            listView.addHeaderView(header, null, headerClickable);
        }
        List<String> entries = new ArrayList<String>();
        if (mainEntries != 0) {
            entries.addAll(Arrays.asList(getResources().getStringArray(mainEntries)));
        }
        if (secondaryEntries != 0) {
            entries.addAll(Arrays.asList(getResources().getStringArray(secondaryEntries)));
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position: the header is 0, the sections follow.
                if (sectionListener != null) {
                    sectionListener.onSectionSelected(view, position, id);
                }
                closeDrawerMenu();
            }
        });
    }

    // The drawer goes after the XML's content child, as DrawerLayout wants.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(listView, new DrawerLayout.LayoutParams(listWidth, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setOnNavigationSectionSelected(OnNavigationSectionSelected listener) {
        sectionListener = listener;
    }

    public boolean isDrawerMenuOpen() {
        return isDrawerOpen(listView);
    }

    public void openDrawerMenu() {
        openDrawer(listView);
    }

    public void closeDrawerMenu() {
        closeDrawer(listView);
    }
}
