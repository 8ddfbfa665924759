package com.hn.TigoSafety.butonpanico;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each entry as a card, with element 0 as the heading and element 1 as the content.
 */
public class DataAdapterHS extends RecyclerView.Adapter<DataAdapterHS.ViewHolder> {

    private ArrayList<List<String>> messages;


    /**
     * Keeps the caller's list; later changes show only after the adapter is notified.
     */
    public DataAdapterHS(ArrayList<List<String>>  messages) {
        this.messages = messages;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_hs, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView MEncabezado;
        private TextView MContenido;

        public ViewHolder(View view) {
            super(view);

            MEncabezado = (TextView)view.findViewById(R.id.MEncabezado);
            MContenido = (TextView)view.findViewById(R.id.MContenido);


        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Each inner list needs at least two strings, or get(1) throws while binding.
        List<String> message = messages.get(i);
        System.out.println(message.get(0));
        System.out.println(message.get(1));
        viewHolder.MEncabezado.setText(message.get(0));
        viewHolder.MContenido.setText(message.get(1));

    }

    @Override
    public int getItemCount() {
        // The list must be non-null before the RecyclerView asks for a count.
        return messages.size();
    }
}
