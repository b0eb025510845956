/*
 * Describes one server entry in the LBS login reply: an address as raw bytes, a group id and a
 * list of 16-bit ports. marshall and unmarshall share one order (address, group id, ports), and
 * size mirrors it. toString renders the ports as unsigned numbers for logs.
 */
package com.yy.sdk.proto.lbs;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class CImLinkdInfo implements Marshallable{
    public byte[] m_strIp;//服务器dns
    public int m_uGrpId;//电信连通组
    public Vector<Short> m_vecPort = new Vector<Short>();//服务器各个端口



    public int size(){
        int size = 0;
        size += IProtoHelper.calcMarshallSize(m_strIp);
        size += 4; //m_uGrpId
        size += IProtoHelper.calcMarshallSize(m_vecPort);
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out){
        IProtoHelper.marshall(out, m_strIp);
        out.putInt(m_uGrpId);
        IProtoHelper.marshall(out, m_vecPort, Short.class);
        return out;
    }

    /**
     * Only buffer underflow is converted to InvalidProtocolData. A protocol error raised while
     * reading the port list is rethrown unchanged.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try{
            m_strIp = IProtoHelper.unMarshallByteArray(in);
            m_uGrpId = in.getInt();
            IProtoHelper.unMarshall(in, m_vecPort, Short.class);
        }catch(BufferUnderflowException e){
            throw new InvalidProtocolData(e);
        }catch(InvalidProtocolData e){
            throw e;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("m_uGrpId:" + m_uGrpId + ", ");
        // new String decodes with the platform default charset and throws NullPointerException if
        // m_strIp was never set.
        sb.append("m_strIp:" + new String(m_strIp) + ", ");
        sb.append("m_vecPort:[");
        for(int i = 0 ; i < m_vecPort.size(); ++i) {
            final Short port = m_vecPort.get(i);
            // Ports arrive as signed shorts, so any port above 32767 is stored as a negative
            // value. Masking with 0xFFFF restores it: a stored -1 becomes 65535, and a stored
            // -25536 becomes 40000.
            final int intPort =  port & 0xFFFF;
            sb.append(intPort);
            if(i < m_vecPort.size() - 1) {
                sb.append(":");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
