package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PYYUserInfo implements Marshallable {
	
	public int mSrcId; //uid
	public int mIP; //提供viper ip给pip/proxy
	/*yymedia的ip，调用IpInfo.getIpString(mIP)转成字符串
	
	//网络序
	＊struct	sockaddr_in	little_endian
    ＊{
	＊    short		sin_family; //AF_INET
	＊    unsigned short	sin_port;//port/252
	＊    in_addr		sin_addr;                                                      
	＊    char		sin_zero[8];                           
	＊}; 
	＊struct in_addr little_endian  
	＊{
	＊             union {
    ＊                ＊struct {unsigned char  s_b1,s_b2,s_b3,s_b4;}  S_un_b;
	＊                ＊struct {unsigned short s_w1,s_w2;}  S_un_w;
	＊                ＊unsigned long S_addr;
	＊         } ;
	＊}
	*/
	public byte mClientType;
	
	/**
	 * Two ints and one byte, 9 bytes in all.
	 */
	static final int SIZE = 4 + 4 + 1; 

	@Override
	public String toString() {
		String out = "";
        out += "mSrcId:" + mSrcId;
        // Formatted through IpInfo.getIpString, per the field note above.
        out += " mIP:" + IpInfo.getIpString(mIP);
        out += " mClientType:" + mClientType;        
		return out;
	}
	
	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer bb) {
		bb.putInt(mSrcId);
		// The IP int is written as stored, with no reordering.
		bb.putInt(mIP);
		bb.put(mClientType);
		return bb;
	}
	
	@Override
	public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
		try {
			mSrcId = bb.getInt();
			mIP = bb.getInt();
			mClientType = bb.get();
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		}
	}
}
