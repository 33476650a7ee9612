/*
 * Looks up the display name stored in the device contacts for a phone number and returns it with
 * all whitespace removed.
 */
package com.yf.gattlib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.util.db.CursorProvider;
import com.yf.lib.util.db.CursorReader;
import com.yf.lib.util.db.DbHelper;

public class ContactUtils {

    private static final String TAG = Logger.buildTag(new String[]{"GattServer", "ContactUtils"});

    public static String getContactName(final Context context, final String phoneNumber) {
        String name = DbHelper.query("", new CursorProvider() {
            @Override
            public Cursor onGetCursor() {
                ContentResolver cr = context.getContentResolver();
                // Uri.encode escapes characters such as '+' in the number, so they reach the
                // PhoneLookup filter as part of one path segment.
                Uri queryUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                return cr.query(queryUri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            }
        }, new CursorReader<String>() {
            @Override
            public String onRead(@NonNull Cursor cursor, String name) {
                // Only the first matching row is read when several contacts share the number. With
                // no match, the reader returns the name it was given unchanged.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                return name;
            }
        });
        Logger.log(TAG, " name of (" + phoneNumber + ") is " + name);
        // The pattern \s* strips every whitespace character anywhere in the name; for example "A
        // B" becomes "AB".
        return name.replaceAll("\\s*", "");
    }
}
