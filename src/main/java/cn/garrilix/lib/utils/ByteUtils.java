/*
 * Converts a signed byte to its unsigned value, so -1 becomes 255.
 */
package cn.garrilix.lib.utils;

public class ByteUtils {
    public static int byteToInt(byte b) {
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return i;
    }
}
