package com.hn.TigoSafety.butonpanico;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogCargando {

    ProgressDialog alert;

    public DialogCargando (Context context){

        alert = new ProgressDialog(context);
        alert.setMessage("Cargando....");
        // It cannot be cancelled by the user, so only dismiss() closes it.
        alert.setCancelable(false);
        alert.setIndeterminate(true);
        alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }


    public void show(){
        alert.show();

    }

    public void dismiss(){

        // Calling this while the dialog is hidden does nothing.
        if (alert.isShowing())
            alert.cancel();
    }

    public boolean isVisible(){
        return alert.isShowing();
    }

}
