/*
 * Pairs a billing response code with a readable message. Only RESULT_OK counts as success, and
 * every other code, including BillingHelper's negative ones, is a failure.
 */
package com.daltaro.thirdparty.billing;

/**
 * The outcome of a billing operation: the billing service's response code (0 is success) or one
 * of BillingHelper's own negative codes, with a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // The code is appended to the message, so toString always shows it: response 3 with
        // "Billing unavailable" reads "Billing unavailable (response: 3)".
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
