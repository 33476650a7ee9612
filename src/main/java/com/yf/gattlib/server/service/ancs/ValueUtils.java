/*
 * Packs one notification into eight bytes: event id, event flags, category id, category count,
 * then four bytes of notification UID.
 */
package com.yf.gattlib.server.service.ancs;

import com.yf.lib.log.Logger;

public class ValueUtils {

    public static byte[] buildNotificationValue(byte eventId , byte eventFlags , byte cateGoryID, byte categoryCount, byte[] notificationUID) {
        byte[] value = new byte[8];
        value[0] = eventId;
        value[1] = eventFlags;
        value[2] = cateGoryID;
        value[3] = categoryCount;
        // Copies exactly the first four bytes of notificationUID into bytes 4 to 7. Extra bytes
        // are ignored, and a shorter array makes System.arraycopy throw
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(notificationUID, 0, value, 4, 4);

        // The formatted bytes in this log line are the whole packed value, not only the UID.
        Logger.info("ValueUtils", "开始组装ancs消息，" +
                        "eventId消息类型(添加、修改、移除) =   " + eventId + ", " +
                        "eventFlags 优先级 = " + eventFlags + ", " +
                        "cateGoryID 通知的种类= " + cateGoryID + ", " +
                        "categoryCount 通知数量 = " + categoryCount + ", " +
                        "NotificationUID(消息唯一标识)后4位 = " + Logger.formatBytes(value));

        return value;
    }
}
