/*
 * Feeds HSE tips into a RecyclerView, one card per tip. onCreateViewHolder inflates a card and
 * caches its text view in a ViewHolder, onBindViewHolder writes the tip at that position into it,
 * and getItemCount follows the size of the list kept from the constructor.
 */
package com.hn.TigoSafety.butonpanico.HSEFiles;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hn.TigoSafety.butonpanico.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterHSE extends RecyclerView.Adapter<AdapterHSE.ViewHolder> {


    private ArrayList<List<String>> tips;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView MContenido;



        public ViewHolder(View v) {
            super(v);
            MContenido=(TextView) v.findViewById(R.id.MContenido);

        }
    }

    public AdapterHSE(ArrayList<List<String>> tips) {
        this.tips = tips;
    }

    @Override
    public AdapterHSE.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_hse, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each inner list needs at least two entries: index 1 is shown on the card and index 0 is
        // only printed, so a shorter list throws IndexOutOfBoundsException here.
        List<String> tip = tips.get(position);
        System.out.println(tip.get(0));
        System.out.println(tip.get(1));
        holder.MContenido.setText(tip.get(1));
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

}
