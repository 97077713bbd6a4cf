/*
 * Asks the user to confirm before deleting the sheet's sequence. A tap shows a light alert: its
 * Cancel button only closes it, and its Delete button hands off to a DeleteSequenceCallback for
 * the same sheet.
 */
package com.daltaro.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.creator.machinima.R;
import com.evlalio.android.Resource;

import java.util.Locale;

class DeleteClickListener implements View.OnClickListener {
    final ContentActionSheet sheet;

    DeleteClickListener(ContentActionSheet sheet) {
        this.sheet = sheet;
    }

    public void onClick(View view) {
        new AlertDialog.Builder(sheet.activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.delete)
                .setNegativeButton(Resource.getString(R.string.cancel).toUpperCase(Locale.getDefault()), null)
                .setPositiveButton(Resource.getString(R.string.delete).toUpperCase(Locale.getDefault()), new DeleteSequenceCallback(sheet))
                .show();
    }
}
