package com.renlarex.ip.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.renlarex.ip.R;

public class HigherOfferDialog {
    AlertDialog mDialog;
    protected HigherOfferDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mDialog = builder.create();

        // Gives the created dialog the custom layout as its view, which the alert keeps when it is
        // shown. Nothing here shows the dialog.
        mDialog.setView(View.inflate(context, R.layout.higher_offer_dialog_view, null));
    }

}
