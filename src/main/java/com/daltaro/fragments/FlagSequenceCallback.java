/*
 * Flags the sheet's sequence from its flag row. A tap sends the flag request, or shows the login
 * dialog when logged out, which leaves the sheet open. The same object handles the result: either
 * outcome shows a toast and then calls dismissSheet, which also refreshes the sheet's listener.
 */
package com.daltaro.fragments;

import android.view.View;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;

class FlagSequenceCallback implements View.OnClickListener, ApiCallback<Object> {
    final ContentActionSheet sheet;

    FlagSequenceCallback(ContentActionSheet sheet) {
        this.sheet = sheet;
    }

    public void onClick(View view) {
        if (!Model.getInstance().isLoggedIn()) {
            VictoriousHelper.showLoginDialog(sheet.activity.getFragmentManager(), R.string.msg_register_default);
        } else {
            Requests.flagSequence(this, sheet.sequence.getId());
        }
    }

    public void onFailure(ServiceException e) {
        Toast.makeText(sheet.activity, Resource.getString(R.string.flag_failed), Toast.LENGTH_LONG).show();
        sheet.dismissSheet();
    }

    @Override
    public void onSuccess(Object obj) {
        Toast.makeText(sheet.activity, Resource.getString(R.string.flag_successful), Toast.LENGTH_LONG).show();
        sheet.dismissSheet();
    }
}
