package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Makes the one-key filters by the labels the filter screen offers; each label is its own colour
 * transform, "original" none.
 */
public class FilterFactory {

    public static OneKeyFilter createOneKeyFilter(Context context, String label) {
        if ("original".equals(label)) {
            return new OneKeyFilter(null);
        } else if ("clvivid".equals(label)) { // 鲜活
            return new OneKeyFilter(combine(saturation(1.5f), contrast(1.1f)));
        } else if ("clzaoan".equals(label)) { // 回忆
            return new OneKeyFilter(combine(saturation(0.6f), tint(1.1f, 1.0f, 0.85f, 12)));
        } else if ("justsmooth".equals(label)) { // 美颜
            return new OneKeyFilter(tint(1.08f, 1.05f, 1.05f, 14));
        } else if ("clfood6".equals(label)) { // 美食
            return new OneKeyFilter(combine(saturation(1.3f), tint(1.1f, 1.02f, 0.9f, 0)));
        } else if ("clcaisefupian".equals(label)) { // 负片
            return new OneKeyFilter(tint(-1f, -1f, -1f, 255));
        } else if ("clm3".equals(label)) { // 哥特
            return new OneKeyFilter(combine(saturation(0.3f), tint(0.8f, 0.8f, 0.9f, 10)));
        } else if ("clrise".equals(label)) { // 流年
            return new OneKeyFilter(combine(sepia(), saturation(0.5f), contrast(1.05f)));
        } else if ("clheibai".equals(label)) { // 黑白
            return new OneKeyFilter(saturation(0f));
        } else if ("cldushi".equals(label)) { // 都市
            return new OneKeyFilter(combine(saturation(0.8f), tint(0.9f, 1.0f, 1.15f, 0), contrast(1.15f)));
        } else if ("clfuguscenery".equals(label)) { // 复古
            return new OneKeyFilter(combine(sepia(), contrast(0.9f)));
        } else if ("cllouguang".equals(label)) { // 暖阳
            return new OneKeyFilter(tint(1.15f, 1.05f, 0.85f, 10));
        } else if ("clyanli".equals(label)) { // 艳丽
            return new OneKeyFilter(combine(saturation(1.8f), contrast(1.05f)));
        } else if ("clwalden".equals(label)) { // 沉静
            return new OneKeyFilter(combine(saturation(0.7f), tint(0.95f, 1.02f, 1.05f, 15)));
        } else if ("cqingxin".equals(label)) { // 清新
            return new OneKeyFilter(combine(saturation(0.9f), tint(0.98f, 1.05f, 1.1f, 15)));
        } else if ("clfood2".equals(label)) { // 热情
            return new OneKeyFilter(combine(saturation(1.3f), tint(1.25f, 1.0f, 0.9f, 0)));
        }
        throw new IllegalArgumentException("no one-key filter labelled " + label);
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    /** Scales each channel, then adds offset to it. */
    private static ColorMatrix tint(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[] {
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0 });
    }

    /** Stretches the channels away from (c greater than 1) or towards mid grey. */
    private static ColorMatrix contrast(float c) {
        return tint(c, c, c, 128 * (1 - c));
    }

    private static ColorMatrix sepia() {
        return new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0 });
    }

    /** The matrices applied in order, first to last. */
    private static ColorMatrix combine(ColorMatrix... steps) {
        ColorMatrix m = new ColorMatrix();
        for (ColorMatrix step : steps) {
            m.postConcat(step);
        }
        return m;
    }
}
