/*
 * Carries one server address record: an integer IP, an ISP type code, TCP and UDP port lists, and
 * a public usage counter. It is Serializable and compares and prints by value.
 */
package com.lorlator.mobile.videosdk;

import java.io.Serializable;
import java.util.List;

public class IPInfo implements Serializable {
  /**
   * The ISP codes after the zero auto-detect value are distinct powers of two, so each occupies
   * its own bit.
   */
  public static int ISP_AUTO_DETECT = 0;
  public static int ISP_CTL = 1;
  public static int ISP_CNC = 2;
  public static int ISP_CNII = 4;
  public static int ISP_EDU = 8;
  public static int ISP_WBN = 16;

  private int ispType = ISP_AUTO_DETECT;
  private int IP = 0;
  private List<Integer> tcpPorts;
  private List<Integer> udpPorts;
  public int usedCount = 0;

  public IPInfo() {
    IP = 0;
    tcpPorts = null;
    udpPorts = null;
    usedCount = 0;
  }

  public void setIP(int IP) {
    this.IP = IP;
  }

  public void setTcpPorts(List<Integer> tcpPorts) {
    this.tcpPorts = tcpPorts;
  }

  public void setUdpPorts(List<Integer> udpPorts) {
    this.udpPorts = udpPorts;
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

  public void setIspType(int ispType) {
    this.ispType = ispType;
  }

  @Override
  public boolean equals(Object aThat) {
    if ( this == aThat )
      return true;
    if ( !(aThat instanceof IPInfo) )
      return false;

    // usedCount is left out of the comparison; both port lists are dereferenced, so this object's
    // lists must be set, and List.equals makes the comparison order-sensitive.
    IPInfo aInfo = (IPInfo) aThat;

    // now a proper field-by-field evaluation can be made
    return  ((this.IP == aInfo.IP) && (this.ispType == aInfo.ispType)
        && this.tcpPorts.equals(aInfo.tcpPorts) && this.udpPorts
          .equals(aInfo.udpPorts));
  }

  @Override
  public String toString() {
    // Builds space-separated ispType, IP, TCP count and ports, then UDP count and ports with no
    // trailing space; for example ispType 1, IP 5, tcp [80], udp [53, 54] gives "1 5 1 80 2 53
    // 54".
    String ret = "";
    ret += (ispType + " ");
    ret += (IP + " ");
    ret += (tcpPorts.size() + " ");
    for (int index = 0; index < tcpPorts.size(); index++) {
      ret += (tcpPorts.get(index) + " ");
    }
    ret += (udpPorts.size() + " ");
    for (int index = 0; index < udpPorts.size(); index++) {
      if (index != udpPorts.size() - 1) {
        ret += (udpPorts.get(index) + " ");
      } else {
        ret += (udpPorts.get(index));
      }
    }
    return ret;
  }
}
