/*
 * Rearranges a frame whose luma and interleaved chroma lie in 64x32-byte tiles into planar order
 * in dst: a w*h luma plane followed by two quarter-size chroma planes. qcomConvert walks the tiles
 * row by row, using getTilePosition to find where each tile sits in src, and copies two luma lines
 * and one chroma line per step, then leaves dst flipped with limit w*h*3/2.
 */
package com.lorlator.mobile.video.codec;

import java.nio.ByteBuffer;

public class QcomColorConverter {
    private final static int TILE_HEIGHT = 32;
    private final static int TILE_WIDTH = 64;
    /**
     * One tile is 2048 bytes, and the chroma tiles start on an 8192-byte boundary after the luma
     * tiles.
     */
    private final static int TILE_SIZE = TILE_HEIGHT * TILE_WIDTH;
    private final static int TILE_GROUP_SIZE = 4 * TILE_SIZE;
    
    public static void qcomConvert(ByteBuffer dst, ByteBuffer src, int w, int h) {
        int dstY = 0;
        int dstV = w * h;
        int dstUV = w * h * 5 / 4;
        int completed = w * h * 3 / 2;
        
        // For w 176 and h 144: tile_w 3, aligned to 4, tile_h_luma 5, tile_h_chroma 3, and
        // y_plane_size 4*5*2048 = 40960.
        int tile_w = (w - 1) / TILE_WIDTH + 1;
        int tile_w_align = (tile_w + 1) & ~1;
        int tile_h_luma = (h - 1) / TILE_HEIGHT + 1;
        int tile_h_chroma = (h / 2 - 1) / TILE_HEIGHT + 1;
        int y_plane_size = tile_w_align * tile_h_luma * TILE_SIZE;
        int y_plane_offset = 0;
        // Rounds the luma size up to a multiple of 8192; 40960 from the example is already one.
        int uv_plane_offset = (y_plane_size % TILE_GROUP_SIZE) == 0
                ? y_plane_size
                        : ((y_plane_size - 1) / TILE_GROUP_SIZE + 1) * TILE_GROUP_SIZE;

        for (int i = 0; i < tile_h_luma; i++) {
            // stride and h shrink by one tile per step, so the last column and row copy only what
            // is left: width 176 copies 64, 64 and then 48 bytes per line.
            int stride = w;
            for(int j = 0; j < tile_w; j++) {
                int src_y_adr = y_plane_offset + TILE_SIZE
                        * getTilePosition(j, i, tile_w_align, tile_h_luma);
                int src_uv_adr = uv_plane_offset + TILE_SIZE
                        * getTilePosition(j, i / 2, tile_w_align, tile_h_chroma);
                // A chroma tile covers two luma tile rows, so odd rows read its second half.
                if ((i & 1) != 0) {
                    src_uv_adr += TILE_SIZE / 2;
                }
                int len = stride;
                int z = h;
                if (len > TILE_WIDTH) {
                    len = TILE_WIDTH;
                }
                if (z > TILE_HEIGHT) {
                    z = TILE_HEIGHT;
                }
                int dst_y_adr = dstY + i * TILE_HEIGHT * w + j * TILE_WIDTH;
                // Luma row index times w/2 plus the column; adding w per chroma line and halving
                // in the puts below gives chroma_row*(w/2) + column/2 in a plane w/2 wide.
                int dst_uv_adr = dst_y_adr / w * w / 2 + dst_y_adr % w;
                for (int k = 0; k < z / 2; k++) {
                    dst.position(dst_y_adr);
                    src.position(src_y_adr);
                    
                    for (int z1 = 0; z1 < len; z1++) {
                        dst.put(src.get());
                    }
                    // Source lines are a full 64 bytes apart even when fewer bytes were copied.
                    src_y_adr += TILE_WIDTH;
                    dst_y_adr += w;
                    
                    dst.position(dst_y_adr);
                    src.position(src_y_adr);
                    
                    for (int z2 = 0 ; z2 < len; z2++) {
                        dst.put(src.get());
                    }
                    src_y_adr += TILE_WIDTH;
                    dst_y_adr += w;
                    
                    src.position(src_uv_adr);                    
                    for (int ofs = 0; ofs < len; ofs += 2) {
                        // Absolute puts leave dst's position alone; the first byte of each pair
                        // goes to the plane at w*h*5/4 and the second to the one at w*h.
                        dst.put(dstUV + (dst_uv_adr + ofs) / 2, src.get());
                        dst.put(dstV + (dst_uv_adr + ofs) / 2, src.get());
                    }                                             
                    
                    src_uv_adr += TILE_WIDTH;
                    dst_uv_adr += w;
                }
                stride -= TILE_WIDTH;
            } // for j
            h -= TILE_HEIGHT;
        } // for i
        
        // make dst ByteBuffer aligned with encoded size
        dst.position(completed);
        dst.flip();
    } // qcomConvert
    
    /* get the address in tiled area for the mb x y */
    private static int getTilePosition(int x, int y, int xStride, int yStride) {
        // Tiles of a row pair form a zigzag of 2x2 blocks: with xStride 4, (0,0)→0, (1,0)→1,
        // (0,1)→2, (1,1)→3, (2,1)→4, (3,1)→5, (2,0)→6, (3,0)→7; when yStride is odd, the lone last
        // row is stored straight, at x + y*xStride.
        int flim = x + (y & ~1) * xStride;
        if ((y & 1) != 0) {
            flim += (x & ~3) + 2;
        } else if ((yStride & 1) != 0 && y == yStride - 1) {
            // just leave as is.
        } else {
            flim += (x + 2) & ~3;
        }
        return flim;
    } // getTilePosition
}
