/*
 * Renders a RoundImageView holding solid red into a 48x48 bitmap under Robolectric's native
 * graphics mode, so that draw writes real pixels that getPixel can read. It then checks that the
 * centre pixel is red and that a corner pixel stays transparent.
 */
package jp.or.dalnedor.mnote.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

    @Test
    public void imageIsDrawnClippedToTheMask() {
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        // Without layout the view has empty bounds and draw would paint nothing.
        view.layout(0, 0, 48, 48);

        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(24, 24));
        // (1,1) lies about 32.5 px from the centre (24,24), outside a 24 px radius, so the mask
        // must leave it clear.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
    }
}
