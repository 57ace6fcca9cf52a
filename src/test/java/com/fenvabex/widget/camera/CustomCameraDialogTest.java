/*
 * Checks the camera dialog in three modes. In camera mode, the first click on done takes a picture
 * and shows it, and the second saves screenshot2cpp.jpg in the files directory, reports its path
 * and closes the dialog. With a background file, the camera surface is hidden and a single click
 * saves. A mask string given to setParams sets the pop image, the background and a frame strip.
 * Pictures come from the test assets, copied into the files directory.
 */
package com.fenvabex.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wj.utils.base.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCameraDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects each file name passed to onSuccess, in order, so a test can check how often and
     * with what path a save was reported.
     */
    private final List<String> saved = new ArrayList<String>();

    /**
     * Any onFailed call fails the test at once by throwing. The looper is run after show so that
     * work the dialog posts has been done before the test looks at its views.
     */
    private CustomCameraDialog show(CustomCameraDialog dialog) {
        dialog.setCameraCallBack(new CustomCameraDialog.CameraCallBack() {
            @Override
            public void onFailed(Exception ex) {
                throw new AssertionError(ex);
            }

            @Override
            public void onSuccess(String filename) {
                saved.add(filename);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Copies an asset to the files directory under its base name and returns the absolute path.
     * Files.copy throws if the file already exists, so each asset can be copied only once per
     * test.
     */
    private String picture(String asset) throws Exception {
        File file = new File(activity.getFilesDir(), new File(asset).getName());
        try (InputStream in = activity.getAssets().open(asset)) {
            Files.copy(in, file.toPath());
        }
        return file.getAbsolutePath();
    }

    /**
     * Throws ClassCastException if the view is not an ImageView or its drawable is not a
     * BitmapDrawable.
     */
    private static BitmapDrawable drawable(CustomCameraDialog dialog, int id) {
        return (BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable();
    }

    @Test
    public void cameraPictureIsTakenShownAndSavedForTheGame() {
        CustomCameraDialog dialog = show(new CustomCameraDialog(activity));
        CameraSufaceView surface = dialog.findViewById(R.id.suface_camera);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // Every registered callback is driven, so each listener on the holder sees the surface
        // created and sized.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.OPAQUE, 320, 470);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Camera camera = ReflectionHelpers.getField(surface, "mCamera");
        // With no camera chosen, the dialog opens camera id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        // The first click takes the picture; the tag set on done marks that the next click saves.
        dialog.findViewById(R.id.bt_done).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.im_showPicture).getVisibility());
        // The 320x240 picture, turned upright on the portrait screen.
        assertEquals(240, drawable(dialog, R.id.im_showPicture).getBitmap().getWidth());
        assertEquals(320, drawable(dialog, R.id.im_showPicture).getBitmap().getHeight());
        assertEquals("finish", dialog.findViewById(R.id.bt_done).getTag());

        dialog.findViewById(R.id.bt_done).performClick();
        // The file must exist and be non-empty, and its absolute path must be the only name
        // reported.
        File screenshot = new File(activity.getFilesDir(), "screenshot2cpp.jpg");
        assertTrue(screenshot.length() > 0);
        assertEquals(List.of(screenshot.getAbsolutePath()), saved);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundFileOpensInPictureModeWithoutTheCamera() throws Exception {
        CustomCameraDialog dialog = new CustomCameraDialog(activity);
        // The background file is set before show.
        dialog.setBackgroundFileName(picture("frame/frames/frame1.png"));
        show(dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.suface_camera).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.im_showPicture).getVisibility());
        // The shown image is the copied asset, 320 pixels wide.
        assertEquals(320, drawable(dialog, R.id.im_showPicture).getIntrinsicWidth());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.imageBt_switch).getVisibility());

        // In picture mode there is nothing to take, so one click saves and closes.
        dialog.findViewById(R.id.bt_done).performClick();
        assertEquals(1, saved.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cameraMasksSetTheImagesAndTheFrameStrip() throws Exception {
        String pop = picture("frame/frames/frame1.png");
        CustomCameraDialog dialog = new CustomCameraDialog(activity);
        // Touchable pop image (full screen ignored), full-screen background, frames.
        dialog.setParams(null, pop + "|1|1|0|1|1");
        show(dialog);
        ImageView popImage = dialog.findViewById(R.id.matrixIM);
        ImageView background = dialog.findViewById(R.id.im_showPicture);
        assertEquals(320, popImage.getDrawable().getIntrinsicWidth());
        assertTrue(popImage.isEnabled());
        // MATRIX scale type lets the pop image be moved by touch, while the background is disabled
        // and crops to fill.
        assertEquals(ImageView.ScaleType.MATRIX, popImage.getScaleType());
        assertFalse(background.isEnabled());
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());

        View frameButton = dialog.findViewById(R.id.bt_photo_frame);
        View strip = dialog.findViewById(R.id.camera_frame_scrollview);
        LinearLayout thumbnails = dialog.findViewById(R.id.camera_frame_layout);
        assertEquals(View.VISIBLE, frameButton.getVisibility());
        // The frame button opens the strip at height 100 and, when clicked again, closes it to
        // height 0 and hides it.
        frameButton.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(100, strip.getLayoutParams().height);
        assertEquals(1, thumbnails.getChildCount());
        // Clicking a thumbnail shows that frame over the picture.
        thumbnails.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.im_photo_frame).getVisibility());
        assertEquals(320, drawable(dialog, R.id.im_photo_frame).getIntrinsicWidth());
        frameButton.performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(0, strip.getLayoutParams().height);

        // Fewer than five fields: only the pop image; the background uri is kept.
        CustomCameraDialog shortMask = new CustomCameraDialog(activity);
        // A mask that is only a path has fewer than five fields, so no frame button is shown and
        // the background keeps FIT_CENTER.
        shortMask.setParams(Uri.fromFile(new File(pop)), pop);
        show(shortMask);
        assertEquals(View.GONE, shortMask.findViewById(R.id.bt_photo_frame).getVisibility());
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) shortMask.findViewById(R.id.im_showPicture)).getScaleType());
        assertEquals(View.VISIBLE, shortMask.findViewById(R.id.im_showPicture).getVisibility());

        // No mask: the background uri is not taken, so the camera is used.
        CustomCameraDialog noMask = new CustomCameraDialog(activity);
        // With a null mask the uri is ignored and the camera surface stays visible.
        noMask.setParams(Uri.fromFile(new File(pop)), null);
        show(noMask);
        assertEquals(View.VISIBLE, noMask.findViewById(R.id.suface_camera).getVisibility());
    }
}
