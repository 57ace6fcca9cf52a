/*
 * Exercises the camera preview view and the camera setup helper under Robolectric with native
 * graphics. The test registers a back and a front camera, calls the surface callbacks by hand, and
 * reads the view's private mCamera field by reflection to reach the open camera. It checks the
 * preview size and display orientation, the files written by takePicture and which way their
 * content is turned, switching between cameras, and release when the surface goes. Orientation is
 * judged from picture content through topIsOnTheRight, which needs pictures whose top quarter is
 * white.
 */
package com.fenvabex.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSufaceViewTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh activity and an
     * empty files directory.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Camera info must be registered before the view opens a camera; the id given here is the one
     * Camera.open and the last-opened id refer to.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void cameraPreviewsTakesPicturesSwitchesAndIsReleased() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraSufaceView view = new CameraSufaceView(activity);
        activity.setContentView(view);
        // The fake holder never calls its callbacks itself, so the test takes the first one
        // registered and drives the surface life cycle through it.
        SurfaceHolder.Callback callback = shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(view.getHolder());
        callback.surfaceChanged(view.getHolder(), PixelFormat.OPAQUE, 320, 470);
        // The view starts its preview after a delay, so the looper is run one second ahead before
        // the camera is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // A 320x470 surface is portrait, so the preview is turned by 90 degrees, and the 4:3 size
        // 320x240 is expected because no size matches the 320x470 shape.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPreviewSize().height);

        File dir = new File(activity.getFilesDir(), "pictures");
        // Without a name each picture gets its own file, and the preview runs again after each.
        CameraUtils.INSTANCE.setPicturePath(dir.getAbsolutePath() + "/");
        view.takePicture();
        // The picture stops the preview, so this passes only if the view starts the preview again
        // as soon as the picture arrives, before any looper run.
        assertTrue(shadowOf(camera).isPreviewing());
        // Idles between the two unnamed pictures so that each one is written as its own file, as
        // the count of two then checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.takePicture();
        assertEquals(2, dir.list().length);

        view.setPicturePath(dir.getAbsolutePath() + "/", "shot.jpg");
        view.takePicture();
        byte[] jpeg = Files.readAllBytes(new File(dir, "shot.jpg").toPath());
        // FF D8 is the JPEG start-of-image marker, so the file holds the JPEG data itself.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Turned upright for the portrait screen: the top of the back camera's picture goes right,
        // the front camera's goes left.
        assertTrue(topIsOnTheRight(new File(dir, "shot.jpg")));

        view.switchCameraPosition();
        // Switching from the back camera opens id 1 and releases the camera that was open before.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isReleased());
        view.setPicturePath(dir.getAbsolutePath() + "/", "front.jpg");
        view.takePicture();
        assertFalse(topIsOnTheRight(new File(dir, "front.jpg")));
        view.switchCameraPosition();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Switching back opened a new camera object, so the field is read again before the release
        // is checked.
        Camera back = ReflectionHelpers.getField(view, "mCamera");
        callback.surfaceDestroyed(view.getHolder());
        assertTrue(shadowOf(back).isReleased());

        // A surface gone before the delayed preview start leaves nothing to start.
        callback.surfaceCreated(view.getHolder());
        callback.surfaceChanged(view.getHolder(), PixelFormat.OPAQUE, 320, 470);
        callback.surfaceDestroyed(view.getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delayed start runs after the surface is destroyed and must not open a camera, so
        // mCamera stays null.
        assertNull(ReflectionHelpers.getField(view, "mCamera"));
    }

    /**
     * Samples the leftmost and rightmost pixels of the middle row; a red value above 200 counts as
     * white, and grey does not. After a turn of 90 degrees the white top quarter lies along one
     * side edge, so exactly one of the two must be white.
     */
    private static boolean topIsOnTheRight(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        int middle = bitmap.getHeight() / 2;
        boolean leftIsWhite = Color.red(bitmap.getPixel(0, middle)) > 200;
        boolean rightIsWhite = Color.red(bitmap.getPixel(bitmap.getWidth() - 1, middle)) > 200;
        assertNotEquals(leftIsWhite, rightIsWhite);
        return rightIsWhite;
    }

    @Test
    public void previewMatchesTheScreenShapeAndTurnsWithIt() {
        Camera camera = Camera.open(0);
        // Adds a 16:9 size to the supported sizes, next to the 4:3 one.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);

        // An exact 16:9 size wins over 4:3; a landscape screen is not turned.
        CameraUtils.INSTANCE.setupCamera(camera, 1920, 1080);
        // 1920x1080 is exactly 16:9, so the 1280x720 size is chosen over 4:3.
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());

        // No 16:10 size: 4:3 is taken; a portrait screen turns the preview.
        CameraUtils.INSTANCE.setupCamera(camera, 800, 1280);
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPreviewSize().height);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // With this model the portrait screen gets 270 instead of 90; with the next model, a
        // landscape screen gets 180 instead of 0.
        ShadowBuild.setModel("KFJWI");
        CameraUtils.INSTANCE.setupCamera(camera, 800, 1280);
        assertEquals(270, shadowOf(camera).getDisplayOrientation());
        ShadowBuild.setModel("KFJWA");
        CameraUtils.INSTANCE.setupCamera(camera, 1280, 800);
        assertEquals(180, shadowOf(camera).getDisplayOrientation());

        // Neither the screen's shape nor 4:3: the first size is taken.
        shadowOf(camera.getParameters()).initSupportedPreviewSizes();
        shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
        CameraUtils.INSTANCE.setupCamera(camera, 800, 1280);
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
    }
}
