package jp.or.dalnedor.mnote.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.or.dalnedor.mnote.R;

/**
 * Draws the image clipped to the shape of R.drawable.mask.
 */
public class RoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    // Xfer paint used to do the clipping
    Paint xferPaint;

    // layer paint used to do the layering
    Paint layerPaint;

    // Drawable used as a mask
    Drawable maskDrawable;

    // bounds in an Integer and Float form
    Rect bounds;
    RectF boundsF;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // create the xfer paint
        xferPaint = new Paint();
        // SRC_ATOP keeps image pixels only where the mask has already drawn, using the mask's
        // alpha.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // create the layer paint
        layerPaint = new Paint();

        // load the drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maskDrawable = getResources().getDrawable(R.drawable.mask, null);
        } else {
            maskDrawable = getResources().getDrawable(R.drawable.mask);
        }
    }

    /**
     * Depends on onSizeChanged having set bounds. The mask goes into the first layer, and the
     * image into a second layer that is composited with SRC_ATOP. restoreToCount(count) pops both
     * layers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // first save canvas with the layer to apply xfer paint with
        int count = canvas.saveLayer(boundsF, layerPaint, Canvas.ALL_SAVE_FLAG);

        // draw the mask content
        maskDrawable.setBounds(bounds);
        maskDrawable.draw(canvas);

        // set the xfer and draw
        canvas.saveLayer(boundsF, xferPaint, Canvas.ALL_SAVE_FLAG);

        // draw image content
        super.onDraw(canvas);

        // restore to the saved canvas
        canvas.restoreToCount(count);
    }

    /**
     * Bounds cover the whole view from the origin; padding is not subtracted.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // save bounds as a Rect and a RectF
        bounds = new Rect(0, 0, w, h);
        boundsF = new RectF(bounds);
    }
}
