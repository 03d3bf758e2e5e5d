/*
 * Overlay view that darkens everything outside a centred crop rectangle and draws L-shaped marks
 * at its corners. setRatioAndWidthPercentOfScreen works out the rectangle from the screen size, a
 * width fraction and a crop type, stores it in four fields and invalidates. onDraw paints from
 * those fields, and the getters expose the same rectangle so callers can crop a captured image to
 * it. Until that method runs, the rectangle is zero-sized at the top left, so the mask covers the
 * whole view.
 */
package cn.telroro.plugins.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.telroro.constant.CustomConstant;

/**
 * 预览上的裁剪框：框外是遮罩色，框的四个角画角标。
 * 框按裁剪类型取宽高比：人像3:4，身份证正反面竖放（横放的证件），其他横放的证件，居中于屏幕。
 */
public class RectView extends View {
    // 身份证 85.6mm x 54mm
    private static final float ID_CARD_LONG = 85.6f;
    private static final float ID_CARD_SHORT = 54f;

    private final Paint mMaskPaint = new Paint();
    private final Paint mCornerPaint = new Paint();
    private int mCropLeft;
    private int mCropTop;
    private int mCropWidth;
    private int mCropHeight;

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(CustomConstant.MASK_COLOR);
        mCornerPaint.setColor(CustomConstant.RECT_CORNER_COLOR);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(6);
    }

    public void setMaskColor(int color) {
        mMaskPaint.setColor(color);
        invalidate();
    }

    public void setCornerColor(int color) {
        mCornerPaint.setColor(color);
        invalidate();
    }

    /**
     * 框宽为屏幕宽的widthPercent，高按类型的宽高比；超出屏幕高时按高缩回
     */
    public void setRatioAndWidthPercentOfScreen(int screenWidth, int screenHeight, float widthPercent, String cropType) {
        float ratio; // 宽/高
        // People use 3:4. Both ID card types use short over long (about 0.631), so the frame is
        // taller than wide. Any other type, null included, uses the landscape 85.6/54 (about
        // 1.585).
        if (CustomConstant.CROP_PEOPLE.equals(cropType)) {
            ratio = 3f / 4f;
        } else if (CustomConstant.CROP_ID_FRONT.equals(cropType) || CustomConstant.CROP_ID_BACK.equals(cropType)) {
            ratio = ID_CARD_SHORT / ID_CARD_LONG;
        } else {
            ratio = ID_CARD_LONG / ID_CARD_SHORT;
        }
        float width = screenWidth * widthPercent;
        float height = width / ratio;
        // The height is capped at the same fraction of the screen height, and width is recomputed
        // from the ratio when the cap is hit. For 1080x1920 at 0.8 with an ID card: width 864,
        // height about 1369.6 (cap 1536 not reached), giving 864x1370 at left 108, top 275.
        if (height > screenHeight * widthPercent) {
            height = screenHeight * widthPercent;
            width = height * ratio;
        }
        mCropWidth = Math.round(width);
        mCropHeight = Math.round(height);
        // Integer division centres the frame, dropping half a pixel when the leftover space is
        // odd.
        mCropLeft = (screenWidth - mCropWidth) / 2;
        mCropTop = (screenHeight - mCropHeight) / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int right = mCropLeft + mCropWidth;
        int bottom = mCropTop + mCropHeight;
        // Four non-overlapping bands form the mask: full-width strips above and below the frame,
        // and side strips only as tall as the frame.
        canvas.drawRect(0, 0, getWidth(), mCropTop, mMaskPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(0, mCropTop, mCropLeft, bottom, mMaskPaint);
        canvas.drawRect(right, mCropTop, getWidth(), bottom, mMaskPaint);
        // Each corner arm is an eighth of the shorter frame side. The array holds eight segments
        // as x0, y0, x1, y1 groups, a horizontal and a vertical arm for each corner.
        int corner = Math.min(mCropWidth, mCropHeight) / 8;
        canvas.drawLines(new float[]{
                mCropLeft, mCropTop, mCropLeft + corner, mCropTop, mCropLeft, mCropTop, mCropLeft, mCropTop + corner,
                right, mCropTop, right - corner, mCropTop, right, mCropTop, right, mCropTop + corner,
                mCropLeft, bottom, mCropLeft + corner, bottom, mCropLeft, bottom, mCropLeft, bottom - corner,
                right, bottom, right - corner, bottom, right, bottom, right, bottom - corner}, mCornerPaint);
    }

    public int getCropLeft() {
        return mCropLeft;
    }

    public int getCropTop() {
        return mCropTop;
    }

    public int getCropWidth() {
        return mCropWidth;
    }

    public int getCropHeight() {
        return mCropHeight;
    }
}
