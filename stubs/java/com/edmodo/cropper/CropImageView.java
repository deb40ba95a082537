/*
 * Stand-in (stubs/): a small cropper with the members the app calls. It shows the bitmap with a
 * crop window of the set aspect ratio over it, the largest that fits, centred, and
 * getCroppedImage returns those pixels of the bitmap.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Paint mBorderPaint = new Paint();
    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mMinLengthPX;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** A ratio with a side of 0 or less means the whole image. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    /** The shortest side the crop window may have, in bitmap pixels, where the image allows. */
    public void setmMinLengthPX(int minLengthPX) {
        mMinLengthPX = minLengthPX;
        invalidate();
    }

    /** The crop window in bitmap pixels. */
    private Rect getCropRect() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (mAspectRatioX > 0 && mAspectRatioY > 0) {
            if ((long) width * mAspectRatioY > (long) height * mAspectRatioX) {
                width = Math.max(1, (int) ((long) height * mAspectRatioX / mAspectRatioY));
            } else {
                height = Math.max(1, (int) ((long) width * mAspectRatioY / mAspectRatioX));
            }
        }
        // The window is the largest of the ratio, so it is never shorter than mMinLengthPX where
        // the image allows that length.
        int left = (mBitmap.getWidth() - width) / 2;
        int top = (mBitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The crop window here stays fixed and centred and cannot be dragged or resized, whereas in
     * the library's cropper the user moves and resizes it by touch and getCroppedImage returns the
     * area they chose.
     */
    public Bitmap getCroppedImage() {
        Rect crop = getCropRect();
        return Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF window = new RectF(getCropRect());
        getImageMatrix().mapRect(window);
        window.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(window, mBorderPaint);
    }
}
