/*
 * Checks login and sign-up form fields and returns the first problem found. The result is a
 * ValidationError that holds the offending EditText and a string resource, or null when every
 * check passes. The combined validators run the email, password and confirmation checks in that
 * order and stop at the first failure, so only one error is reported at a time. The 8-character
 * minimum is applied only where a new password is set, not for email-and-password login.
 */
package com.daltaro.imaging;

import android.util.Patterns;
import android.widget.EditText;

import com.creator.machinima.R;
import com.evlalio.util.Utils;

public class FormValidator {
    public static ValidationError validateEmail(EditText email) {
        String userEnteredEmail = email.getText().toString();

        if (Utils.isEmpty(userEnteredEmail)) {
            return new ValidationError(email, R.string.email_empty);
        } else if (!isValidEmail(userEnteredEmail)) {
            return new ValidationError(email, R.string.invalid_email_address);
        }

        return null;
    }

    public static ValidationError validateEmailAndPassword(EditText email, EditText password) {
        ValidationError emailError = validateEmail(email);

        if (emailError != null) {
            return emailError;
        }

        // false skips the length rule, so a 3-character password passes here.
        return validatePassword(password, false);
    }

    public static ValidationError validateEmailPasswordConfirm(EditText email,
       EditText password, EditText passwordAgain) {
        String userEnteredPassword;
        ValidationError validationError;

        validationError = validateEmail(email);
        if (validationError == null) {
            validationError = validatePassword(password, true);
        }

        // Read even if an earlier check failed; it is used only when no error has been recorded
        // yet.
        userEnteredPassword = password.getText().toString();
        if (validationError == null) {
            validationError = validatePasswordMatch(passwordAgain, userEnteredPassword);
        }

        return validationError;
    }



    public static ValidationError validatePasswordMatch(EditText passwordAgain, String userEnteredPassword) {
        String userEnteredPasswordAgain;
        userEnteredPasswordAgain = passwordAgain.getText().toString();

        // An empty confirmation gets the same passwords_dont_match message as a differing one, not
        // an empty-field error.
        if (Utils.isEmpty(userEnteredPasswordAgain)) {
            return new ValidationError(passwordAgain, R.string.passwords_dont_match);
        } else if (!userEnteredPasswordAgain.equals(userEnteredPassword)){
            return new ValidationError(passwordAgain, R.string.passwords_dont_match);
        }
        return null;
    }

    public static ValidationError validatePassword(EditText password, boolean shouldValidatePasswordLength) {
        String userEnteredPassword = password.getText().toString();

        if (Utils.isEmpty(userEnteredPassword)) {
            return new ValidationError(password, R.string.password_empty);
        } else if (shouldValidatePasswordLength && !isValidPasswordLength(userEnteredPassword)) {
            return new ValidationError(password, R.string.enter_valid_password_length);
        }

        return null;
    }

    public static boolean isValidEmail(String email) {
        // String.matches requires the whole input to fit the platform email pattern, not just part
        // of it.
        return email.matches(Patterns.EMAIL_ADDRESS.pattern());
    }

    public static ValidationError validatePasswordAndConfirm(EditText password1, EditText password2) {
        String userEnteredPassword;
        // Length is enforced here, so password1 must have at least 8 characters before password2
        // is compared.
        ValidationError validationError = validatePassword(password1, true);

        userEnteredPassword = password1.getText().toString();
        if (validationError == null) {
            validationError = validatePasswordMatch(password2, userEnteredPassword);
        }

        return validationError;
    }

    public static boolean isValidPasswordLength(String password) {
        // Counts UTF-16 chars: "abcdefgh" (8) passes and "abcdefg" (7) fails.
        return password.length() >= 8;
    }

}
