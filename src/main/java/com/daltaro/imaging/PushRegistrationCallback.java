package com.daltaro.imaging;

import com.daltaro.AppToolkit;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

import java.util.List;

/**
 * PushRegistrationCallback handles callbacks from the push registration call to the API
 */
class PushRegistrationCallback implements ApiCallback<List<String>> {

    private final String registrationId;

    /**
     * Keeps the ID so it can be persisted on success.
     */
    public PushRegistrationCallback(String registrationId) {
        this.registrationId = registrationId;
    }

    public void onRegistered(List<String> response) {
        // Persisting marks registration complete; startGcmRegistration then skips until the next
        // upgrade.
        AppToolkit.getInstance().getPreferences().setGcmRegistration(registrationId);

        DebugLog.info(NotificationHelper.logTag, "GCM registration ID successfully generated and registered");
    }

    @Override
    public void onFailure(ServiceException exception) {
        DebugLog.error(NotificationHelper.logTag, "Failure registering for push notifications", exception);
    }

    /**
     * Success method for interface. Just calls onRegistered.
     *
     * @param response List of strings from the registration call.
     */
    @Override
    public void onSuccess(List<String> response) {
        onRegistered(response);
    }

}
