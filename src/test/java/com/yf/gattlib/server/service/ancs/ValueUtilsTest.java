/*
 * Checks the eight-byte notification record built from header bytes and a uid.
 */
package com.yf.gattlib.server.service.ancs;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueUtilsTest {

    @Test
    public void notificationRecordPacksHeaderAndFirstFourUidBytes() {
        byte[] value = ValueUtils.buildNotificationValue((byte) 0, (byte) 0x18, (byte) 4, (byte) 2,
                new byte[]{1, 2, 3, 4, 5, 6});

        // The four header bytes come first, then only the first four of the six uid bytes.
        assertArrayEquals(new byte[]{0, 0x18, 4, 2, 1, 2, 3, 4}, value);
    }
}
