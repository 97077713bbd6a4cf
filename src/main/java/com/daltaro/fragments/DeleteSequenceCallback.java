/*
 * Carries out the deletion confirmed in the alert. The positive button sends a delete request for
 * the sheet's sequence, or shows the login dialog when no one is logged in. The same object
 * receives the request result. On success it shows a toast, tells the model the sequence id is
 * gone and finishes the host activity; on failure it only shows a toast and leaves the sheet open.
 */
package com.daltaro.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;

class DeleteSequenceCallback implements DialogInterface.OnClickListener, ApiCallback<Object> {
    final ContentActionSheet sheet;

    DeleteSequenceCallback(ContentActionSheet sheet) {
        this.sheet = sheet;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!Model.getInstance().isLoggedIn()) {
            VictoriousHelper.showLoginDialog(sheet.activity.getFragmentManager(), R.string.msg_register_default);
        } else {
            Requests.deleteSequence(this, sheet.sequence.getId());
        }
    }

    public void onFailure(ServiceException e) {
        Toast.makeText(sheet.activity, Resource.getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Object obj) {
        Toast.makeText(sheet.activity, Resource.getString(R.string.delete_successful), Toast.LENGTH_LONG).show();
        Model.getInstance().sequenceDeletedNotification(sheet.sequence.getId());
        sheet.activity.finish();
    }

}
