/*
 * Plays a local video or network stream full screen in a Vitamio VideoView. onCreate picks the
 * source from the intent, rewrites several custom URL prefixes into playable URIs and chooses an
 * ad slot. Vertical drags on the right or left half of the surface set the volume or the window
 * brightness, and horizontal drags seek, each shown in a fading overlay. A lock reported by the
 * media controller makes touches do nothing but flash the unlock button. The playback position is
 * saved in onPause and restored in onResume for seekable sources, and on completion the next entry
 * of a static folder list set through setFolderMediaList may be played.
 */
package com.belmerio.videoplayerhd;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.MediaUtility;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.tasks.FavInsertTask;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.videoview.OnLockedListner;
import io.vov.vitamio.videoview.SettingsUtlity;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Locale;

public class HDVideoPlayer extends AdmobAdActivity implements OnLockedListner {
    public static final String INTENT_EXTRA_NAME = "name";
    public static final String INTENT_EXTRA_PATH = "path";
    public static final String INTENT_EXTRA_DATA_URL = "data_url";
    public static final String INTENT_EXTRA_LOGOPATH = "logopath";
    /**
     * Shared by every instance and set from outside through setFolderMediaList; onDestroy clears
     * it, so it must be set again before each launch that should play through a folder.
     */
    static ArrayList<VideoFile> mAllFolderVideos;
    /**
     * Gesture kinds held in mTouchAction; once a drag claims one, the other kinds are ignored
     * until the next ACTION_DOWN.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    private View mRoot;
    private Animation mAnimation1;
    private Animation mAnimation2;
    private Animation mAnimationProgress;
    private AudioManager mAudioManager;
    private int mAudioMax;
    private View mUnlockBtn;
    private CommentsDataSource mDatabase;
    protected boolean mIsAdLoaded;
    private long mPosition;
    private VideoView mVideoView;
    private int mVideoLayout;
    private boolean mIsRunning;
    private MediaController mMediaController;
    private TextView mInfo;
    private String mSubTitlePath;
    protected TextView mSubtitleView;
    private View mProgressIndicator;
    private AlertDialog mAlert;
    private boolean mIsSeekable;
    private String mCurPlayingName;
    private String mThumbPath;
    private String mCurPlayingPath;
    protected boolean mIsPlaying;
    public static final String SUB_TITLE = "sub_title";
    private boolean mEnableBrightnessGesture;
    private float mTouchX;
    private float mTouchY;
    /**
     * Music-stream volume captured at ACTION_DOWN, so volume drags are measured from the level at
     * the start of the drag.
     */
    private float mVol;
    private int mTouchAction;
    /**
     * Smaller of the screen's width and height in pixels, computed on the first touch; a drag
     * across this full distance changes the volume by mAudioMax steps.
     */
    private int mSurfaceYDisplayRange;
    /**
     * Index of the playing item in mAllFolderVideos; it stays -1 unless the source came from the
     * intent's data URI, which turns off playing the next item.
     */
    private int mCurItemPosition = -1;
    /**
     * True until the first brightness drag copies the system brightness into the window
     * attributes.
     */
    private boolean mIsFirstBrightnessGesture;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout and player are set up only when the Vitamio libraries check passes.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.videoview);

        mRoot = findViewById(R.id.main_content);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mSubtitleView = (TextView) findViewById(R.id.subtitle_view);
        // Starts at the fit-screen layout; changeLayout moves on from this value.
        mVideoLayout = 1;
        mIsFirstBrightnessGesture = true;
        mInfo = (TextView) findViewById(R.id.player_overlay_info);
        mUnlockBtn = findViewById(R.id.unlock_btn);
        mIsRunning = true;
        mEnableBrightnessGesture = true;
        mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out2);
        mAnimationProgress = AnimationUtils.loadAnimation(this,
                R.anim.fade_out_rotate);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (mAudioManager != null)
            mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        // The source is looked up in order: the data_url extra, then the path extra, then the
        // intent's data URI.
        String inUrl = intent.getStringExtra(INTENT_EXTRA_DATA_URL);
        int inAd;
        if (inUrl == null)
            inUrl = intent.getStringExtra(INTENT_EXTRA_PATH);
        inAd = intent.getIntExtra("ad_position", 0);
        if (inUrl == null) {
            inUrl = intent.getData().toString();
            mCurItemPosition = intent.getIntExtra("cur_item_position", -1);
            // inAd values 0 and 1 pick the top or bottom ad holder at the end of onCreate; any
            // other value shows no ad.
            inAd = 3;
        }
        mIsSeekable = true;
        setSeekable(inUrl);
        // Sources that setSeekable did not mark as streams get no ad at this point, though the
        // scheme branches below may set inAd again.
        if (mIsSeekable) {
            inAd = 3;
        }
        mCurPlayingPath = inUrl;
        mCurPlayingName = intent.getStringExtra(INTENT_EXTRA_NAME);
        mThumbPath = intent.getStringExtra(INTENT_EXTRA_LOGOPATH);
        if (inUrl.startsWith("mmsh")) {
            mVideoView.setVideoURI(Uri.parse(getOurMmshUrl(inUrl)));
            inAd = 0;
        } else if (inUrl.startsWith("MMSU")) {
            String clearedUrl = SettingsUtlity.clearUrl(inUrl);
            String properUrl = SettingsUtlity.isProperVideoUrl(clearedUrl);
            mVideoView.setVideoURI(Uri.parse(properUrl));
            inAd = intent.getIntExtra("ad_position", 0);

        } else if (inUrl.startsWith("rtmp://$OPT:")) {
            inUrl = inUrl.replaceAll("rtmp://\\$OPT:rtmp-raw=", "");
            inUrl = inUrl.replaceAll("%20", " ");
            mVideoView.setVideoURI(Uri.parse(inUrl.trim()));
            inAd = 0;

        } else if (inUrl.startsWith("mesh")) {

            String clearedUrl = SettingsUtlity.clearUrl(inUrl);
            String properUrl = SettingsUtlity.isProperVideoUrl1(clearedUrl);
            properUrl = properUrl.replaceAll("%20", " ");

            mVideoView.setVideoURI(Uri.parse(properUrl));
            inAd = intent.getIntExtra("ad_position", 3);

        } else
            mVideoView.setVideoPath(inUrl.trim());
        mProgressIndicator = findViewById(R.id.progessindicator);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

        mVideoView.requestFocus();

        mMediaController.setControlLockedListner(this);
        mSubTitlePath = getIntent().getStringExtra(SUB_TITLE);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Resets playback to normal speed each time a source is prepared, including the
                // next folder item.
                mediaPlayer.setPlaybackSpeed(1f);

                // Subtitles are attached only when a subtitle path was given and the subtitle
                // setting is on.
                if (mSubTitlePath != null
                        && SettingsActivity.isSubTitleShow(HDVideoPlayer.this)) {
                    mSubtitleView.setVisibility(View.VISIBLE);
                    mVideoView.addTimedTextSource(mSubTitlePath);
                    mVideoView.setTimedTextShown(true);
                }
                if (mProgressIndicator != null)
                    mProgressIndicator.setVisibility(View.GONE);
                if (!mIsAdLoaded) {
                    mIsAdLoaded = true;
                }
                mIsPlaying = true;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                // The spinner is hidden once playback is running or the buffer is above 90
                // percent, and shown again while stalled; checking visibility first avoids setting
                // it again on every update.
                if (mp.isPlaying() || percent > 90) {

                    if (mProgressIndicator != null
                            && mProgressIndicator.getVisibility() != View.GONE)
                        mProgressIndicator.setVisibility(View.GONE);
                } else if (mProgressIndicator != null
                        && mProgressIndicator.getVisibility() != View.VISIBLE) {
                    mProgressIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
        mVideoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

            @Override
            public void onTimedText(String text) {
                mSubtitleView.setText(text);
            }

            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) {
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Any info event from the player hides the loading spinner; returning false leaves
                // the event to the player.
                if (mProgressIndicator != null
                        && mProgressIndicator.getVisibility() != View.GONE)
                    mProgressIndicator.setVisibility(View.GONE);
                return false;
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The network message is shown only when the device is offline and the source is a
                // non-seekable stream; every other error gets the generic message. Returning true
                // reports the error as handled.
                if (!SettingsUtlity.isOnline(HDVideoPlayer.this)
                        && !mIsSeekable)
                    createDialog("NO Network", "Please check your network");
                else
                    createDialog("Cannot play video",
                            "Sorry, this video cannot be played.");
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends the activity when there is no next folder item to play.
                if (!handleNextVideo())
                    finish();

            }
        });

        mUnlockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    mMediaController.setUnlocked();
                    // Unlocking shows the unlocked text and hides the unlock button at once, with
                    // no fade.
                    showInfo(getString(R.string.unlocked), 1000, 0);
                    showLocked(true);
                }
            }
        });

        if (Util.hasHoneycomb())
            hideSystemUI();
        // Example: a seekable local file reaches this point with inAd 3 and shows no ad, while an
        // mmsh stream has inAd 0 and loads the top banner.
        if (inAd == 0 || inAd == 1) {
            loadAds(inAd == 0 ? R.id.top_ad_holder : R.id.bottom_ad_holder);
        }

    }

    /**
     * Cleans an mmsh URL through SettingsUtlity and keeps the result only if it starts with a
     * known stream scheme or with http in any case; otherwise, or if cleaning throws, the input
     * URL is returned unchanged.
     */
    private String getOurMmshUrl(String inUrl) {
        try {
            String clearedUrl = SettingsUtlity.clearUrl(inUrl);
            String properUrl = SettingsUtlity.isProperVideoUrl1(clearedUrl);
            if (properUrl.startsWith("rtmp") || properUrl.startsWith("rtsp")
                    || properUrl.startsWith("mmsh") || properUrl.startsWith("mms")
                    || properUrl.toLowerCase(Locale.ENGLISH).startsWith("http")) {
                properUrl = properUrl.replaceAll("%20", " ");
                return properUrl;
            }
        } catch (Exception e) {

        }
        return inUrl;
    }

    /**
     * Example: with mCurItemPosition 2 and five folder items, item 3 is loaded and started and
     * true is returned; at index 4 there is no next item, so false is returned and the completion
     * listener finishes the activity. Exceptions also return false.
     */
    protected boolean handleNextVideo() {
        try {
            if (mCurItemPosition > -1 && mAllFolderVideos != null
                    && mCurItemPosition + 1 < mAllFolderVideos.size()) {
                ++mCurItemPosition;
                VideoFile item = mAllFolderVideos.get(mCurItemPosition);
                mSubTitlePath = item.getSubTitlePath();
                mVideoView.setVideoPath(item.getPath());
                mCurPlayingPath = item.getPath();
                mCurPlayingName = item.getName();
                // The thumbnail used for favourites is set to the video path here.
                mThumbPath = item.getPath();
                mVideoView.start();
                return true;

            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Marks rtsp, rtmp, MMSH and mms-prefixed URLs and any URL containing ".m3u8" as non-seekable
     * streams. mIsSeekable must be set to true before the call, because this method only ever
     * clears it.
     */
    private void setSeekable(String inUrl) {
        try {
            if (inUrl != null
                    && (inUrl.startsWith("rtsp") || inUrl.startsWith("rtmp")
                            || inUrl.startsWith("MMSH")
                            || inUrl.startsWith("mmsh")
                            || inUrl.startsWith("mms") || inUrl
                                .contains(".m3u8")))
                mIsSeekable = false;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioManager = null;
        // Clearing the static list means a later instance does not play through an old folder.
        mAllFolderVideos = null;
        if (mAlert != null) {
            mAlert.dismiss();
        }
        if (mMediaController != null) {
            // Detaching this activity as lock listener stops the controller from calling back into
            // a destroyed activity.
            mMediaController.setControlLockedListner(null);
            mMediaController = null;
        }
    }

    private void createDialog(String inNoNetworkTitle, String inMessage) {
        // No dialog is shown while the activity is paused or stopped, since mIsRunning is false
        // between onPause and onResume.
        if (mIsRunning) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(inNoNetworkTitle).setMessage(inMessage)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both confirming and cancelling the dialog close the player.
                            finish();
                        }
                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();

                }
            });
            mAlert = builder.create();
            mAlert.show();
        }
    }

    @Override
    protected void onResume() {
        // Restores the position saved in onPause, only for seekable sources; it is reset to 0 so a
        // later resume does not seek to it again.
        if (mPosition > 0 && mVideoView != null && mIsSeekable) {
            mVideoView.seekTo(mPosition);
            mPosition = 0;
        }
        super.onResume();
        mIsRunning = true;
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            // Saves the position before pausing so onResume can seek back to it.
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
        mIsRunning = false;
    }

    private void showOverlay() {

        if (mMediaController != null && !mMediaController.isShowing())
            mMediaController.show();
    }

    /**
     * The duration argument is not read; the fade length comes from the loaded animation resource.
     * inResId is drawn under the text, and 0 means no icon.
     */
    private void showInfo(String text, int duration, int inResId) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                inResId);
        Animation animation = mInfo.getAnimation();
        // A fade still running from an earlier call is cancelled so the new one starts from the
        // beginning.
        if (animation != null && Util.isFroyoOrLater())
            cancelAnim(animation);

        mAnimation1.reset();
        mInfo.startAnimation(mAnimation1);

        // The view is hidden just after the fade starts; the parent still draws a view that has an
        // animation, so the fade plays and the text stays hidden when it ends.
        mInfo.setVisibility(View.INVISIBLE);
    }

    private void doVolumeTouch(float y_changed) {

        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;
        // y_changed is measured from the touch-down point and is negative when the finger moves
        // up. Example: range 1080, mAudioMax 15, y_changed -216 gives delta 3, and with mVol 7 the
        // volume becomes 10, clamped to 0 through mAudioMax.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        // A drag too short to make a whole step leaves mTouchAction unchanged, so it can still
        // become a brightness or seek gesture.
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = TOUCH_VOLUME;
            handleProgress(vol);
            showInfo("\u00A0" + Integer.toString(vol),
                    1000, R.drawable.supreme_volume);
        }
    }

    private void handleProgress(int vol) {
        // The bar reuses the same fade-then-hide pattern as showInfo, so it flashes the new value
        // and disappears.
        ProgressBar swaz_pb = (ProgressBar) findViewById(R.id.progressBarToday);
        swaz_pb.setProgress(vol);

        swaz_pb.setVisibility(View.VISIBLE);
        Animation animation = swaz_pb.getAnimation();
        if (animation != null && Util.isFroyoOrLater())
            cancelAnim(animation);

        mAnimationProgress.reset();
        swaz_pb.startAnimation(mAnimationProgress);
        swaz_pb.setVisibility(View.INVISIBLE);
    }

    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        // Initialize the layoutParams screen brightness
        try {
            // Reads the system brightness (0 to 255) and scales it to the window's 0 to 1 range;
            // if the setting cannot be read, 0.01 is used.
            brightnesstemp = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {

        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        mIsFirstBrightnessGesture = false;
    }

    private void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        // The window brightness starts from the system value on the first brightness drag only.
        if (mIsFirstBrightnessGesture)
            initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        // Set delta : 0.07f is arbitrary
        float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;
        // Estimate and adjust Brightness
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The lower bound of 0.01 keeps the screen from going fully dark.
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta,
                0.01f), 1);
        // Set Brightness
        getWindow().setAttributes(lp);
        // Brightness is shown on a 0 to 15 scale; 0.5 gives 7.5, which rounds to 8.
        int brightHowMuch = Math.round(lp.screenBrightness * 15);
        handleProgress(brightHowMuch);
        showInfo("\u00A0" + brightHowMuch,
                1000, R.drawable.supreme_brightness);

    }

    private void doSeekTouch(float coef, float gesturesize, boolean seek) {

        // Only mostly horizontal drags (coef at most 0.5) of at least 1 cm are handled as seeks.
        if (coef > 0.5 || Math.abs(gesturesize) < 1)
            return;
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK)
            return;
        mTouchAction = TOUCH_SEEK;
        // While the finger moves, only the controller and the target time are shown; the seek is
        // done on ACTION_UP.
        if (!seek) {
            showOverlay();
        }
        long length = mVideoView.getDuration();
        long time = mVideoView.getCurrentPosition();
        // Seek jump algorithm
        int jump = (int) (Math.signum(gesturesize) * ((600000 * Math.pow(
                gesturesize / 8, 4)) + 3000));

        // Keeps the target inside the video. Example: at 100000 ms of 120000, a jump of 40500
        // becomes 20000, so the seek lands on the end.
        if (jump > 0 && (jump + time > length)) {
            jump = (int) (length - time);
        }
        if (jump < 0 && (jump + time < 0)) {
            jump = (int) -time;
        }
        // Jump !
        if (seek && mIsSeekable) {

            mVideoView.seekTo(time + jump);

        }

        // Show the jump's size
        showInfo(
                String.format("%s [%s%s]",
                        MediaUtility.millisToString(time + jump),
                        (jump >= 0) ? "+" : "",
                        MediaUtility.millisToString(jump)), 1000, 0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the controls are locked, every touch only flashes the unlock button and is
        // consumed.
        if (mMediaController != null && mMediaController.isLocked()) {
            showLocked(false);
            return true;
        }
        // No volume/brightness action if coef < 2
        final DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);
        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels,
                    screen.heightPixels);
        // Offsets are taken from the ACTION_DOWN point stored in mTouchX and mTouchY.
        float y_changed = event.getRawY() - mTouchY;
        float x_changed = event.getRawX() - mTouchX;
        // coef is the ratio of vertical to horizontal movement; with no horizontal movement it
        // becomes infinite, which counts as vertical.
        float coef = Math.abs(y_changed / x_changed);
        // Converts the horizontal pixel offset to centimetres using the screen's horizontal dpi.
        float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

        // Actions :
        // -Volume
        // -Brightness
        // -Seek
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchY = event.getRawY();
            mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mTouchAction = TOUCH_NONE;
            mTouchX = event.getRawX();
            break;
        case MotionEvent.ACTION_MOVE:

            // Drags more than twice as tall as wide are volume or brightness gestures; the side is
            // chosen by where the touch started.
            if (coef > 2) {
                // Volume (Up or Down - Right side)
                if (!mEnableBrightnessGesture || mTouchX > (screen.widthPixels / 2))
                    doVolumeTouch(y_changed);
                // Brightness (Up or Down - Left side)
                if (mEnableBrightnessGesture
                        && mTouchX < (screen.widthPixels / 2))
                    doBrightnessTouch(y_changed);
            }

            doSeekTouch(coef, xgesturesize, false);

            break;
        case MotionEvent.ACTION_UP:

            doSeekTouch(coef, xgesturesize, true);
            break;

        }
        // The event counts as consumed only after a gesture has claimed it.
        return mTouchAction != TOUCH_NONE;
    }

    /**
     * Passing true hides the unlock button at once; false first starts its fade animation.
     */
    private void showLocked(boolean inNoAnim) {
        if (!inNoAnim) {
            mUnlockBtn.setVisibility(View.VISIBLE);
            Animation animation = mUnlockBtn.getAnimation();
            if (animation != null && Util.isFroyoOrLater())
                cancelAnim(animation);
            mAnimation2.reset();
            mUnlockBtn.startAnimation(mAnimation2);
        }
        mUnlockBtn.setVisibility(View.INVISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void cancelAnim(Animation animation) {
        animation.cancel();
    }

    @Override
    public void onMediaPlayerLocked() {
        showInfo(getString(R.string.locked), 1000, 0);
        showLocked(false);

    }

    /**
     * Cycles the video layout: 0 - 100%, 1 - fit screen, 2 - stretch,
     * 3 - crop.
     * 
     * @param inView
     */
    public void changeLayout(View inView) {
        // Example: from fit screen (1), taps go to stretch (2), crop (3), then wrap from 4 back to
        // 100% (0).
        ImageButton view = (ImageButton) inView;
        ++mVideoLayout;
        if (mVideoLayout == 4) {
            mVideoLayout = 0;
        }
        switch (mVideoLayout) {
        case 0:
            mVideoLayout = 0;
            showInfo(getString(R.string._100_), 1000, 0);
            view.setImageResource(R.drawable.mediacontroller_sreen_size_100);
            break;
        case 1:
            mVideoLayout = 1;
            showInfo(getString(R.string.fit_screen), 1000, 0);
            view.setImageResource(R.drawable.mediacontroller_screen_fit);
            break;
        case 2:
            mVideoLayout = 2;
            showInfo(getString(R.string.stretch), 1000, 0);
            view.setImageResource(R.drawable.mediacontroller_screen_size);
            break;

        case 3:
            mVideoLayout = 3;
            showInfo(getString(R.string.crop), 1000, 0);
            view.setImageResource(R.drawable.mediacontroller_sreen_size_crop);
            break;

        }
        // Applies the layout with an aspect ratio argument of 0.
        mVideoView.setVideoLayout(mVideoLayout, 0);

    }

    public static void setFolderMediaList(ArrayList<VideoFile> inAllFolderUrls) {
        mAllFolderVideos = inAllFolderUrls;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUI() {
        if (Util.hasHoneycomb()) {
            // Whenever the navigation bar comes back, the controller is shown, and if it is locked
            // the unlock button is flashed as well.
            mRoot.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        mMediaController.show();
                        if (mMediaController != null
                                && mMediaController.isLocked())
                            showLocked(false);

                    }

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showSystemUi(boolean visible) {
        if (Util.isICSOrLater()) {
            // Visible clears all flags; otherwise the navigation bar is hidden and the status bar
            // dimmed.
            int flag = visible ? View.SYSTEM_UI_FLAG_VISIBLE
                    : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            mRoot.setSystemUiVisibility(flag);
        } else if (Util.isHoneycombOrLater())
            showSystemUIForHoneyComb(visible);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSystemUIForHoneyComb(boolean visible) {

    }

    @Override
    public void onNavigationHidden(boolean inFlag) {
        // The flag from the controller is passed straight through as the visible argument.
        showSystemUi(inFlag);
    }

    @Override
    public void onFavouriteClicked(View inView) {
        try {
            // The data source is fetched lazily on the first favourite tap and kept for later
            // ones.
            if (mDatabase == null)
                mDatabase = CommentsDataSource.getInstance();
            if (mCurPlayingPath != null) {
                // The favourite is keyed by the path's hash code, named "Favourite Stream" when no
                // name was given, and stamped with the current time; the insert runs in
                // FavInsertTask.
                new FavInsertTask(
                        mDatabase,
                        false).execute(new FavourateInfo(mCurPlayingPath
                        .hashCode(), mCurPlayingName != null ? mCurPlayingName
                        : "Favourite Stream", mThumbPath, mCurPlayingPath,
                        System.currentTimeMillis(), mSubTitlePath));
                Toast.makeText(this, R.string.added_to_favourites,
                        Toast.LENGTH_SHORT).show();
            }

            // The button shows the clicked background even when there is no current path, and any
            // exception or error from this method is swallowed.
            inView.setBackgroundResource(R.drawable.fav_btn_clicked);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
    }

}
