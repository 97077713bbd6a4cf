/*
 * Checks three rules the app's start and session depend on. The password kept in shared
 * preferences is AES-encrypted under the key from resources and reads back through
 * UserPreferences. A signed-in request reaches the backend with the user's id and a signature the
 * backend accepts. A login error reply reaches model listeners as a ServiceException carrying its
 * ErrorCode. The first test needs no server, while the other two start it through AppRun and poll
 * the main looper with AppRun.waitFor until the asynchronous login settles.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.creator.machinima.R;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.evlalio.android.Kit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.Store;

/** The rules the start and the session rest on: the stored password, the signed header, the error codes. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Test
    public void thePasswordIsStoredAesEncryptedWithTheAppKeyAndReadBack() throws Exception {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        prefs.setPassword("alice123");
        String stored = Kit.getPreferences().getString("password", null);
        // The raw preference value must not contain the plain password, so a plain-text write
        // fails here rather than at decryption.
        assertFalse(stored.contains("alice123"));
        // Decrypting independently, with the Base64-decoded key resource and AES in ECB mode with
        // PKCS5 padding, proves the stored string is the Base64 of exactly that ciphertext and not
        // some other encoding.
        byte[] key = Base64.decode(RuntimeEnvironment.getApplication().getString(R.string.decrypt_key), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertEquals("alice123", new String(cipher.doFinal(Base64.decode(stored, Base64.DEFAULT)), "UTF-8"));
        assertEquals("alice123", prefs.getPassword());
        // A null password must read back as null rather than as a decryption of a stale value.
        prefs.setPassword(null);
        assertNull(prefs.getPassword());
    }

    @Test
    public void signedInRequestsPassTheBackendsSignatureCheck() {
        AppRun.backend();
        Model.getInstance().login("alice@appserver.example", "alice123");
        // Login completes asynchronously, and waitFor keeps draining the main looper until
        // isLoggedIn turns true.
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        // Signing in loads the device's preferences as the signed-in user.
        Store store = AppRun.backend().store();
        // The request log is scanned under the store's lock because other threads may append to
        // it, and waitFor retries until the preferences request has been logged.
        Store.LoggedRequest signed = AppRun.waitFor(() -> {
            synchronized (store) {
                return store.getRequests().stream().filter(r -> r.getPath().equals("/api/device/preferences"))
                        .findFirst().orElse(null);
            }
        });
        assertEquals(Model.getInstance().getUser().getId(), signed.getUserId());
        // signatureValid is the backend's own verdict on the request, so this ties the app's
        // signing to the server's check.
        assertTrue(signed.signatureValid);
    }

    @Test
    public void envelopeErrorsBecomeTheirErrorCodeAndMessage() {
        AppRun.backend();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Model.getInstance().addListener(new Model.ModelListener() {
            @Override
            public void onModelChanged(Model model, Model.Event event, Object subject) {
            }

            @Override
            public void onModelFailure(Model model, Model.Event event, Throwable t) {
                failure.set(t);
            }
        }, Model.Event.LOGIN);
        Model.getInstance().login("alice@appserver.example", "wrong");
        // The listener is registered for the LOGIN event only; waitFor returns once it has
        // recorded a failure, and the cast fails the test if that failure is not a
        // ServiceException.
        ServiceException error = (ServiceException) AppRun.waitFor(failure::get);
        assertEquals(ErrorCode.INVALID_CREDENTIALS, error.getError());
        assertEquals("Invalid email or password", error.getError().getMessage());
        // An unknown numeric code such as 4321 maps to ErrorCode.DEFAULT instead of giving null or
        // throwing.
        assertEquals(ErrorCode.DEFAULT, ErrorCode.fromCode(4321));
    }
}
