/*
 * Stand-in for the camera device (not available on this host): extends Robolectric's camera, whose
 * pictures are empty, so that a picture is a real JPEG of the picture size set in the parameters,
 * grey with its top quarter white to show which way it is turned. As on a device, a picture needs
 * a running preview and stops it.
 */
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        camera.stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = picture.getGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, size.width, size.height);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, size.width, size.height / 4);
        graphics.dispose();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // The callbacks run at once, inside this call, unlike Android, which delivers them later.
        if (shutter != null) {
            shutter.onShutter();
        }
        // No raw picture buffer was given, so the raw callback gets no data, as on a device.
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(data.toByteArray(), camera);
        }
    }
}
