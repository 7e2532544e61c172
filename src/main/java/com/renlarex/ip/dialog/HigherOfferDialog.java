package com.renlarex.ip.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.renlarex.ip.R;

public class HigherOfferDialog {
    AlertDialog mDialog;
    protected HigherOfferDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mDialog = builder.create();

        // Puts the custom layout into the created dialog's window. Nothing here shows the dialog.
        mDialog.getWindow().setContentView(R.layout.higher_offer_dialog_view);
    }

}
