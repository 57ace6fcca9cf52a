/*
 * Shows a dialog that layers a movable overlay image over either a live camera preview or a fixed
 * background image, then saves the composed frame as a JPEG and reports the path through
 * CameraCallBack. Callers set parameters, callback and title mode before the dialog is first
 * shown, because onCreate reads them once through init and initImage. The done button works in two
 * phases keyed by its "finish" tag: the first tap captures a camera bitmap into the picture view,
 * and the next tap renders the frame layout to a file and closes the dialog. Optional photo-frame
 * thumbnails are loaded from assets, and tapping one draws the matching full frame over the
 * picture.
 */
package com.fenvabex.widget.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvabex.widget.tool.DensityTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import wj.utils.base.R;

public class CustomCameraDialog extends Dialog {
	private CameraSufaceView mCameraSufaceView;
	private Button mBtCancel, mBtDone,mPhotoFrameButton;
	private ImageButton mBtSwitch;
	private MatrixImageView mMatrixImageView;

	private ImageView mImageShowPicture,mImageShowPhotoFrame;

	private String popImageFileName;
	private boolean popImageTouchAble,bgImageTouchAble,haveFrame;
	private boolean popImageFullscreen,bgImageFullscreen;
	private Uri backgroundImageUri;
	private String backgroundFileName;

	private CameraCallBack mCameraCallBack;

	private Context mContext;

	private FrameLayout mFrameView;

	private HorizontalScrollView mFrameScrollView;

	private LinearLayout mLinearFrame;

	/**
	 * Read only in onCreate, so setNoTitle has an effect only before the dialog is first shown;
	 * requestWindowFeature must also run before init calls setContentView.
	 */
	private boolean mNoTitle = true;

	public CustomCameraDialog(Context context) {
		super(context);
		mContext = context;
	}

	public CustomCameraDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	protected CustomCameraDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mNoTitle) requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	@Override
	public void dismiss() {
		// The null check covers a dismiss before onCreate has bound the views; hiding the surface
		// keeps the camera view from showing after the dialog closes.
		super.dismiss();
		if(mCameraSufaceView!=null){
			mCameraSufaceView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 设置参数
	 * @param backgroundImageUri
	 * @param cameraMasks
	 */
	public void setParams( Uri backgroundImageUri, String cameraMasks) {
		// cameraMasks is a "|" list: overlay file, overlay touchable, overlay full screen,
		// background touchable, background full screen, then an optional frame flag, with "1"
		// meaning true. For example "a.png|1|1|0|1|1" gives a touchable overlay that is not full
		// screen, a full-screen background and frame buttons. With fewer than five fields only the
		// file name is kept, and the URI is stored only when cameraMasks is non-null.
		if (cameraMasks != null) {
			String[] arr = cameraMasks.split("\\|");
			if(arr.length>=5){
				popImageFileName = arr[0];
				popImageTouchAble = "1".equals(arr[1]);
				// Full screen is taken only for a non-touchable overlay, since CENTER_CROP would
				// replace the matrix scaling that gestures drive.
				popImageFullscreen = !popImageTouchAble && "1".equals(arr[2]);
				bgImageTouchAble = "1".equals(arr[3]);
				bgImageFullscreen = !bgImageTouchAble && "1".equals(arr[4]);
				if(arr.length>=6)
					haveFrame = "1".equals(arr[5]);
			}
			else
				popImageFileName = arr[0];
			this.backgroundImageUri = backgroundImageUri;
		}
	}
	
	//load 没有摄像头的背景图
	private void loadBackgroundExceptCamera(){
		if (mImageShowPicture != null) {
			if(backgroundFileName != null){
				Drawable dwPicture = Drawable.createFromPath(backgroundFileName);
				mImageShowPicture.setImageDrawable(dwPicture);
				
				mBtSwitch.setVisibility(View.INVISIBLE);
				mImageShowPicture.setVisibility(View.VISIBLE);
				mBtDone.setTag("finish");
				mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
			}
			if(backgroundImageUri!=null){
				mImageShowPicture.setImageURI(backgroundImageUri);
				
				mBtSwitch.setVisibility(View.INVISIBLE);
				mImageShowPicture.setVisibility(View.VISIBLE);
				mBtDone.setTag("finish");
				mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
			}
		}
	}

	private void init() {
		setCanceledOnTouchOutside(false);
		// Must precede every findViewById below, which looks views up in this layout.
		setContentView(R.layout.layout_camera_frame);
		
		mFrameView = (FrameLayout)findViewById(R.id.frame);
		
		mCameraSufaceView = (CameraSufaceView)findViewById(R.id.suface_camera);
		mMatrixImageView = (MatrixImageView) findViewById(R.id.matrixIM);
		mImageShowPicture = (ImageView) findViewById(R.id.im_showPicture);
		mBtDone = (Button) findViewById(R.id.bt_done);
		mBtCancel = (Button) findViewById(R.id.bt_cancel);
		mBtSwitch = (ImageButton) findViewById(R.id.imageBt_switch);
		
		mPhotoFrameButton = (Button) findViewById(R.id.bt_photo_frame);
		mFrameScrollView = (HorizontalScrollView) findViewById(R.id.camera_frame_scrollview);
		mLinearFrame = (LinearLayout) findViewById(R.id.camera_frame_layout);
		mImageShowPhotoFrame = (ImageView)findViewById(R.id.im_photo_frame);

		// The camera preview is made visible only when no background image was given.
		if(backgroundImageUri!=null || backgroundFileName!=null){
			loadBackgroundExceptCamera();
		}
		else{
			mCameraSufaceView.setVisibility(View.VISIBLE);
		}
		
		initOnClickLinstener();
		initImage();
	}

	private void initImage() {
		mImageShowPicture.setEnabled(bgImageTouchAble);
		mMatrixImageView.setEnabled(popImageTouchAble);
		if(bgImageFullscreen){
			mImageShowPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (popImageFullscreen){
			mMatrixImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		if(popImageFileName!=null){
			Bitmap bitmap = BitmapFactory.decodeFile(popImageFileName);
			mMatrixImageView.setImageBitmap(bitmap);
		}

		if(haveFrame){
			mPhotoFrameButton.setVisibility(View.VISIBLE);
			mPhotoFrameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hidden strip becomes visible at 100dp; visible strip becomes invisible at
					// 0dp so it also stops taking space.
					int visible = mFrameScrollView.getVisibility();
					int dip = 0;
					if(visible != View.VISIBLE){
						dip = 100;
						mFrameScrollView.setVisibility(View.VISIBLE);
					}else{
						mFrameScrollView.setVisibility(View.INVISIBLE);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityTool.dip2px(mContext, dip));
					mFrameScrollView.setLayoutParams(layoutParams);
				}
			});

			AssetManager assetManager = getContext().getAssets();
			// Starts empty so a failed asset listing yields no thumbnails instead of a null array
			// in the loop.
			String[] iconFiles = new String[0];
			try {
				iconFiles = assetManager.list("frame/icons");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// One shared params object gives every thumbnail a 110dp width.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityTool.dip2px(getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
			for(String file : iconFiles){
				ImageView im = new ImageView(getContext());
				// An icon that cannot be opened is skipped entirely and never added to the strip.
				try (InputStream icon = assetManager.open("frame/icons/"+file)) {
					Bitmap bm = BitmapFactory.decodeStream(icon);
					im.setImageBitmap(bm);
				} catch (IOException e) {
					continue;
				}
				// The tag maps an icon under frame/icons to the same file name under frame/frames,
				// which the click handler loads.
				im.setTag("frame/frames/"+file);
				im.setLayoutParams(params);
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String frameFile = (String) v.getTag();
						AssetManager assetManager = getContext().getAssets();
						mImageShowPhotoFrame.setVisibility(View.VISIBLE);
						InputStream is = null;
						try {
							is = assetManager.open(frameFile);
							Drawable d = Drawable.createFromStream(is, frameFile);
							mImageShowPhotoFrame.setImageDrawable(d);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				mLinearFrame.addView(im);
			}
		}
	}

	private void initOnClickLinstener() {
		mBtSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCameraSufaceView.switchCameraPosition();
			}
		});
		mBtDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks repeat taps; the capture callbacks turn it back on, while the save path
				// leaves it off because the dialog closes.
				mBtDone.setClickable(false);
				if("finish".equals(mBtDone.getTag())){
					// Clearing the tag makes the save path run once per "finish" state.
					mBtDone.setTag(null);
					// The button row is hidden before mFrameView is drawn into its cache.
					findViewById(R.id.lin_bt_container).setVisibility(View.INVISIBLE);
					FileOutputStream fos = null;
					mFrameView.setDrawingCacheEnabled(true);
					mFrameView.buildDrawingCache();
					Bitmap bmp =  mFrameView.getDrawingCache();
					
					// A fixed name, so each save overwrites the previous screenshot.
					String filename = mContext.getFilesDir().getAbsolutePath()+"/screenshot2cpp.jpg";
					File file = new File(filename);
					File parent = file.getParentFile();
					if(!parent.exists()){
						parent.mkdirs();
					}
					try {
						fos = new FileOutputStream(filename);
						// 压缩bitmap为jpg至指定的文件路径(path)下(注:FileOutputStream指定保存路径)
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						// 强制将缓冲区的数据写入到文件输出流（FileOutputStream）中，并生成相应文件
						fos.flush();
						fos.close();
						bmp.recycle();
					} catch (Exception e) {
						e.printStackTrace();
						if(mCameraCallBack!=null)mCameraCallBack.onFailed(e);
						// A null filename marks the failure so onSuccess below is skipped.
						filename = null;
					} finally {
						if(fos != null){
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
								if(mCameraCallBack!=null)mCameraCallBack.onFailed(e);
							}
						}
					}
					// Releases the cached bitmap and stops caching for later draws.
					mFrameView.destroyDrawingCache();
					mFrameView.setDrawingCacheEnabled(false);

					
					// A failed save has already been reported through onFailed above.
					if (mCameraCallBack != null && filename != null) {
						mCameraCallBack.onSuccess(filename);
					}
					dismiss();
					return;
				}
				
				// Capture phase: a non-null bitmap is shown and the button switches to "finish";
				// on a null bitmap or a failure the button is re-enabled and stays in capture
				// mode.
				mCameraSufaceView
						.takePictureGetBitmap(new CameraSufaceView.PictureBitmapCallBack() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								if(bitmap!=null){
									mImageShowPicture.setImageBitmap(bitmap);
									mImageShowPicture.setVisibility(View.VISIBLE);
									mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
									mBtDone.setTag("finish");
								}
								mBtDone.setClickable(true);
							}

							@Override
							public void onFailed(Exception ex) {
								mBtDone.setClickable(true);
							}
						});
			}
		});
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Read only in init, so it must be set before the dialog is first shown.
	 */
	public void setBackgroundFileName(String backgroundFileName) {
		this.backgroundFileName = backgroundFileName;
	}
	
	public void setNoTitle(boolean bNoTitle){
		mNoTitle = bNoTitle;
	}
	/**
	 * 拍照回调
	 */
	public interface CameraCallBack {
		/**
		 * Receives the exception of a failed save; an error closing the stream is also reported
		 * here, and onSuccess can still follow if the JPEG was written.
		 */
		public void onFailed(Exception ex);

		/**
		 * Receives the absolute path of the JPEG in the app's files directory.
		 */
		public void onSuccess(String filename);
	}

	public void setCameraCallBack(CameraCallBack mCameraCallBack) {
		this.mCameraCallBack = mCameraCallBack;
	}
}
