/*
 * Maps the integer auth codes used on the wire to enum constants and back. intValue gives the code
 * for marshalling, and fromInt looks a code up in a SparseArray that the static block fills once.
 */
package com.yy.sdk.proto.lbs;

import android.util.SparseArray;

public enum LoginLbsAuthType {

    UNKNOWN(-1),
    YYUID_MAPPING(0),
    OAUTH(1),
    PASSWD(2),
    COOKIE(3),  //验证只限于uid
    NAME_MAPPING(4), //uid映射为yy load输出的 名字
    PIN_CODE(5),
    PINCODE_RESET(7),
    ;

    private final int value;
    LoginLbsAuthType (int value) { this.value = value; }

    public int intValue() { return value; }
    private static final SparseArray<LoginLbsAuthType> intToTypeMap = new SparseArray<LoginLbsAuthType>();

    static {
        for ( LoginLbsAuthType c : values() ){
            intToTypeMap.put( c.value, c );
        }
    }

    /**
     * Code 6 has no constant, so fromInt(6) throws IllegalArgumentException, as does any other
     * unlisted value. The value -1 maps to UNKNOWN rather than failing.
     */
    public static LoginLbsAuthType fromInt (int i) {
        LoginLbsAuthType c = intToTypeMap.get(i);
        if ( c == null ){
            throw new IllegalArgumentException( "unknown LoginResCode with value " + i );
        }
        return c;
    }

};
