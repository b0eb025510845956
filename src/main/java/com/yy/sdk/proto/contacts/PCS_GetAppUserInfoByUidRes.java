/*
 * Decode-only reply that maps uids to raw user-name bytes: three ints, then a map that
 * IProtoHelper reads into userNames. size and marshall throw UnsupportedOperationException.
 * AppUserQuerier matches its seqId to the pending query.
 */
package com.yy.sdk.proto.contacts;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * uid换取app username
 */
public class PCS_GetAppUserInfoByUidRes implements Marshallable {

    public static final int URI = 514589;

    public int uid;
    public int appId;
    public int seqId;
    /*@ non_null @*/public HashMap<Integer, byte[]> userNames;

    public PCS_GetAppUserInfoByUidRes() {
        // Created here so the map is non-null after construction, even when a reply lists no
        // names.
        userNames = new HashMap<Integer, byte[]>();
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {

            // The header ints are read in the same order the request writes them: uid, appId,
            // seqId.
            uid = in.getInt();
            appId = in.getInt();
            seqId = in.getInt();
            IProtoHelper
                    .<Integer, byte[]> unMarshall(in, userNames, Integer.class,
                            byte[].class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}
