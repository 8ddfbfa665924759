/*
 * Shows HSE safety tips grouped by category: a Spinner lists the names from the categories array,
 * and picking one loads that category's string-array of tips into the RecyclerView of cards.
 * onCreate must set up the RecyclerView and the shared tip list before deploySpinnerCategories,
 * because the selection listener writes to both. Each selection clears the list, refills it, and
 * installs a new AdapterHSE over it.
 */
package com.hn.TigoSafety.butonpanico.HSEFiles;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.hn.TigoSafety.butonpanico.MenuController;
import com.hn.TigoSafety.butonpanico.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSE extends MenuController {
    Context contexto;
    /**
     * Shared by every selection: each pick clears and refills this same list, so tips from an
     * earlier category do not remain.
     */
    private ArrayList<List<String>> ListHSEMensaje;
    //RecyclerView
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hse);
        this.initView();

        contexto = this;

        //RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        ListHSEMensaje = new ArrayList<List<String>>();

        deploySpinnerCategories();
    }

    // Maps each category name to its string-array resource of tips
    public Map<String, Integer> dictionaryDataMap(){
        // A new map is built on each call, so each spinner selection rebuilds these three entries.
        Map<String, Integer> mapDatosHSE = new HashMap<String, Integer>();
        mapDatosHSE.put("SEGURIDAD ELECTRICA",R.array.SEGURIDADELECTRICA);
        mapDatosHSE.put("TRABAJO EN ALTURAS",R.array.TRABAJOENALTURAS);
        mapDatosHSE.put("VIAJE SEGURO",R.array.SAFETRAVEL);
        return mapDatosHSE;
    }

    private void deploySpinnerCategories() {
        Spinner spinnerCategories = (Spinner) findViewById(R.id.spinner_hse);
        String[] categories = getResources().getStringArray(R.array.categories);

        AdapterSpinnerHSE customAdapter = new AdapterSpinnerHSE(getApplicationContext(), categories);
        spinnerCategories.setAdapter(customAdapter);

        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Spinner Select", "Seleccionando Spinner Item: " + position);
                Log.e("Spinner Select", "Item:" + parent.getAdapter().getItem(position));
                try {
                    ListHSEMensaje.clear();
                    String nameItemSelected = parent.getAdapter().getItem(position).toString();
                    // The spinner name must match a map key exactly; an unmapped name makes get
                    // return null, and unboxing it to an int throws NullPointerException, which
                    // sends control to the catch block.
                    String[] itemsMensaje = getResources().getStringArray(dictionaryDataMap().get(nameItemSelected));
                    for ( String tip : itemsMensaje){
                        // Index 0 is left empty because AdapterHSE only displays index 1; for
                        // example, a category with 4 tips yields 4 lists of the form ["", tip].
                        ListHSEMensaje.add(Arrays.asList("",tip));
                    }
                    RecyclerView.Adapter adapter = new AdapterHSE(ListHSEMensaje);
                    recyclerView.setAdapter(adapter);
                }catch (Exception e){
                    Log.e("Spinner Select", "Reventando........");
                    ListHSEMensaje.clear();
                    ListHSEMensaje.add(Arrays.asList("",""));
                    RecyclerView.Adapter adapter = new AdapterHSE(ListHSEMensaje);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
