package cn.garrilix.lib.widget.paster;

import android.graphics.PointF;

/**
 * Where a paster sits on its picture: position as a 0..1 fraction of the free space beside it,
 * scale as a 0..1 share of the picture, direction in steps of 90 degrees (0..3).
 */
public class PasterParams {
    public PointF position;
    public float scale;
    public int direction;

    public PasterParams() {
        this(new PointF(0, 0), 1f, 0);
    }

    public PasterParams(PointF position, float scale, int direction) {
        this.position = position;
        this.scale = scale;
        this.direction = direction;
    }
}
