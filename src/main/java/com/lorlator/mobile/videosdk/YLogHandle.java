/*
 * Callback that receives log text as one string per write call.
 */
package com.lorlator.mobile.videosdk;

public interface YLogHandle {
  void write(String data);
}
