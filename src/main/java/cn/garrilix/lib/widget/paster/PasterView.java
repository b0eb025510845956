package cn.garrilix.lib.widget.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PasterView extends ImageView {
    private static final String TAG = "PasterView";

    private Bitmap mBitmap;

    // The last touch point
    private PointF mLastTouch = new PointF(0, 0);

    // The default paster relative position
    private PointF mDefaultPosition = new PointF(0, 0);

    // The default scale for paster
    private float mDefaultScale;

    // The transient move distance temp variable
    private PointF mRectifiedMove = new PointF(0, 0);

    // The rectified paster edge position
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    private RectF mRectifiedRect = new RectF();

    // A temp matrix for transient operations
    private Matrix mTempMatrix = new Matrix();

    // paster's current direction, 0~3, 90 degrees each step
    private int mDirection = 0;

    // rectify image border with the specific aspect ratio
    private float mAspectRatio = -1;


    public PasterView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public PasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (tapOnImage(event.getX(), event.getY())) {
                mLastTouch.set(event.getX(), event.getY());
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            mRectifiedMove.set(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
            rectifyMove();
            mTempMatrix.set(getImageMatrix());
            mTempMatrix.postTranslate(mRectifiedMove.x, mRectifiedMove.y);
            mLastTouch.set(event.getX(), event.getY());
            setImageMatrix(mTempMatrix);
            return true;
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getWidth() != 0) {
            updateScaleAndPosition();
        }
    }

    /**
     * Ensure the image's outer rectangle is still in the view
     */
    private void rectifyMove() {
        mTempMatrix.set(getImageMatrix());
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mTempMatrix.postTranslate(mRectifiedMove.x, mRectifiedMove.y);
        mRectifiedRect.set(0, 0, width, height);
        mTempMatrix.mapRect(mRectifiedRect);

        if (mRectifiedRect.left < mLeft) {
            mRectifiedMove.x = mRectifiedMove.x
                    - (mRectifiedRect.left - mLeft);
        }

        if (mRectifiedRect.right > mRight) {
            mRectifiedMove.x = mRectifiedMove.x
                    - (mRectifiedRect.right - mRight);
        }

        if (mRectifiedRect.top < mTop) {
            mRectifiedMove.y = mRectifiedMove.y
                    - (mRectifiedRect.top - mTop);
        }

        if (mRectifiedRect.bottom > mBottom) {
            mRectifiedMove.y = mRectifiedMove.y
                    - (mRectifiedRect.bottom - mBottom);
        }
    }

    /**
     * Make the paster rebound to inside the image view.
     */
    private void rebound() {
        mRectifiedMove.set(0, 0);
        rectifyMove();
        mTempMatrix.set(getImageMatrix());
        mTempMatrix.postTranslate(mRectifiedMove.x, mRectifiedMove.y);
        setImageMatrix(mTempMatrix);
    }

    /**
     * Judge the touch point place on image or not.
     */
    private boolean tapOnImage(float x, float y) {
        mTempMatrix.set(getImageMatrix());
        mTempMatrix.invert(mTempMatrix);

        float[] tempPoint = new float[]{x, y};
        mTempMatrix.mapPoints(tempPoint);
        return tempPoint[0] > 0 && tempPoint[0] < mBitmap.getWidth() && tempPoint[1] > 0
                && tempPoint[1] < mBitmap.getHeight();
    }

    /**
     * Rectify the paster edge rect with image aspect ratio.
     */
    private void updateScaleAndPosition() {
        int width = getWidth();
        int height = getHeight();

        if (mAspectRatio > 0) {
            if ((float) width / height > mAspectRatio) {
                // the view height is the short side
                mTop = 0;
                mBottom = height;
                mLeft = (int) (width - height * mAspectRatio) / 2;
                mRight = width - mLeft;
            } else {
                // the view width is the short side
                mLeft = 0;
                mRight = width;
                mTop = (int) (height - width / mAspectRatio) / 2;
                mBottom = height - mTop;
            }
        } else {
            mLeft = 0;
            mTop = 0;
            mBottom = height;
            mRight = width;
        }

        int pasterWidth = mBitmap.getWidth();
        int pasterHeight = mBitmap.getHeight();
        Matrix matrix = PasterUtils.getMatrixFromParams(
                new PasterParams(mDefaultPosition, mDefaultScale, mDirection),
                pasterWidth, pasterHeight,
                mRight - mLeft, mBottom - mTop);
        matrix.postTranslate(mLeft, mTop);
        setImageMatrix(matrix);
    }

    /**
     * To set the scale of image on the paster view, between 0 to 1.
     */
    public void setScale(float scale) {
        if (scale > 1 || scale < 0) {
            throw new RuntimeException("setScale: the value of scale should be between 0 to 1");
        }
        mDefaultScale = scale;

        if (getWidth() != 0) {
            updateScaleAndPosition();
        }
    }

    /**
     * To set the position of image on the paster view, between 0 to 1.
     */
    public void setPosition(float x, float y) {
        if (x < 0 || x > 1 || y < 0 || y > 1) {
            throw new RuntimeException("setPosition: should be between 0 to 1");
        }
        mDefaultPosition.set(x, y);

        if (getWidth() != 0) {
            updateScaleAndPosition();
        }
    }

    /**
     * To set the direction of paster on the paster view, between 0 to 3.
     */
    public void setDirection(int direction) {
        if (direction < 0 || direction > 3) {
            throw new RuntimeException("setDirection: should be among 0 to 3");
        }
        int rotate = ((direction - mDirection + 4) % 4) * 90;
        mDirection = direction;

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mTempMatrix.set(getImageMatrix());
        mTempMatrix.preRotate(rotate, width / 2, height / 2);
        setImageMatrix(mTempMatrix);
        rebound();
    }

    /**
     * Set the aspect ratio on paster's edge border, which need to rectify to.
     */
    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;

        if (getWidth() != 0) {
            updateScaleAndPosition();
        }
    }

    /**
     * After the edit of paster, get the PasterParams .
     */
    public PasterParams getPasterParams() {
        mTempMatrix.set(getImageMatrix());
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mRectifiedRect.set(0, 0, width, height);
        mTempMatrix.mapRect(mRectifiedRect);
        float xRange = mRight - mLeft - (mRectifiedRect.right - mRectifiedRect.left);
        float yRange = mBottom - mTop - (mRectifiedRect.bottom - mRectifiedRect.top);
        PasterParams result = new PasterParams();
        result.scale = mDefaultScale;
        result.direction = mDirection;
        result.position = new PointF((mRectifiedRect.left - mLeft) / xRange, (mRectifiedRect.top - mTop) / yRange);
        return result;
    }

    public void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
