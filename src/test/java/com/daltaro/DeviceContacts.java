/*
 * Serves a fixed list of e-mail addresses as the contacts provider in Robolectric tests. have
 * stores the list and registers the provider under the contacts authority, so the app's contact
 * queries reach query here. Every query gets one row per stored address in a single address
 * column, and the other operations do nothing.
 */
package com.daltaro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The device's contacts for a test: e-mail rows under the contacts authority. */
public class DeviceContacts extends ContentProvider {
    /**
     * Static, so the list set by have is what the provider instance that Robolectric creates
     * reads; it starts empty.
     */
    static String[] emails = {};

    static void have(String... addresses) {
        emails = addresses;
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI, selection, arguments and order are ignored, so every query returns all stored
        // addresses in the order given.
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
        for (String email : emails) {
            cursor.addRow(new Object[] {email});
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
