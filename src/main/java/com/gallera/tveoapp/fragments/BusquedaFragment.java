/*
 * Runs the user search screen, where each search arrives as a SearchStartedEvent on the Otto bus,
 * either from buscar() or from the search dialog. onSearchStarted either queries the server
 * directly, or starts Bluetooth discovery, whose broadcast receiver gathers devices and sends them
 * to the server when discovery finishes. Results come back as a SearchCompleteEvent and are shown
 * in a child ListaPerfilesFragment in busqueda_container, which also supplies the list for the
 * user list menu item. The last started event is kept so that Bluetooth completion and a user
 * block can reuse it. Bus registration spans onActivityCreated to onDestroy, and the receiver
 * spans onStart to onStop.
 */
package com.gallera.tveoapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.SearchCompleteEvent;
import com.gallera.tveoapp.events.SearchStartedEvent;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.SearchUsersConnection;
import com.gallera.tveoapp.ui.UserListActivity;
import com.gallera.tveoapp.utils.BluetoothUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BusquedaFragment extends Fragment {

    private Context mContext;
    /**
     * Devices reported by ACTION_FOUND since the last finished discovery that had a search to
     * answer.
     */
    private List<BluetoothDevice> dispositivosEncontrados;
    private MenuItem userListMenuItem;
    /**
     * Last search received from the bus; null until the first one, and while null, finished
     * Bluetooth discoveries send nothing.
     */
    private SearchStartedEvent searchStartedEvent;

    /**
     * Label of the distance of the last shown results, handed to UserListActivity; null until
     * results arrive with a non-negative distance.
     */
    private String distanciaText;

    @InjectView(R.id.progressbar)
    ProgressBar progressBar;

    /**
     * Static, so it is shared by every instance in the process: only the first creation without
     * saved state searches on its own.
     */
    private static boolean firstLaunch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buscar_usuarios, null);
        // Fills progressBar from the inflated layout.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Later steps such as buscar(), the Bluetooth dialog and registering the receiver in
        // onStart all use mContext, so they rely on this having run.
        mContext = getActivity();
        dispositivosEncontrados = new ArrayList<>();
        setHasOptionsMenu(true);

        // Registered before buscar() so that the event it posts reaches this fragment's
        // onSearchStarted.
        OttoBus.getInstance().register(this);

        // A fresh start runs the default search once. Any later creation, or a restore from saved
        // state, opens the search dialog instead.
        if(savedInstanceState == null && firstLaunch) { // Si es el 1er arranque
            firstLaunch = false;
            buscar();

        } else {
            abrirCuadroBusqueda();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_busqueda, menu);

        // Kept so the search handlers can turn the item off and on; it stays null until the menu
        // is built, hence their null checks.
        userListMenuItem = menu.findItem(R.id.user_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_list:
                Intent intent = new Intent(mContext, UserListActivity.class);
                // Before any results, getUsuarios() returns null and the extra carries null.
                intent.putParcelableArrayListExtra("usuarios", (ArrayList<Usuario>) getUsuarios());
                intent.putExtra("distancia", distanciaText);
                startActivity(intent);
                break;

            case R.id.search:
                abrirCuadroBusqueda();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void abrirCuadroBusqueda() {
        CuadroBusquedaFragment cuadroBusquedaFragment = new CuadroBusquedaFragment();
        // The dialog goes into the child fragment manager, tagged with the search string.
        cuadroBusquedaFragment.show(getChildFragmentManager(), getString(R.string.search));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return with RESULT_OK under the Bluetooth request code starts the Bluetooth
        // search.
        if (requestCode == BluetoothUtils.BLUETOOTH_REQUEST_CODE && resultCode == Activity.RESULT_OK) { // Se ha activado Bluetooth
            buscarConBluetooth();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.search);
    }

    private void buscarConBluetooth() {
        // Comprobar si Bluetooth está disponible
        if(!BluetoothUtils.buscar((Activity) mContext)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.bluetooth_mandatory_title)
                    .setMessage(R.string.bluetooth_mandatory_message)
                    .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pedir activarlo
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            mContext.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Registered from onStart to onStop only, so broadcasts sent while the fragment is stopped
        // are not seen here.
        mContext.registerReceiver(bluetoothDeviceFoundReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        mContext.unregisterReceiver(bluetoothDeviceFoundReceiver);
    }

    private BroadcastReceiver bluetoothDeviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) { // Se ha encontrado un dispositivo
                // Añadir el dispositivo a la lista de dispositivos encontrados
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                dispositivosEncontrados.add(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())){ // Se acabó la búsqueda via bluetooth
                // With no started search, nothing is sent and the gathered devices are kept rather
                // than cleared.
                if(searchStartedEvent != null) {
                    // Buscar los dispositivos en el servidor
                    SearchUsersConnection.searchUsers(mContext, dispositivosEncontrados,
                            searchStartedEvent.getSexo(), 0, searchStartedEvent.getEdadMinima(),
                            searchStartedEvent.getEdadMaxima());

                    // Emptied so the next discovery starts with no devices.
                    dispositivosEncontrados.clear();
                }

            } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                // On any state change that leaves the adapter on, discovery starts again, but only
                // while an activity is attached.
                if(bluetoothManager.getAdapter().isEnabled() && getActivity() != null)
                    BluetoothUtils.buscar(getActivity());
            }
        }
    };

    /**
     * The first results create the list fragment with a fade. Later results update it in place,
     * which assumes only a ListaPerfilesFragment is placed in the container.
     */
    public void usuariosEncontrados(List<Usuario> usuarios) {

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.busqueda_container);
        if(fragment == null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.busqueda_container, ListaPerfilesFragment.createWithUsuarios(usuarios))
                    .commit();

        } else {
            ((ListaPerfilesFragment) fragment).setUsuarios(usuarios);
        }

    }

    /**
     * Returns null while no list fragment exists.
     */
    private List<Usuario> getUsuarios() {

        List<Usuario> usuarios = null;
        ListaPerfilesFragment fragment = (ListaPerfilesFragment) getChildFragmentManager().findFragmentById(R.id.busqueda_container);

        if(fragment != null)
            usuarios = fragment.getUsuarios();

        return usuarios;
    }

    public void buscar() {

        // Target sex comes from the current user. With orientation 0 it swaps 1 and 2, so any
        // other own value gives 1; with orientation 2 it becomes 0; otherwise it stays the user's
        // own value. For example, sexo 1 with orientation 0 searches for 2.
        int sexo = TVeoApplication.getUsuarioActual(mContext).getSexo();
        int orientacionSexual = TVeoApplication.getUsuarioActual(mContext).getOrientacion();

        if(orientacionSexual == 0) {
            sexo = sexo == 1 ? 2 : 1;
        } else if(orientacionSexual == 2) {
            sexo = 0;
        }

        SearchStartedEvent event = new SearchStartedEvent();
        // Defaults: distance index 3, ages 18 to 80, and no Bluetooth.
        event.setDistancia(3);
        event.setBluetooth(false);
        event.setEdadMinima(18);
        event.setEdadMaxima(80);
        event.setSexo(sexo);

        OttoBus.getInstance().post(event);
    }

    @Subscribe
    public void onSearchStarted(SearchStartedEvent event) {
        // Stays off until a SearchCompleteEvent brings a user list.
        if(userListMenuItem != null) userListMenuItem.setEnabled(false);

        searchStartedEvent = event;

        if(getActivity() != null) {
            String[] distancias = getResources().getStringArray(R.array.distances);
            // The distance is used as an index into the distances array, so it must lie within
            // that array.
            getActivity().setTitle(distancias[event.getDistancia()]);
        }

        // Non-Bluetooth searches go straight to the server with no device list. Bluetooth searches
        // either ask for Bluetooth or start discovery, and their results arrive through the
        // receiver.
        if(!event.isBluetooth()) {
            SearchUsersConnection.searchUsers(mContext, null, event.getSexo(),
                    event.getDistancia(), event.getEdadMinima(), event.getEdadMaxima());
        } else {
            if(!BluetoothUtils.comprobarBluetooth(getActivity())) {
                buscarConBluetooth();
            } else {
                BluetoothUtils.buscar(getActivity());
            }
        }
    }

    @Subscribe
    public void onSearchComplete(SearchCompleteEvent event) {

        // If the server answered for a different distance than requested, the title shows the
        // returned one, unless it is negative and so has no label, and the user is told.
        if(searchStartedEvent != null && event.getDistancia() != searchStartedEvent.getDistancia()) {
            if(getActivity() != null) {
                String[] distancias = getResources().getStringArray(R.array.distances);
                if(event.getDistancia() >= 0)
                    getActivity().setTitle(distancias[event.getDistancia()]);

                Toast.makeText(mContext, getString(R.string.cant_find_near), Toast.LENGTH_LONG).show();
            }
        }

        // A null user list leaves the shown results, the menu item state and distanciaText
        // unchanged.
        if(event.getUsuarios() != null) {
            usuariosEncontrados(event.getUsuarios());
            if(userListMenuItem != null) userListMenuItem.setEnabled(true);

            if(event.getDistancia() >= 0)
                distanciaText = getResources().getStringArray(R.array.distances)[event.getDistancia()];
        }

    }

    @Subscribe
    public void onUserBlocked(UserBlockedEvent event) {

        if(event.getUsuarioBloqueado() != null) {

            // Before any results there is no list fragment and nothing to refresh. If the blocked
            // user is in the current results, the last search is posted again to refresh them. The
            // loop stops at the first match.
            ListaPerfilesFragment fragment = (ListaPerfilesFragment) getChildFragmentManager().findFragmentById(R.id.busqueda_container);
            if(fragment == null) return;
            List<Usuario> usuarios = fragment.getUsuarios();
            for (Usuario usuario : usuarios) {
                if(usuario.getIdUsuario() == event.getUsuarioBloqueado().getIdUsuario()) {
                    if(searchStartedEvent != null) {
                        Toast.makeText(getActivity(), R.string.user_blocked, Toast.LENGTH_SHORT).show();
                        // Posting again reruns onSearchStarted with the same parameters, including
                        // Bluetooth discovery if that was the last mode.
                        OttoBus.getInstance().post(searchStartedEvent);
                    }
                    return;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Until this point, bus events still reach the fragment even while it is stopped.
        OttoBus.getInstance().unregister(this);
    }

}
