/*
 * Shows a dialog where the user picks sex, an age range and a distance, and posts the choice as a
 * SearchStartedEvent on the Otto bus when the search button is pressed. Views are bound in
 * onCreateDialog, and onActivityCreated, which runs later, sets their defaults and labels.
 * Distance index 0 marks the event as a Bluetooth search, and bus subscribers such as
 * BusquedaFragment.onSearchStarted carry it out.
 */
package com.gallera.tveoapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.edmodo.rangebar.RangeBar;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.SearchStartedEvent;

public class CuadroBusquedaFragment extends DialogFragment {

    private Context mContext;

    @InjectView(R.id.busqueda_sexo_radiogroup)
    RadioGroup sexoRadioGroup;
    @InjectView(R.id.busqueda_edad_rangebar)
    RangeBar edadRangeBar;
    @InjectView(R.id.busqueda_edad_textview)
    TextView edadTextView;
    @InjectView(R.id.busqueda_distancia_seekbar)
    SeekBar distanciaSeekBar;
    @InjectView(R.id.busqueda_distancia_textview)
    TextView distanciaTextView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = View.inflate(getActivity(), R.layout.cuadro_busqueda, null);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        buscar();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Binding here fills the fields before configurarCuadroBusqueda() uses them in
        // onActivityCreated.
        ButterKnife.inject(this, v);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        configurarCuadroBusqueda();
    }

    private void configurarCuadroBusqueda() {

        // Seleccionar el sexo por defecto
        int sexo = TVeoApplication.getUsuarioActual(mContext).getSexo();
        // The radio child index serves as the sex value. A user with sexo 1 gets child 2 checked;
        // any other value checks child 1, and child 0 is never preselected.
        sexo = sexo == 1 ? 2 : 1;
        ((RadioButton) sexoRadioGroup.getChildAt(sexo)).setChecked(true);

        // With 55 ticks, indices 0 to 54 become ages 18 to 72 through the offset of 18 used in the
        // label and in buscar().
        edadRangeBar.setTickCount(55);
        edadRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int min, int max) {
                edadTextView.setText(getString(R.string.age) + ": " +
                        (min + 18) + "-" + (max + 18));
            }
        });
        // Default range: indices 0 and 52, that is ages 18 to 70.
        edadRangeBar.setThumbIndices(0, 52);

        distanciaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String[] distancias = getResources().getStringArray(R.array.distances);
                distanciaTextView.setText(distancias[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener so the label shows distances[3]; 3 is also the default distance
        // in BusquedaFragment.buscar().
        distanciaSeekBar.setProgress(3);
    }

    public void buscar() {
        // The same offset as the label: for example, left index 7 gives a minimum age of 25.
        int edadMin = edadRangeBar.getLeftIndex() + 18;
        int edadMax = edadRangeBar.getRightIndex() + 18;
        int distanciaSeleccionada = distanciaSeekBar.getProgress();

        SearchStartedEvent event = new SearchStartedEvent();
        event.setDistancia(distanciaSeleccionada);

        // The index of the first checked button, or 0 when none is checked.
        int sexo = 0;
        for (int i = 0; i < sexoRadioGroup.getChildCount(); i++) {
            if(((RadioButton)sexoRadioGroup.getChildAt(i)).isChecked()) {
                sexo = i;
                break;
            }
        }

        event.setSexo(sexo);
        event.setEdadMinima(edadMin);
        event.setEdadMaxima(edadMax);

        // Index 0 on the seek bar means a Bluetooth search; any other index posts an ordinary
        // distance search.
        if(distanciaSeleccionada == 0) { // Búsqueda por Bluetooth
            buscarConBluetooth(event);
        } else {
            OttoBus.getInstance().post(event);
        }
    }

    private void buscarConBluetooth(SearchStartedEvent event) {
        event.setBluetooth(true);
        OttoBus.getInstance().post(event);
    }

}
