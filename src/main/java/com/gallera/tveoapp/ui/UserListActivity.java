/*
 * Lists search results passed in the intent and opens a profile for the tapped row. onCreate takes
 * the users and the title string from extras and hands the list to UserListAdapter.
 * onListItemClick passes the adapter's item to PerfilActivity under the "usuario" key that
 * activity reads.
 */
package com.gallera.tveoapp.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.UserListAdapter;
import com.gallera.tveoapp.models.Usuario;

import java.util.ArrayList;

/**
 * Resultados de la búsqueda como lista; el título es la distancia de la búsqueda.
 */
public class UserListActivity extends ListActivity {

    private UserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Usuario> usuarios = getIntent().getParcelableArrayListExtra("usuarios");
        setTitle(getIntent().getStringExtra("distancia"));

        adapter = new UserListAdapter(this, R.layout.list_row, usuarios, false);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, PerfilActivity.class);
        // The cast selects the Parcelable overload of putExtra, which matches PerfilActivity's
        // getParcelableExtra.
        intent.putExtra("usuario", (Parcelable) adapter.getItem(position));
        startActivity(intent);
    }
}
