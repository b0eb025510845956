/*
 * Describes one server endpoint: an int address, lists of TCP and UDP ports, an ISP type and usage
 * counters. Setting a port list also resets a matching counter list, with one zero per port at the
 * same index. Equality and hashing use only the address and the two port lists, not the ISP type
 * or the counters. getLog and toString read both port lists, so both setters must be called before
 * either is used.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.media.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IPInfo implements Serializable {
    /**
     * The nonzero ISP codes are distinct powers of two (1, 2, 4, 8, 16), so they can be combined
     * as bit flags, and 0 has no bit set.
     */
    public static int ISP_AUTO_DETECT = 0;
    public static int ISP_CTL = 1;
    public static int ISP_CNC = 2;
    public static int ISP_CNII = 4;
    public static int ISP_EDU = 8;
    public static int ISP_WBN = 16;

    private int IP;
    private List<Integer> tcpPorts;
    private List<Integer> udpPorts;
    private int ispType;

    /**
     * Starts at zero in the constructor, and no method here changes it.
     */
    public int usedCount;
    private List<Integer> tcpPortsUsedCount = null;
    private List<Integer> udpPortsUsedCount = null;

    public IPInfo() {
        IP = 0;
        ispType = ISP_AUTO_DETECT;
        tcpPorts = null;
        udpPorts = null;
        usedCount = 0;
    }

    public void setIP(int ip) {
        this.IP = ip;
    }

    public void setTcpPorts(List<Integer> ports) {
        this.tcpPorts = ports;
        // Replaces any earlier counts, and a null list throws at ports.size().
        tcpPortsUsedCount = new ArrayList<>();
        for(int i = 0; i < ports.size(); i++) {
            tcpPortsUsedCount.add(0);
        }
    }

    public void setUdpPorts(List<Integer> ports) {
        this.udpPorts = ports;
        udpPortsUsedCount = new ArrayList<>();
        for(int i = 0; i < ports.size(); i++) {
            udpPortsUsedCount.add(0);
        }
    }

    public int getIP() {
        return this.IP;
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    public int getIspType() {
        return ispType;
    }

    public void setIspType(int i) {
        this.ispType = i;
    }

    /**
     * For TCP ports [80, 443] and UDP ports [53], this gives the address string, then "|Tcp Ports
     * 80 443 Udp Ports 53 ", with a trailing space.
     */
    public String getLog() {
        String line = "";
        line += Utils.getIpString(IP);
        line += "|";
        line += "Tcp Ports ";
        for (int i = 0; i < tcpPorts.size(); i++) {
            line += String.valueOf(tcpPorts.get(i));
            line += " ";
        }
        line += "Udp Ports ";
        for (int i = 0; i < udpPorts.size(); i++) {
            line += String.valueOf(udpPorts.get(i));
            line += " ";
        }
        return line;
    }

    /**
     * Mixes the same fields that equals compares, using multiplier 31, so equal objects hash
     * alike, and port order affects the result.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + IP;
        result = prime * result + ((tcpPorts == null) ? 0 : tcpPorts.hashCode());
        result = prime * result + ((udpPorts == null) ? 0 : udpPorts.hashCode());
        return result;
    }

    /**
     * Needs the exact same class, an equal address, and port lists that are either both null or
     * equal element by element in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IPInfo other = (IPInfo) obj;
        if (IP != other.IP)
            return false;
        if (tcpPorts == null) {
            if (other.tcpPorts != null)
                return false;
        } else if (!tcpPorts.equals(other.tcpPorts))
            return false;
        if (udpPorts == null) {
            if (other.udpPorts != null)
                return false;
        } else if (!udpPorts.equals(other.udpPorts))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[MS:").append(Utils.getIpString(IP));
        // List.toString gives a form such as "[80, 443]".
        sb.append(",tcp ports:").append(tcpPorts.toString());
        sb.append(",udp ports:").append(udpPorts.toString()).append("]");
        return sb.toString();
    }

}
