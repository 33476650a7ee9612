/*
 * Checks that a caller's name is read through the phone-lookup content provider. It also checks
 * that the number is returned as "" when the provider is missing or has no match, and that the
 * cursor is closed either way.
 */
package com.yf.gattlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.yf.smart.weloopx.QueryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    /** The phone's contacts: one contact, looked up by number. */
    public static class Contacts extends QueryProvider {
        /**
         * Each query replaces this with its new cursor, so the test can check that the cursor was
         * closed.
         */
        static MatrixCursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            last = new MatrixCursor(new String[]{PhoneLookup.DISPLAY_NAME});
            // Only 5550100 gets a row; any other number gets an empty cursor with the same column.
            if ("5550100".equals(uri.getLastPathSegment())) {
                last.addRow(new Object[]{"Ann Lee"});
            }
            return last;
        }
    }

    @Test
    public void callerNameComesFromContactsOrIsEmpty() {
        // No contacts provider: no cursor at all.
        assertEquals("", ContactUtils.getContactName(RuntimeEnvironment.getApplication(), "5550100"));

        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        // The stored name "Ann Lee" comes back with its space removed.
        assertEquals("AnnLee", ContactUtils.getContactName(RuntimeEnvironment.getApplication(), "5550100"));
        assertTrue(Contacts.last.isClosed());
        // A cursor with no row gives "", and the cursor is still closed.
        assertEquals("", ContactUtils.getContactName(RuntimeEnvironment.getApplication(), "5550199"));
        assertTrue(Contacts.last.isClosed());
    }
}
