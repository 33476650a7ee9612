package com.yf.lib.w4.sport;

import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits the sport records read from the watch into W4 blocks.
 * <p>
 * Record format (big-endian). The watch sends its records back to back, one W4 block each:
 * <pre>
 *  0  'W' '4'
 *  2  u16 length of the whole block
 *  4  u8  mode (0x0A swim, 0x0C strength, others)    5  u8 sub mode (swim: 1 = open water)
 *  6  u32 start   10 u32 end (s, UTC)   14 u32 sport duration without pauses (s)
 * 18  u32 distance (m)   22 u32 calorie   26 u16 group count   28 u16 lap count
 * 30  lap count x (u16 lap duration (s), u16 strokes)
 * </pre>
 * {@link W4SportDataPackage#pack} builds a block, {@link W4SportDataPackage#unpack} reads one.
 * A stream that breaks off ends the list; the blocks before it are kept.
 */
public class W4Parser {

    public static List<byte[]> parseSportDataBlocksFromDevice(byte[] data, String deviceAddress) {
        List<byte[]> blocks = new ArrayList<>();
        int offset = 0;
        // Each step needs a whole header and the 'W4' mark at the offset; anything else ends the
        // scan.
        while (offset + W4SportDataPackage.HEAD_LENGTH <= data.length && data[offset] == 'W' && data[offset + 1] == '4') {
            int length = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
            // A length shorter than the header could not be a block; one past the end is a cut-off
            // block; both stop the scan.
            if (length < W4SportDataPackage.HEAD_LENGTH || offset + length > data.length) {
                break;
            }
            blocks.add(Arrays.copyOfRange(data, offset, offset + length));
            offset += length;
        }
        // Bytes after the last whole block are logged and dropped.
        if (offset != data.length) {
            Logger.warn("W4Parser", "bad sport data from " + deviceAddress + " at " + offset + " of " + data.length);
        }
        return blocks;
    }
}
