/*
 * Builds and decodes the packed client version word, and maps a network type code into the
 * client's own network enum. composeClientVer sets bit 9 as a tag, the client type in the low
 * bits, the network type in bits 12 to 15 and the protocol version from bit 16; getNetType and
 * getProtoVer read those fields back.
 */
package com.yy.sdk.util;

public class ClientVerUtil {

    public static final int PROTO_1BYTE_COMPACTHEADER = 1;
    public static final int PROTO_AUDIO_P2P = 2;
    public static final int PROTO_AUDIO_RS = 3;
    public static final int PROTO_VIDEO_P2P_MODIFY = 4;
    public static final int CLIENT_PROTOCOL_VER = PROTO_VIDEO_P2P_MODIFY;

    public static final int ENUM_CLIENT_PC = 0;
    public static final int ENUM_CLIENT_MOBILE = 1;
    public static final int ENUM_CLIENT_WEBYY = 2;

    public static final int ENUM_MOBILE_UNKNOW = 0;
    public static final int ENUM_MOBILE_IPHONE = 1;
    public static final int ENUM_MOBILE_ANDORID = 2;
    public static final int ENUM_MOBILE_S60 = 3;
    public static final int ENUM_MOBILE_WINPHONE = 4;

    public static final int ENUM_MOBILE_NET_UNKNOW = 0;
    public static final int ENUM_MOBILE_NET_WIFI = 1;
    public static final int ENUM_MOBILE_NET_3G = 2;
    public static final int ENUM_MOBILE_NET_2G = 3;

    /**
     * Input 1 becomes wifi, input 2 becomes 3 (2G) and input 3 becomes 2 (3G), so the two
     * numberings differ; any other input stays unknown.
     */
    public static int utilNetTypeToClientNetType(int utilNetType) {
        int netType = ClientVerUtil.ENUM_MOBILE_NET_UNKNOW;
        if (utilNetType == 2) {
            netType = ClientVerUtil.ENUM_MOBILE_NET_2G;
        } else if (utilNetType == 3) {
            netType = ClientVerUtil.ENUM_MOBILE_NET_3G;
        } else if (utilNetType == 1) {
            netType = ClientVerUtil.ENUM_MOBILE_NET_WIFI;
        }
        return netType;
    }

    public static int composeClientVer(int netType) {
        // client type
        int clientType = ENUM_CLIENT_MOBILE;
        int clientTag = 1;
        int uversion = clientTag << 9;
        uversion |= clientType;
        // net type
        int clientNetType = (netType << 12) & (0xf << 12);
        uversion |= clientNetType;
        // protocol version
        uversion |= PROTO_VIDEO_P2P_MODIFY << 16;
        Log.i("yymobile", "[yymobile-sdk]login client ver:" + uversion);
        return uversion;
    }

    public static int getNetType(int uVersion) {
        return (uVersion >> 12) & 0xf;
    }

    public static int getProtoVer(int uVersion) {
        return (uVersion >> 16) & 0xffff;
    }

}
