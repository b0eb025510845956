package com.lorlator.mobile.videosdk;

import android.hardware.Camera;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraUtils {
  /**
   * Maps a device model name to preview sizes reported by its camera that should not be offered.
   */
  private static Map<String, List<Size>> malformedPreviewSizes = new HashMap<String, List<Size>>();
  static {
    List<Size> mi3Mfmts = new ArrayList<Size>();
    mi3Mfmts.add(new Size(480, 480));
    malformedPreviewSizes.put("MI 3", mi3Mfmts);
    List<Size> nexus4Mfmts = new ArrayList<Size>();
    nexus4Mfmts.add(new Size(480, 320));
    malformedPreviewSizes.put("Nexus 4", nexus4Mfmts);
  }

  /*
   * 'cameraSizes' holds all supported preview sizes as reported by camera-service,
   * 'removedSizes' holds the preview sizes known to be mal-formed.
   * this method deletes from 'cameraSizes' those sizes also listed in 'removedSizes'.
   */
  private static <TYPE> void removeAll(List<TYPE> cameraSizes, List<Size> removedSizes) {
    for (int i = 0; i < removedSizes.size(); ++i) {
      // Walks backwards so removing index j does not shift the entries still to be checked.
      for (int j = cameraSizes.size() - 1; j >= 0; --j) {
        // Size.equals is called on the removed entry, so it matches a Camera.Size by width and
        // height.
        if (removedSizes.get(i).equals(cameraSizes.get(j)))
          cameraSizes.remove(j);
      }
    }
  }

  /* if possible, ensure the returned sizes do not include
   * mal-formed ones. specifically 'malformedPreviewSizes'.
   */
  public static List<Camera.Size> filterPreviewSizes(int cameraIndex, List<Camera.Size> supportedSizes) {
    // Works on a copy, so the caller's list is left untouched.
    List<Camera.Size> ret = new ArrayList<Camera.Size>(supportedSizes);
    for (Map.Entry<String, List<Size>> me : malformedPreviewSizes.entrySet()) {
      // The key must start with the device's model string; for example a model of "MI" would match
      // the "MI 3" entry.
      if (me.getKey().startsWith(Build.MODEL)) {
        removeAll(ret, me.getValue());
        break;
      }
    }
    return ret;
  }

  private static class Size {
    int width;
    int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override
    public boolean equals(Object o) {
      boolean ret = false;

      if (o == null)
        return false;
      // Equality with Camera.Size compares dimensions only; any other object, including another
      // Size, falls back to identity.
      if (o instanceof android.hardware.Camera.Size) {
        android.hardware.Camera.Size another = (android.hardware.Camera.Size) o;
        ret = width == another.width && height == another.height;
      } else {
        ret = super.equals(o);
      }

      return ret;
    }
  }

}
