/*
 * Packs and unpacks 64-bit chat ids: a one-to-one id keeps the peer uid in the low 32 bits with a
 * zero high half, while a group id puts a timestamp high and a sid low.
 */
package com.yy.sdk.util;

public class ChatUtils {
    public static boolean isGroupChat(long chatid) {
        long high = chatid & 0xffffffff00000000L;
        long low = chatid & 0x00000000ffffffffL;
        return high != 0 && low != 0;
    }

    public static long genChatIdByUid(int withUid) {
        return withUid & 0xffffffffL;
    }

    public static long genChatIdBySidTimestamp(int sid, int ts) {
        // Masking stops a negative int from sign-extending into the other half; ts 1 and sid 2
        // give 0x0000000100000002.
        return (((long) ts) & 0xffffffffL) << 32 | (((long) sid) & 0xffffffffL);
    }

    public static int getUidFromChatId(long chatid) {
        return (int) chatid;
    }

    public static int getSidFromChatId(long chatid) {
        return (int) (chatid & 0xffffffffL);
    }

    public static int getTimeStampFromChatId(long groupid) {
        return (int) (groupid >> 32);
    }
}
