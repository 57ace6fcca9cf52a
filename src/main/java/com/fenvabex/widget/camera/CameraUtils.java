/*
 * Singleton helper that configures an android.hardware.Camera and handles its captures, keeping
 * state on INSTANCE that every caller shares. setupCamera picks focus mode, preview and picture
 * sizes and display rotation, and records whether the given dimensions are landscape. The jpeg
 * callback later reads that flag and isFront to rotate the decoded image. A capture goes either to
 * the registered bitmap callback or to a file under picturePath, and the preview is restarted
 * afterwards. setupCamera must run before a capture so the orientation flag matches the preview.
 */
package com.fenvabex.widget.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.fenvabex.widget.tool.DeviceTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();
    public static final CameraUtils INSTANCE = new CameraUtils();
    /**
     * Joined to the name by plain string concatenation, so a path set through setPicturePath needs
     * a trailing separator.
     */
    private String picturePath = Environment.getExternalStorageDirectory().getPath() + "/picture/";
    /**
     * Unless setPictureName is called, each capture is named by the time it is saved.
     */
    private String pictureName;
    /**
     * Written by setupCamera and read by the jpeg callback; reads as landscape until setupCamera
     * has run.
     */
    private boolean isLandcsape = true;
    private boolean isFront = false;

    public Camera setupCamera(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        // Continuous picture focus is set only when the device lists it; otherwise the camera's
        // current focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        float aspectRatio;
        // aspectRatio is always the long side over the short side, so at least 1, and
        // getProperSize compares it with width over height of each size. A square size counts as
        // portrait. Example: 1080 x 1920 gives 1920 / 1080 ≈ 1.78 and isLandcsape false.
        if (width > height) {
            aspectRatio = (float) width / height;
            isLandcsape = true;
        } else {
            aspectRatio = (float) height / width;
            isLandcsape = false;
        }

        // getProperSize falls back to the first size when neither an exact ratio nor 4:3 is found.
        Camera.Size previewSize = getProperSize(parameters.getSupportedPreviewSizes(), aspectRatio);
        // 设置相机的预览分辨率
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // 设置像素分辨率
        Camera.Size pictureSize = parameters.getSupportedPictureSizes().get(0);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        //设置图片质量
        parameters.setJpegQuality(100);
        // Portrait turns the display 90 degrees, or 270 when DeviceTool.isFireKFJWI() is true;
        // landscape leaves it unrotated unless DeviceTool.isFire89() calls for 180.
        if (!isLandcsape) {
            if (DeviceTool.isFireKFJWI()) {
                camera.setDisplayOrientation(270); // 调整相机显示角度
            } else {
                camera.setDisplayOrientation(90); // 调整相机显示角度
            }
        } else {
            if (DeviceTool.isFire89()) {
                camera.setDisplayOrientation(180); // 调整相机显示角度
            }
        }
        // The parameters take effect only here, after all setters; the same camera is returned so
        // the caller can chain startPreview.
        camera.setParameters(parameters);
        return camera;
    }

    private Camera.Size getProperSize(List<Camera.Size> list, float aspectRatio) {
        Camera.Size result = null;
        for (Camera.Size size : list) {
            float size_ratio = (float) size.width / size.height;
            //尝试找到一个大小匹配宽高比
            if (size_ratio - aspectRatio == 0) {
                result = size;
                break;
            }
        }
        if (result == null) {
            //如果未找到宽高比相同的，则找到宽高比4:3
            for (Camera.Size size : list) {
                float size_ratio = (float) size.width / size.height;
                if (size_ratio == 4f / 3) {
                    result = size;
                    break;
                }
            }
        }
        if (result == null) {
            //仍未找到时，取第一个尺寸
            result = list.get(0);
        }
        return result;
    }

    /*
    * 开始拍照
    * */
    public void takePicture(Camera camera) {
        camera.takePicture(shutter, raw, jpeg);
    }

    public void takePictureGetBitmap(Camera camera, CameraSufaceView.PictureBitmapCallBack callBack) {
        // The callback stays set after this call; the jpeg callback checks it on every capture,
        // including ones started by takePicture.
        bitmapCallBack = callBack;
        camera.takePicture(shutter, raw, jpeg);
    }

    private Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.i(TAG, "shutter");
        }
    };

    private Camera.PictureCallback raw = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "raw");
        }
    };

    private CameraSufaceView.PictureBitmapCallBack bitmapCallBack;
    private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            BufferedOutputStream bos = null;
            try {
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                //通过Matrix类进行角度的调整
                Matrix matrix = new Matrix();
                // Mirrors setupCamera's display rotation, except that a portrait image turns -90
                // rather than 90 for the front camera or on isFireKFJWI devices, and a landscape
                // one turns -180 on isFire89 devices.
                if (!isLandcsape) {

                    // The front camera's sensor is turned the other way from the back camera's.
                    if (DeviceTool.isFireKFJWI() || isFront) {
                        matrix.setRotate(-90);
                    } else {
                        matrix.setRotate(90);
                    }
                } else {
                    if (DeviceTool.isFire89()) {
                        matrix.setRotate(-180);
                    }
                }
                // Applies the matrix to a filtered copy; when no rotation was set the matrix is
                // identity and the copy keeps the original orientation.
                Bitmap finalBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
                        .getHeight(), matrix, true);

                // Returning skips the file write, but the finally block still runs and restarts
                // the preview.
                if (null != bitmapCallBack) {
                    bitmapCallBack.onSuccess(finalBitmap);
                    return;
                }
                File picturePath = new File(getPicturePath());
                if (!picturePath.exists()) {
                    picturePath.mkdirs();
                }
                // The file name is pictureName when one is set; otherwise it is the current
                // millisecond timestamp followed by .png.
                File file = new File(getPicturePath() + (pictureName != null ? pictureName : System.currentTimeMillis() + ".png"));
                if (!file.exists()) {
                    file.createNewFile();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Written as JPEG at quality 90, whatever the file extension.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from decoding, rotating, delivering or writing goes to the
                // callback when one is registered; otherwise it is only printed.
                if (bitmapCallBack != null) {
                    bitmapCallBack.onFailed(e);
                }
            } finally {
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    // Taking a picture stops the preview, so it is started again after every
                    // capture, whatever the outcome.
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Returns this so path and name can be set in one chain, as CameraSufaceView.setPicturePath
     * does.
     */
    public CameraUtils setPicturePath(String picturePath) {
        this.picturePath = picturePath;
        return this;
    }

    public String getPictureName() {
        return pictureName;
    }

    public CameraUtils setPictureName(String pictureName) {
        this.pictureName = pictureName;
        return this;
    }

    /**
     * Set before each capture from the view's cameraPosition; only the portrait branch of the jpeg
     * callback reads it.
     */
    public CameraUtils setFront(boolean front) {
        this.isFront = front;
        return this;
    }
}
