/*
 * Uses the older dialog flow to sign Erin up by email and then fill her profile with a location
 * taken from the device. The stored user must end up with her name, that location and her
 * password. The location comes from Robolectric's LocationManager shadow, and the address comes
 * from the DeviceGeocoder shadow, whose static list is set before the location button is tapped.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.daltaro.model.Model;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.Template;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyRegisterTest.DeviceGeocoder.class)
public class LegacyRegisterTest {
    /** The device's geocoder: answers every location with the addresses the test gives. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Empty until the test sets it, so any lookup made before then finds no address.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    @Test
    public void signUpWithEmailThenCreateProfileWithTheDevicesLocation() throws Exception {
        Template.modernLogin = false;
        loginFromHome();
        assertTrue(AppRun.visibleText(dialog()).startsWith("Sign up to read your messages"));
        tap(dialog(), "Sign up with email");
        field(dialog(), "Email Address").setText("erin@appserver.example");
        field(dialog(), "Password").setText("erin1234");
        field(dialog(), "Confirm Password").setText("erin1234");
        tap(dialog(), "Sign Up");
        assertTrue(AppRun.visibleText(dialog()).startsWith("Create Profile"));
        field(dialog(), "Name").setText("Erin");
        // The location comes from the device: network provider, then the geocoder.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.15);
        here.setLongitude(-8.61);
        // The network provider is enabled before the location is simulated, so the location is
        // reported for an enabled provider.
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        Address address = new Address(Locale.US);
        address.setLocality("Porto");
        address.setAdminArea("Norte");
        // With locality "Porto" and admin area "Norte", the stored location is expected to read
        // "Porto, Norte", the two parts joined by a comma and a space.
        DeviceGeocoder.addresses = Collections.singletonList(address);
        ((ViewGroup) field(dialog(), "Location").getParent()).getChildAt(1).performClick();
        // The Location field stays empty until the device location and the geocoder answer have
        // filled it.
        AppRun.waitFor(() -> field(dialog(), "Location").length() > 0);
        dialog().findViewById(9001).performClick();
        tap(dialog(), "Done");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        // Every dialog must be closed before the store is read for the new user.
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        synchronized (store()) {
            Store.User erin = store().userByEmail("erin@appserver.example");
            assertEquals("Erin", erin.name);
            assertEquals("Porto, Norte", erin.location);
            assertEquals("erin1234", erin.password);
        }
    }
}
