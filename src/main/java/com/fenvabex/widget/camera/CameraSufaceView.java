/*
 * Camera preview view built on the android.hardware.Camera API, which hands configuration and
 * capture to the shared CameraUtils.INSTANCE. The surface callbacks drive the lifecycle:
 * surfaceCreated opens camera 0 and binds the holder, surfaceChanged waits for nonzero screen
 * metrics and then configures and starts the preview, and surfaceDestroyed releases the camera.
 * switchCameraPosition releases the camera and reopens the one with the other facing. The capture
 * methods pass the current facing to CameraUtils before shooting.
 */
package com.fenvabex.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public class CameraSufaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private final Context mContext;
    private SurfaceHolder holder;
    /**
     * Null whenever no camera is held; both open paths check it and skip opening if a camera is
     * already held, and releaseCamera resets it.
     */
    private Camera mCamera;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Only ever 0 or 1 and flipped by switchCameraPosition. surfaceCreated, which always opens
     * camera 0, sets it back to 0.
     */
    private int cameraPosition = 0;//0代表后置摄像头，1代表前置摄像头
    private boolean isLandcsape = true;


    public CameraSufaceView(Context context) {
        this(context, null);
    }

    public CameraSufaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSufaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        getScreenMetrix(context);
        initView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens only when nothing is held, so a surface recreated while a camera is open keeps
        // that camera. The preview is not started here; surfaceChanged starts it.
        if (null == mCamera) {
            mCamera = Camera.open(0);//默认后置摄像头
            cameraPosition = 0;
            try {
                this.holder = getHolder();
                mCamera.setPreviewDisplay(this.holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 当surface的size改变时回调该函数
    * */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (null != mCamera) {
            //延迟获取屏幕尺寸后再启动预览，尺寸为0时继续等待
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getScreenMetrix(mContext);
                    if (mScreenWidth == 0) {
                        postDelayed(this, 500);
                    } else if (null != mCamera) {
                        CameraUtils.INSTANCE.setupCamera(mCamera, mScreenWidth, mScreenHeight).startPreview();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
    }

    public void setPicturePath(String picturePath, String pictureName) {
        CameraUtils.INSTANCE.setPicturePath(picturePath).setPictureName(pictureName);
    }

    public void takePicture() {
        // Front means cameraPosition 1, which CameraUtils uses to choose the rotation of a
        // portrait capture; mCamera must be open.
        CameraUtils.INSTANCE.setFront(cameraPosition == 1).takePicture(mCamera);
    }

    public void setLandcsape(boolean landcsape) {
        isLandcsape = landcsape;
    }

    public void takePictureGetBitmap(PictureBitmapCallBack callBack) {
        // Registers callBack on the shared CameraUtils, so the JPEG comes back as a Bitmap instead
        // of being saved to a file.
        CameraUtils.INSTANCE.setFront(cameraPosition == 1).takePictureGetBitmap(mCamera, callBack);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.i("CameraSufaceView", "onAutoFocus success = " + success);
        }
    }

    /*
    * 切换前置和后置摄像头
    * */
    public void switchCameraPosition() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // Takes the first camera whose facing is opposite the current one; if none matches,
        // nothing is released and cameraPosition stays. Example: position 0 with cameras [back,
        // front] matches i = 1, reopens camera 1 and sets position 1.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (cameraPosition == 0) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//后置切前置
                    releaseCamera();
                    reOpenCamera(i);
                    cameraPosition = 1;
                    break;

                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {//前置切后置
                    releaseCamera();
                    reOpenCamera(i);
                    cameraPosition = 0;
                    break;
                }
            }
        }
    }

    /**
     * 释放Camera对象
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview(); // 在释放摄像头资源前最好停止预览
            mCamera.release(); // 释放Camera对象，否则，可能出现各种问题
            mCamera = null;
        }
        // holder is cleared as well; both open paths fetch it again with getHolder before use.
        holder = null;
    }

    /**
     * The argument is a camera id passed to Camera.open, not the field. Does nothing while a
     * camera is held, so callers release first; it starts the preview at once, sized from the last
     * stored screen metrics.
     */
    public void reOpenCamera(int cameraPosition) {
        if (null == mCamera) {
            mCamera = Camera.open(cameraPosition);
            try {
                this.holder = getHolder();
                mCamera.setPreviewDisplay(this.holder);
                CameraUtils.INSTANCE.setupCamera(mCamera, mScreenWidth, mScreenHeight).startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the default display's pixel size; with no WindowManager both values stay 0 from the
     * empty DisplayMetrics, which keeps surfaceChanged's runnable waiting.
     */
    private void getScreenMetrix(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    /**
     * Result of takePictureGetBitmap: onSuccess gets the rotated image, onFailed any exception
     * raised while decoding or delivering it.
     */
    interface PictureBitmapCallBack {
        void onSuccess(Bitmap bitmap);

        void onFailed(Exception e);
    }
}
