package com.daltaro.imaging;

import android.widget.EditText;

public class ValidationError {

    /** The view that the error message should display */
    public EditText view;

    /** The resource ID of the error message to display */
    public int messageResId;

    /**
     * viewToToast may be null; requestFocusOnField then does nothing.
     */
    public ValidationError(EditText viewToToast, int resourceId) {
        view = viewToToast;
        messageResId = resourceId;
    }

    /**
     * Gives focus to the EditText where the error originated.
     */
    public void requestFocusOnField() {
        if (view != null) {
            view.requestFocus();
        }
    }
}
