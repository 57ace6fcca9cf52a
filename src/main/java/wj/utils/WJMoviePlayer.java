package wj.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * FrameLayout that plays a video from the app assets, or from an absolute path, on one
 * SurfaceView, and can overlay a second SurfaceView that draws a skip-button image. play() stores
 * the path and creates a MediaPlayer only once the video surface exists; if the surface is not
 * ready yet, the surfaceCreated callback starts playback, and it does so again whenever the
 * surface is recreated. onPrepared fits the video inside frameRect, so setFrame or setFullScreen
 * must run before a video is prepared. A finished video, a failed open, a playback error and a tap
 * on the skip image all end in Callback.onPlayCompleted. Tapping the player toggles the skip image
 * once showSkipButtonOnClick has given it a path.
 */
public class WJMoviePlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private SurfaceView surfaceView = null;
    /**
     * MediaPlayer needs a live surface for setDisplay, so play() defers until this is true.
     */
    private boolean surfaceCreated = false;
    private MediaPlayer mediaPlayer = null;
    private Callback onCallback = null;
    /**
     * Last requested path with any "assets/" prefix removed; surfaceCreated replays it from the
     * start when the surface comes back.
     */
    private String assetVideoPath = null;
    /**
     * Created in the constructor, so completion events run on the thread that built this view.
     */
    private Handler handler =null;
    /**
     * Target area set by setFrame; onPrepared divides by its width and height.
     */
    private Rect frameRect;

    public interface Callback {
        public void onPlayCompleted(WJMoviePlayer view);
    }

    // 需要跳过按钮
    private SurfaceView surfaceViewSkip = null;
    /**
     * Set by the skip surface's callbacks; drawing on that surface is skipped while this is false.
     */
    private boolean surfaceViewSkipCreated = false;
    private String assetSkipPath = null;
    /**
     * Pixel size of the skip image, taken from the rect passed to showSkipButtonOnClick.
     */
    private int skipButtonWidth = 0;
    private int skipButtonHeight = 0;

    public WJMoviePlayer(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        handler =new Handler();

        surfaceView = new SurfaceView(context);
        // Before API 11 a surface must use push buffers to receive MediaPlayer output; later
        // versions set this by themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface destroyed.");
                surfaceCreated = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface created.");
                surfaceCreated = true;
                if (assetVideoPath != null) {
                    // Releasing first drops any player still bound to the old surface before a new
                    // one is made.
                    releasePlayer();
                    _play(assetVideoPath);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                WJLog.LOGD("movieplayer surface changed.");
            }
        });

        surfaceViewSkip = new SurfaceView(getContext());
        surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface skip destroyed.");
                surfaceViewSkipCreated = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface skip created.");
                surfaceViewSkipCreated = true;
                // If showSkipButtonOnClick ran before this surface existed, the image is first
                // sized and drawn here.
                resetSurfaceSkipSize();
                refreshSurfaceSkip();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
        // Starts hidden; it only appears when the player itself is tapped.
        surfaceViewSkip.setVisibility(View.INVISIBLE);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WJLog.LOGD("root group click" + (surfaceViewSkip != null) + " " + (assetSkipPath != null));

                // Taps do nothing until showSkipButtonOnClick has set an image path.
                if (surfaceViewSkip == null || assetSkipPath == null)
                    return;

                surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (surfaceViewSkip.getVisibility() == View.VISIBLE) {
                    refreshSurfaceSkip();
                    // Media-overlay Z order is requested again each time the image is shown, after
                    // it is redrawn.
                    surfaceViewSkip.setZOrderMediaOverlay(true);
                }
            }
        });

        // The skip surface is added before the video surface, and both request media-overlay Z
        // order.
        this.addView(surfaceViewSkip);
        surfaceViewSkip.setZOrderMediaOverlay(true);
        this.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
    }

    public void setFullScreen() {
        Point size = WJUtils.getScreenSize();
        this.setFrame(new Rect(0, 0, size.x, size.y));
    }

    public void setFrame(Rect rect) {
        this.frameRect = rect;
        // Only the rect's width and height reach the layout params; its left and top are kept in
        // frameRect but not applied here.
        this.setLayoutParams(new RelativeLayout.LayoutParams(this.frameRect.width(), this.frameRect.height()));
    }

    public void play(String assetVideoPath, Callback onCallback)  {
        this.onCallback = onCallback;
        // AssetManager paths are relative to the assets root, so "assets/intro.mp4" becomes
        // "intro.mp4" (7 is the length of "assets/").
        if (assetVideoPath.startsWith("assets/")) {
            assetVideoPath = assetVideoPath.substring(7);
        }

        // If the surface is not ready, playback starts later from the stored assetVideoPath in
        // surfaceCreated.
        this.releasePlayer();
        this.assetVideoPath = assetVideoPath;
        if (surfaceCreated) {
            _play(assetVideoPath);
        } else {
            WJLog.LOGD("movieplayer wait surface created, " + assetVideoPath);
        }
    }

    private void _play(String assetVideoPath) {
        WJLog.LOGD("movieplayer play: " + assetVideoPath);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            // A leading "/" marks a file path, passed as a URI; any other path is opened as an
            // asset, whose descriptor needs its start offset and length.
            if (assetVideoPath.startsWith("/")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(assetVideoPath));
            } else {
                AssetFileDescriptor afd = this.getContext().getAssets().openFd(assetVideoPath);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // Returns at once; onPrepared starts playback when the data is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            WJLog.LOGE("movieplayer play video error:" + e.getMessage());
            e.printStackTrace();
            // As with a playback error, the video ends through the completion callback.
            onCompletion(mediaPlayer);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        WJLog.LOGD("movieplayer prepared, startplay.");
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        // The larger ratio wins, so the video fits inside the frame with its aspect kept. Example:
        // 1280x720 in 1080x1920 gives ratios 1.185 and 0.375; the scale is 1.185, the size
        // 1080x608 (607.5 rounded up), and the margins 0 left and (1920-608)/2 = 656 top.
        float scale = Math.max((float) videoWidth / frameRect.width(), (float) videoHeight / frameRect.height());
        int scaledWidth = (int) Math.ceil(videoWidth / scale);
        int scaledHeight = (int) Math.ceil(videoHeight / scale);
        int marginLeft = (frameRect.width() - scaledWidth) / 2;
        int marginTop = (frameRect.height() - scaledHeight) / 2;

        // The surface buffer matches the displayed size, so the frame is not stretched again.
        surfaceView.getHolder().setFixedSize(scaledWidth, scaledHeight);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        param.setMargins(marginLeft, marginTop, 0, 0);

        surfaceView.setLayoutParams(param);
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        WJLog.LOGD("movieplayer video play completion.");
        // Posting runs the callback on the handler's thread. When called from _play's catch block,
        // it also runs only after _play has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                doEventVideoCompleted();
            }
        });
    }

    private void doEventVideoCompleted() {
        if (this.onCallback != null) {
            this.onCallback.onPlayCompleted(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED" + ", " + what + "," + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN" + ", " + what + "," + extra);
                break;
            default:
                WJLog.LOGE("movieplayer video play error: Other" + ", " + what + "," + extra);
                break;
        }

        // Returning false makes MediaPlayer call onCompletion, so an error also ends the video for
        // the caller.
        return false;
    }

    /**
     * Reset then release frees the native player; nulling it makes further calls do nothing.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void showSkipButtonOnClick(String assetsSkipPath, Rect btnRect) {
        this.assetSkipPath = assetsSkipPath;
        // Strips the same 7-character "assets/" prefix as play().
        if (this.assetSkipPath.startsWith("assets/")) {
            this.assetSkipPath = this.assetSkipPath.substring(7);
        }

        skipButtonWidth = btnRect.width();
        skipButtonHeight = btnRect.height();

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);
        // The rect's left and top place the image inside the player; its width and height give the
        // size.
        param.setMargins(btnRect.left, btnRect.top, btnRect.right, btnRect.bottom);
        surfaceViewSkip.setLayoutParams(param);

        // Both calls return at once if the skip surface does not exist yet; its surfaceCreated
        // callback repeats them.
        resetSurfaceSkipSize();
        refreshSurfaceSkip();

        // Tapping the image reports completion directly and does not release the player.
        surfaceViewSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doEventVideoCompleted();
            }
        });
    }

    private void resetSurfaceSkipSize() {
        if (surfaceViewSkipCreated && assetSkipPath != null) {
            // The buffer is set to the button's pixel size, so the bitmap is drawn at that exact
            // resolution.
            surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
        }
    }

    private void refreshSurfaceSkip() {
        // Needs both a live surface and an image path; either may arrive first.
        if (!surfaceViewSkipCreated || assetSkipPath == null) return;

        AssetManager assets = this.getContext().getAssets();
        Bitmap bitmap = null;
        // Try-with-resources closes the asset stream after decoding; a read failure leaves the
        // surface as it was.
        try (InputStream is = assets.open(assetSkipPath)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            WJLog.LOGE("surfaceViewSkip assetsError: " + e.getMessage());
            return ;
        }

        surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
        SurfaceHolder holder = surfaceViewSkip.getHolder();
        // A transparent format lets the image's transparent pixels show the video underneath.
        holder.setFormat(PixelFormat.TRANSPARENT);

        Canvas canvas = holder.lockCanvas();
        // The whole bitmap is scaled into the button rect. It is recycled once the canvas has been
        // posted, because every redraw decodes it again.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, skipButtonWidth, skipButtonHeight), null);
        holder.unlockCanvasAndPost(canvas);
        bitmap.recycle();
        WJLog.LOGE("surfaceViewSkip draw finish");
    }
}
