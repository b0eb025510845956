/*
 * Flips and rotates YV12 frames, laid out as a full-size Y plane followed by quarter-size V and
 * then U planes. Each public method calls a JNI native routine while USE_NATIVE_CODE is true,
 * otherwise a Java loop, and returns the output array. Buffers must hold width*height*3/2 bytes,
 * and the rotations write into a separate dst laid out with swapped dimensions.
 */
package com.lorlator.mobile.videosdk;

public class VideoTransform {
  /**
   * Compile-time constant; while it is true, the Java fallbacks below are never reached.
   */
  public final static boolean USE_NATIVE_CODE = true;

  public static byte[] rotate90DegreeYv12(byte[] dst, byte[] src, int srcWidth, int srcHeight) {
    if (USE_NATIVE_CODE) {
      nativeRotate90DegreeYv12(dst, src, srcWidth, srcHeight);
    } else {
      _rotate90DegreeYv12(dst, src, srcWidth, srcHeight);
    }
    return dst;
  }

  public static byte[] rotate270DegreeYv12(byte[] dst, byte[] src, int srcWidth, int srcHeight) {
    if (USE_NATIVE_CODE) {
      nativeRotate270DegreeYv12(dst, src, srcWidth, srcHeight);
    } else {
      _rotate270DegreeYv12(dst, src, srcWidth, srcHeight);
    }
    return dst;
  }

  public static byte[] upsideDownYv12(byte[] dst, byte[] src, int width, int height) {
    if (USE_NATIVE_CODE) {
      nativeUpsideDownYv12(dst, src, width, height);
    } else {
      _upsideDownYv12(dst, src, width, height);
    }
    return dst;
  }

  /**
   * In-place variant: the same array is passed to the native routine as both dst and src.
   */
  public static byte[] upsideDownYv12(byte[] inOut, int width, int height) {
    if (USE_NATIVE_CODE) {
      nativeUpsideDownYv12(inOut, inOut, width, height);
    } else {
      _upsideDownYv12(inOut, width, height);
    }
    return inOut;
  }

  public static byte[] convertMirroredImageYv12(byte[] inOut, int width, int height) {
    if (USE_NATIVE_CODE) {
      nativeConvertMirroredImageYv12(inOut, width, height);
    } else {
      _convertMirroredImage(inOut, width, height);
    }
    return inOut;
  }

  /******* private methods/native interface follows. **************/

  private static byte[] _upsideDownYv12(byte[] dst, byte[] src, int width, int height) {
    // When one array fills both roles, the swap-based path is taken, because writing dst before
    // reading src would overwrite bytes not yet read.
    if (dst == src)
      return _upsideDownYv12(dst, width, height);

    // 0-6 : Y
    // 7-9 : V
    // 10-12 : U
    int vStartPos = height * width + 0;
    // V starts right after Y at width*height, and U starts a quarter plane later; for 4x2, V is at
    // 8 and U at 10.
    int uStartPos = height * width * 5 / 4 + 0;

    for (int i = 0; i < height; ++i) {
      int startPos = i * width;
      int endPos = startPos + width - 1;

      // y
      while (endPos > startPos) {
        // Bytes are copied from both ends inward, reversing each row left to right; for width 4,
        // row 0's bytes 0..3 come out as 3,2,1,0.
        dst[endPos] = src[startPos];
        dst[startPos] = src[endPos];
        endPos--;
        startPos++;
      }

      // uv
      if (i % 2 == 0) {
        int vPos = 0, uPos = 0;
        // Each chroma row covers two luma rows, so chroma row i/2 is reversed on even i only,
        // across width/2 bytes.
        vPos = vStartPos + i / 2 * width / 2;
        uPos = uStartPos + i / 2 * width / 2;

        int vStartPos2 = vPos;
        int vEndPos2 = vStartPos2 + width / 2 - 1;
        // v
        while (vEndPos2 > vStartPos2) {
          dst[vStartPos2] = src[vEndPos2];
          dst[vEndPos2] = src[vStartPos2];
          vStartPos2++;
          vEndPos2--;
        }

        int uStartPos2 = uPos;
        int uEndPos2 = uStartPos2 + width / 2 - 1;
        // u
        while (uEndPos2 > uStartPos2) {
          dst[uStartPos2] = src[uEndPos2];
          dst[uEndPos2] = src[uStartPos2];
          uStartPos2++;
          uEndPos2--;
        }
      }
    }
    return dst;
  }

  /**
   * Same traversal as the two-array version, but it exchanges bytes through a temporary so a
   * single buffer can be used.
   */
  private static byte[] _upsideDownYv12(byte[] inOut, int width, int height) {
    // 0-6 : Y
    // 7-9 : V
    // 10-12 : U
    int vStartPos = height * width + 0;
    int uStartPos = height * width * 5 / 4 + 0;

    for (int i = 0; i < height; ++i) {
      int startPos = i * width;
      int endPos = startPos + width - 1;
      // y
      while (endPos > startPos) {
        byte temp = inOut[endPos];
        inOut[endPos] = inOut[startPos];
        inOut[startPos] = temp;

        endPos--;
        startPos++;
      }
      // uv
      if (i % 2 == 0) {
        int vPos = 0, uPos = 0;
        vPos = vStartPos + i / 2 * width / 2;
        uPos = uStartPos + i / 2 * width / 2;
        int vStartPos2 = vPos;
        int vEndPos2 = vStartPos2 + width / 2 - 1;
        // v
        while (vEndPos2 > vStartPos2) {
          byte temp = inOut[vEndPos2];
          inOut[vEndPos2] = inOut[vStartPos2];
          inOut[vStartPos2] = temp;
          vStartPos2++;
          vEndPos2--;
        }

        int uStartPos2 = uPos;
        int uEndPos2 = uStartPos2 + width / 2 - 1;
        // u
        while (uEndPos2 > uStartPos2) {
          byte temp = inOut[uEndPos2];
          inOut[uEndPos2] = inOut[uStartPos2];
          inOut[uStartPos2] = temp;
          uStartPos2++;
          uEndPos2--;
        }
      }

    }
    return inOut;
  }

  //
  // height/width are the uncalibrated values.
  //
  private static byte[] _rotate270DegreeYv12(byte[] dst, byte[] src, int width, int height) {
    int vStartPos = height * width + 0;
    int uStartPos = height * width * 5 / 4 + 0;
    int dstY, dstV, dstU;
    for (int col = 0; col < width; ++col) {
      for (int row = 0; row < height; ++row) {
        // Y
        dstY = col * height + row;
        // The output is height pixels wide, and source column width-1-col becomes output row col,
        // a counterclockwise turn; for 4x2, dst[0] takes src[3], the top-right pixel.
        dst[dstY] = src[row * width + (width - 1 - col)];

        // Chroma is written once per 2x2 block, using the even col and row to index the half-size
        // planes with the same mapping.
        if (col % 2 == 0 && row % 2 == 0) {
          dstV = vStartPos + col / 2 * height / 2 + row / 2;
          dst[dstV] = src[vStartPos + (row / 2 * width / 2 + width / 2 - 1 - col / 2)];

          dstU = uStartPos + col / 2 * height / 2 + row / 2;
          dst[dstU] = src[uStartPos + (row / 2 * width / 2 + width / 2 - 1 - col / 2)];
        }
      }
    }
    return dst;
  }

  private static byte[] _rotate90DegreeYv12(byte[] dst, byte[] src, int width, int height) {
    int vStartPos = height * width + 0;
    int uStartPos = height * width * 5 / 4 + 0;
    int dstY, dstV, dstU;
    for (int col = 0; col < width; ++col) {
      for (int row = 0; row < height; ++row) {
        // Y
        dstY = col * height + row;
        // Output row col takes source column col read from bottom to top, a clockwise turn; for
        // 4x2, dst[0] takes src[4], the bottom-left pixel.
        dst[dstY] = src[(height - 1 - row) * width + col];

        if (col % 2 == 0 && row % 2 == 0) {
          dstV = vStartPos + col / 2 * height / 2 + row / 2;
          dst[dstV] = src[vStartPos + ((height / 2 - 1 - row / 2) * width / 2 + col / 2)];

          dstU = uStartPos + col / 2 * height / 2 + row / 2;
          dst[dstU] = src[uStartPos + ((height / 2 - 1 - row / 2) * width / 2 + col / 2)];
        }
      }
    }
    return dst;
  }

  private static byte[] _convertMirroredImage(byte[] inOut, int width, int height) {
    // 0-6 : Y
    // 7-9 : V
    // 10-12 : U
    int uStartPos = height * width + 0;
    // The first offset here is where the V plane starts and the second where U starts; both planes
    // get identical swaps, so the order does not affect the result.
    int vStartPos = height * width * 5 / 4 + 0;
    int startDrow = 0;
    int endDrow = height - 1;

    // Swaps whole rows from the top and bottom inward, flipping the frame vertically; the middle
    // row of an odd height stays in place.
    while (startDrow < endDrow) {
      for (int col = 0; col < width; ++col) {
        // Y
        int endPos = endDrow * width + col;
        int startPos = startDrow * width + col;
        byte temp = inOut[endPos];
        inOut[endPos] = inOut[startPos];
        inOut[startPos] = temp;
      }

      // Chroma rows are swapped only when the top luma row is even; for height 4, the pair 0/3
      // swaps chroma rows 0 and 1, and the pair 1/2 swaps none.
      if (startDrow % 2 == 0) {
        // UV
        for (int col = 0; col < width; col += 2) {
          // U
          int uEndPos = endDrow / 2 * (width / 2) + uStartPos + col / 2;
          int uStartPos2 = startDrow / 2 * (width / 2) + uStartPos + col / 2;
          byte temp = inOut[uEndPos];
          inOut[uEndPos] = inOut[uStartPos2];
          inOut[uStartPos2] = temp;
          // V
          int vEndPos = endDrow / 2 * (width / 2) + vStartPos + col / 2;
          int vStartPos2 = startDrow / 2 * (width / 2) + vStartPos + col / 2;
          temp = inOut[vEndPos];
          inOut[vEndPos] = inOut[vStartPos2];
          inOut[vStartPos2] = temp;
        }
      }
      startDrow++;
      endDrow--;
    }
    return inOut;
  }

  /**
   * The native bodies are supplied through JNI and take the same argument order as the Java
   * fallbacks.
   */
  private static native void nativeRotate90DegreeYv12(byte[] dst, byte[] src, int srcWidth, int srcHeight);

  private static native void nativeRotate270DegreeYv12(byte[] dst, byte[] src, int srcWidth, int srcHeight);

  private static native void nativeUpsideDownYv12(byte[] dst, byte[] src, int width, int height);

  private static native void nativeConvertMirroredImageYv12(byte[] inOut, int width, int height);
}
