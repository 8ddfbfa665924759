package com.hn.TigoSafety.butonpanico;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DialogFragmentHSActivity extends DialogFragment {

    private  ArrayList<List<String>> ListHSMessage;
    private JSONArray MessagesResult;
    private ProgressBar progressbar;
    private RecyclerView mRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    Context contexto;

    AplicationApp app;
    /**
     * An empty public constructor lets the framework recreate this fragment.
     */
    public DialogFragmentHSActivity(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = ((AplicationApp)getActivity().getApplication());
        // Throws if AplicationApp.mainActivity is unset, and the adapter shows whatever list it
        // returns.
        ListHSMessage = app.mainActivity.getListHSMessage();
        View rootView = inflater.inflate(R.layout.dialogfragment_hs, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);

        // A fixed size lets RecyclerView skip re-measuring itself when item contents change.
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        initViews();

        return rootView;
    }

    private void initViews(){

        // Called after the layout manager is set, so the adapter attaches to a configured view.
        RecyclerView.Adapter<DataAdapterHS.ViewHolder> adapter = new DataAdapterHS(ListHSMessage);
        mRecyclerView.setAdapter(adapter);
    }


}
