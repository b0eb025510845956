/*
 * Holds one IPv4 address as an int together with vectors of TCP and UDP ports. It is marshalled as
 * the int address followed by the two port vectors, written through IProtoHelper. size() reports
 * the byte count needed for marshall, and unmarshall reads the fields back in the same order.
 * toString builds a readable address-and-ports string for logging.
 */
package com.yy.sdk.proto;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class IpInfo
        implements Marshallable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mIP = 0;
    private Vector<Short> mTcpPorts;
    private Vector<Short> mUdpPorts;

    public IpInfo() {
        this.mIP = 0;
        this.mTcpPorts = new Vector();
        this.mUdpPorts = new Vector();
    }

    public void setIP(int iP) {
        this.mIP = iP;
    }

    /**
     * Stores the caller's vector reference without copying it, so later changes to that vector
     * show up here.
     */
    public void setTcpPorts(Vector<Short> tcpPorts) {
        this.mTcpPorts = tcpPorts;
    }

    public void setUdpPorts(Vector<Short> udpPorts) {
        this.mUdpPorts = udpPorts;
    }

    public int getIP() {
        return this.mIP;
    }

    public Vector<Short> getTcpPorts() {
        return this.mTcpPorts;
    }

    public Vector<Short> getUdpPorts() {
        return this.mUdpPorts;
    }

    public static String getIpString(int ip) {
        String ipString = "";

        ipString = ipString + (ip & 0xFF) + ".";
        ipString = ipString + (ip >>> 8 & 0xFF) + ".";
        ipString = ipString + (ip >>> 16 & 0xFF) + ".";
        ipString = ipString + (ip >>> 24 & 0xFF);
        return ipString;
    }

    public String toString() {
        String result = "";

        result = result + getIpString(this.mIP);
        result = result + "|";

        result = result + "Tcp Ports ";
        Iterator i$ = this.mTcpPorts.iterator();
        while (i$.hasNext()) {
            // Ports are signed shorts, so a port above 32767 is printed as a negative number.
            Short mTcpPort = (Short) i$.next();
            result = result + mTcpPort;
            result = result + " ";
        }

        result = result + "Udp Ports ";
        i$ = this.mUdpPorts.iterator();
        while (i$.hasNext()) {
            Short mUdpPort = (Short) i$.next();
            result = result + mUdpPort;
            result = result + " ";
        }

        return result;
    }

    /**
     * 4 bytes for the int address plus the helper-computed sizes of both vectors. This must match
     * what marshall writes so callers can size the buffer.
     */
    public int size() {
        int size = 4;

        size += IProtoHelper.calcMarshallSize(this.mTcpPorts);
        size += IProtoHelper.calcMarshallSize(this.mUdpPorts);
        return size;
    }

    /**
     * The write order (address, TCP ports, UDP ports) must match the read order in unmarshall.
     */
    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(this.mIP);

        bb = IProtoHelper.marshall(bb, this.mTcpPorts, Short.class);
        bb = IProtoHelper.marshall(bb, this.mUdpPorts, Short.class);

        return bb;
    }

    /**
     * A read past the end of the buffer becomes InvalidProtocolData. An InvalidProtocolData raised
     * while reading the ports is passed on unchanged.
     */
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mIP = bb.getInt();
            IProtoHelper.unMarshall(bb, this.mTcpPorts, Short.class);
            IProtoHelper.unMarshall(bb, this.mUdpPorts, Short.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e) {
            throw e;
        }
    }
}
