/*
 * Drives MatrixImageView with hand-built touch events and reads back its image matrix. One finger
 * drags the image, two fingers scale it about their midpoint, and turning them rotates it. Two
 * fingers less than ten pixels apart do not start a pinch, but the move still drags.
 */
package com.fenvabex.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixImageViewTest {
    private MatrixImageView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MatrixImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The view is measured and laid out at 300x300 so that it has a size before any touch.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }

    // xy holds each pointer's x and y, pointer 0 first.
    private void touch(int action, int pointerIndex, float... xy) {
        // Pointer ids equal their indices, so pointer 0 is always the first pair in xy.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Puts the pointer index into the index bits of the action, as Android does for
        // POINTER_DOWN.
        int fullAction = action | (pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(MotionEvent.obtain(0, 0, fullAction, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float[] matrix() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragMovesPinchScalesAboutTheMidpointAndTurningRotates() {
        touch(MotionEvent.ACTION_DOWN, 0, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 0, 30, 50);
        touch(MotionEvent.ACTION_UP, 0, 30, 50);
        // The drag from (10, 10) to (30, 50) moves the image by (20, 40).
        assertEquals(20, matrix()[Matrix.MTRANS_X], 0.01);
        assertEquals(40, matrix()[Matrix.MTRANS_Y], 0.01);

        touch(MotionEvent.ACTION_DOWN, 0, 200, 100);
        // The second finger lands 100 pixels from the first, and their midpoint is (150, 100).
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 200, 100, 100, 100);
        // Twice as far apart, tilted by about 1 degree: scaled by 2 about (150, 100), not rotated.
        touch(MotionEvent.ACTION_MOVE, 0, 250, 102, 50, 98);
        float[] scaled = matrix();
        assertEquals(2, scaled[Matrix.MSCALE_X], 0.01);
        assertEquals(0, scaled[Matrix.MSKEW_X], 0.05);
        // Scaling by 2 about (150, 100) maps the translation x to 2 * 20 + (1 - 2) * 150 = -110,
        // and y to 2 * 40 - 100 = -20.
        assertEquals(2 * 20 - 150, scaled[Matrix.MTRANS_X], 0.5);
        assertEquals(2 * 40 - 100, scaled[Matrix.MTRANS_Y], 0.5);

        // The fingers now lie on a 45-degree line, so the rotation shows as a non-zero skew.
        touch(MotionEvent.ACTION_MOVE, 0, 200, 200, 100, 100);
        assertNotEquals(0, matrix()[Matrix.MSKEW_X], 0.1);
    }

    @Test
    public void fingersUnderTenPixelsApartDoNotPinch() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 100, 105, 100);
        // Fingers 5 pixels apart start no pinch, so the move only drags pointer 0 from x 100 to
        // 120.
        touch(MotionEvent.ACTION_MOVE, 0, 120, 100, 200, 100);
        assertEquals(1, matrix()[Matrix.MSCALE_X], 0.01);
        assertEquals(20, matrix()[Matrix.MTRANS_X], 0.01);
    }
}
