/*
 * Plays one video from a local URI or a URL through Android's VideoView, driven by a custom
 * controller, and on completion steps to the next entry of the shared list
 * HDVideoPlayer.mAllFolderVideos. Drag gestures change music volume (right half of the screen),
 * window brightness (left half) or playback position (horizontal). mTouchAction is reset on each
 * ACTION_DOWN and then held by the first gesture that acts, so one drag drives only one control.
 * On a playback error it returns RESULT_CANCELED with the current index, path and subtitle, and
 * mIsNotDone keeps the shared list alive through onDestroy. The play position is saved in onPause
 * and restored in onResume.
 */
package com.belmerio.videoplayerhd;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.VideoView;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.MediaUtility;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.tasks.FavInsertTask;
import com.belmerio.videoplayerhd.views.HWMediaController;

import io.vov.vitamio.videoview.OnLockedListner;

public class HardWareHDVideoPlayer extends AdmobAdActivity implements OnLockedListner {
	private VideoView mVideoView;
	private String mThumbPath;
	private CommentsDataSource mDatabase;
	protected boolean mIsAdLoaded;
	private boolean mIsPlaying;
	private String mCurPlayingName;
	private String mCurPlayingPath;
	protected String mCurSubTitlePath;
	protected boolean mIsNotDone;
	
	/**
	 * Index of the playing video in HDVideoPlayer.mAllFolderVideos; -1 means the video is not part
	 * of that list, so handleNextVideo never advances.
	 */
	private int mCurItemPosition = -1;

	private HWMediaController mMediaController;
	private View mProgressIndicator;
	private boolean mIsSeekable;

	private int mVideoLayout;

	private boolean mIsRunning;
	/**
	 * mTouchY and mTouchX hold the ACTION_DOWN point in raw screen pixels, and mVol holds the
	 * music volume at that moment; every move is measured against these.
	 */
	private float mTouchY, mTouchX, mVol;
	private AudioManager mAudioManager;
	private int mAudioMax;

	/**
	 * Pixel span that one full-range drag covers, taken from the shorter screen side on the first
	 * touch; 0 means not yet measured.
	 */
	private int mSurfaceYDisplayRange;
	private boolean mEnableBrightnessGesture;

	private boolean mIsFirstBrightnessGesture;

	private AlertDialog mAlert;
	private Animation mAnimation1, mAnimation2, mAnimationProgress;

	public static final String SUB_TITLE = "sub_title";

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;
	/**
	 * Which gesture owns the current drag, one of the TOUCH_ constants.
	 */
	private int mTouchAction;

	/**
	 * Playback position in milliseconds saved by onPause; 0 means nothing to restore.
	 */
	private int mPosition;

	private TextView mInfo;

	private View mUnlockBtn;

	private View mRoot;
	
	protected TextView mSubtitleView;
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.hwvideoplayer);
		mRoot = findViewById(R.id.main_content); 
		
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mSubtitleView = (TextView) findViewById(R.id.subtitle_view);

		mVideoLayout = 0;
		mIsFirstBrightnessGesture = true;
		mInfo = (TextView) findViewById(R.id.player_overlay_info);
		mUnlockBtn = findViewById(R.id.unlock_btn);	
		

		mIsRunning = true;

		mEnableBrightnessGesture = true;

		mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out2);		
		mAnimationProgress = AnimationUtils.loadAnimation(this, R.anim.fade_out_rotate);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioMax = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		
		Intent intent = getIntent();
		// A data_url extra wins over the intent's data URI, and only the data URI case reads
		// cur_item_position, so URL playback never advances to a next video.
		String urlData = intent.getStringExtra("data_url");

		String path;
		if (urlData == null) {
			path = intent.getData().toString();
			mCurItemPosition = intent.getIntExtra("cur_item_position",-1);
		} else {
			path = urlData;
		}

		mIsSeekable = true;
		// Must run before any seek, since stream and playlist paths turn mIsSeekable off.
		setSeekable(path);

		mVideoView.setVideoPath(path.trim());

		mCurPlayingPath = path;

		mCurPlayingName = intent.getStringExtra("name");
		mThumbPath = intent.getStringExtra("logopath");

		mProgressIndicator = findViewById(R.id.progessindicator);

		mMediaController = new HWMediaController(this);
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();
		mMediaController.setControlLockedListner(this);
		mMediaController.setMediaPlayer(mVideoView);
        
		mCurSubTitlePath = getIntent().getStringExtra(SUB_TITLE);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaController.show();
				// The loading indicator stays visible until the first frame is ready.
				if (mProgressIndicator != null) {
					mProgressIndicator.setVisibility(View.GONE);
				}
				if (mIsAdLoaded == false) {
					mIsAdLoaded = true;
				}
				mIsPlaying = true;
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Hands the caller enough state to resume or retry this video, and mIsNotDone
				// stops onDestroy from clearing the shared folder list.
				Intent data = new Intent();
				data.putExtra("cur_item_position", mCurItemPosition);
				data.putExtra("CUR_VIDEO_PATH", mCurPlayingPath);
				data.putExtra("CUR_VIDEO_SUBTUTLE", mCurSubTitlePath);
				mIsNotDone = true;
				setResult(RESULT_CANCELED, data);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stays in the activity while a next folder video exists, otherwise closes it.
				if (!handleNextVideo()) {
					finish();
				} 
			}
		});

		mUnlockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaController != null) {
					mMediaController.setUnlocked();
					showInfo(getString(R.string.unlocked), 1000, 0);
					// true hides the unlock button at once, with no fade.
					showLocked(true);
				}
			}
		});
		
		if(Util.hasHoneycomb()){
			hideSystemUI();
		}
	}
	
	/**
	 * Advances only when a next entry exists, e.g. position 2 in a list of 4 moves to 3, while
	 * position 3 returns false. Any exception also yields false, so the caller finishes the
	 * activity.
	 */
	protected boolean handleNextVideo() {
		try {
			if (mCurItemPosition > -1
					&& HDVideoPlayer.mAllFolderVideos != null
					&& (mCurItemPosition + 1) < HDVideoPlayer.mAllFolderVideos.size()) {
				mCurItemPosition++;
				final VideoFile vFile = HDVideoPlayer.mAllFolderVideos.get(mCurItemPosition);
				mVideoView.setVideoPath(vFile.getPath());
				mCurPlayingPath = vFile.getPath();
				mCurSubTitlePath = vFile.getSubTitlePath();
				mCurPlayingName = vFile.getName();
				mThumbPath = vFile.getPath();
				mVideoView.start();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Marks the path unseekable when it starts with rtsp, rtmp, MMSH, mmsh or mms, or ends in m3u8
	 * in any case; other paths keep the earlier true.
	 */
	private void setSeekable(String inPath) {
		try {
			if (inPath != null
					&& (inPath.startsWith("rtsp")
							|| inPath.startsWith("rtmp")
							|| inPath.startsWith("MMSH")
							|| inPath.startsWith("mmsh")
							|| inPath.startsWith("mms") || inPath
								.toLowerCase().endsWith("m3u8"))) {
				mIsSeekable = false;
			}
		} catch (Exception e) {
		}
	}

	protected void onDestroy() {

		super.onDestroy();
		mAudioManager = null;
		// On a normal exit the shared folder list is released; after an error it is kept for the
		// caller.
		if (!mIsNotDone) {
			HDVideoPlayer.mAllFolderVideos = null;
		}
		if (mMediaController != null) {
			mMediaController.setControlLockedListner(null);
			mMediaController = null;
		}
	}

	private void createDialog(String inNoNetworkTitle, String inMessage) {
		// The dialog is only shown while the activity is resumed; both OK and cancel close the
		// player.
		if (mIsRunning == true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(inNoNetworkTitle)
			       .setMessage(inMessage)
			       .setCancelable(true)
			       .setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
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

	protected void onResume() {
		// Seeks before start so playback resumes where onPause left it; the position is cleared so
		// it is used once. Unseekable streams keep the saved value and simply restart.
		if (mPosition > 0 && mVideoView != null && mIsSeekable) {
			mVideoView.seekTo(mPosition);
			mPosition = 0;
		}
		super.onResume();
		mIsRunning = true;
		mVideoView.start();
	}

	protected void onPause() {
		if (mVideoView != null) {
			// Saved before pause so onResume can restore it.
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
		mIsRunning = false;
	}

	private void showOverlay() {
		if (mMediaController != null) {
			if (!mMediaController.isShowing()) {
				mMediaController.show();
			}
		}
	}

	/**
	 * Shows an overlay message with an optional bottom drawable (0 for none). Any fade still
	 * running is cancelled on Froyo and later, so a fresh message restarts the fade; the view is
	 * then marked invisible, so it stays hidden once the fade ends.
	 */
	private void showInfo(String text, int duration, int inResId) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, inResId);
		
		Animation an = mInfo.getAnimation();
		if (an != null) {
			if(Util.isFroyoOrLater()){
				cancelAnim(an);
			}
		}	
		
 		mAnimation1.reset();
		mInfo.startAnimation(mAnimation1);
		mInfo.setVisibility(View.INVISIBLE);
	}

	/**
	 * Upward drags raise volume. Example: range 1080 px, max 15, start volume 7, drag up 216 px
	 * gives y_changed -216, delta 3 and volume 10. The result is clamped to 0..mAudioMax, and a
	 * drag under one volume step does nothing and does not claim the gesture.
	 */
	private void doVolumeTouch(float y_changed) {
		if (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_VOLUME) {
			int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
			int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
			if (delta != 0) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
						0);
				mTouchAction = TOUCH_VOLUME;
				handleProgress(vol);
				showInfo("\u00A0" + Integer.toString(vol), 1000,
						R.drawable.supreme_volume);
			}
		}
	}
	
	/**
	 * Shared by volume (0..mAudioMax) and brightness (0..15) to flash the level bar with a
	 * rotating fade.
	 */
	private void handleProgress(int vol) {
		ProgressBar swaz_pb = (ProgressBar)findViewById(R.id.progressBarToday);

		// Setting progress on the progress bar.
		swaz_pb.setProgress(vol);

		swaz_pb.setVisibility(View.VISIBLE);

		Animation an = swaz_pb.getAnimation();
		if(an != null){
			if(Util.isFroyoOrLater()) cancelAnim(an);	
		}	
		
		mAnimationProgress.reset();
		swaz_pb.startAnimation(mAnimationProgress);
		swaz_pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Seeds the window brightness from the system setting on the 0..255 scale, e.g. 128 gives
	 * about 0.502, or 0.01 when the setting is missing, so later deltas start from the real level.
	 */
	private void initBrightnessTouch() {
		float brightnesstemp = 0.01f;
		try {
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

	/**
	 * Claims the gesture even when the change is zero. A full-range upward drag raises brightness
	 * by 0.07, and the result is kept within 0.01..1; the shown level is brightness times 15, e.g.
	 * 0.6 shows 9.
	 */
	private void doBrightnessTouch(float y_changed) {
		if (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_BRIGHTNESS) {
			if (mIsFirstBrightnessGesture) {
				initBrightnessTouch();
			}
			mTouchAction = TOUCH_BRIGHTNESS;

			// Set delta : the 0.07f factor scales the gesture to a brightness change
			float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;

			// Estimate and adjust Brightness
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = Math.min(
					Math.max(lp.screenBrightness + delta, 0.01f), 1);
			// Set Brightness
			getWindow().setAttributes(lp);

			int brightHowMuch = Math.round(lp.screenBrightness * 15);		
			
			handleProgress(brightHowMuch);
			
			showInfo("\u00A0" + brightHowMuch,
					1000, R.drawable.supreme_brightness);
		}
	}

	/**
	 * coef above 0.5 means the drag is mostly vertical, and gesturesize is the horizontal travel
	 * in centimetres; moves under 1 cm are ignored. While moving it only previews the target, and
	 * on release it seeks if the source allows.
	 */
	private void doSeekTouch(float coef, float gesturesize, boolean seek) {
		if (coef > 0.5 || Math.abs(gesturesize) < 1) {
			return;
		}
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK) {
			return;
		}
		mTouchAction = TOUCH_SEEK;

		if (!seek) {
			showOverlay();
		}

		long length = mVideoView.getDuration();
		int time = (int) mVideoView.getCurrentPosition();

		// Size of the jump, growing with the fourth power of the gesture size
		int jump = (int) (Math.signum(gesturesize)
				* ((600000 * Math.pow((gesturesize / 8), 4)) + 3000) );

		// Adjust the jump
		if ((jump > 0) && ((time + jump) > length)) {
			jump = (int) (length - time);
		}
		if (jump < 0 && (time + jump) < 0) {
			jump = - time;
		}

		// Jump !
		if (seek && mIsSeekable== true) {
			mVideoView.seekTo(time + jump);
		}
		
		showInfo(
				String.format("%s [%s%s]", MediaUtility.millisToString(time
						+ jump), jump >= 0 ? "+" : "", MediaUtility
						.millisToString(jump)), 1000, 0);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// While the controller is locked, every touch only flashes the unlock button and is
		// consumed.
		if (mMediaController != null
				&& mMediaController.isLocked() == true) {
			showLocked(false);
			return true;
		} else {
			DisplayMetrics screen = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screen);
			if (mSurfaceYDisplayRange == 0) {
				mSurfaceYDisplayRange = Math.min(screen.widthPixels,
						screen.heightPixels);
			}

			float y_changed = event.getRawY() - mTouchY;
			float x_changed = event.getRawX() - mTouchX;

			// coef is the gradient's move to determine a neutral zone
			float coef = Math.abs(y_changed / x_changed);
			// Converts pixels to centimetres using the horizontal density.
			float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchY = event.getRawY();
				mVol = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				mTouchAction = TOUCH_NONE;
				mTouchX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:

				// No volume/brightness action if coef < 2
				if (coef > 2) {
					// With brightness gestures on, the starting x picks the control: right half
					// for volume, left half for brightness.
					if (!mEnableBrightnessGesture || mTouchX > screen.widthPixels / 2)
							doVolumeTouch(y_changed);
						if (mEnableBrightnessGesture && mTouchX < screen.widthPixels / 2)
							doBrightnessTouch(y_changed);
				}
				doSeekTouch(coef, xgesturesize, false);

				break;
			case MotionEvent.ACTION_UP:
				doSeekTouch(coef, xgesturesize, true);
				break;
			}
		}
		// Reports the event as handled only once a gesture has claimed it.
		return mTouchAction != TOUCH_NONE;
	}

	/**
	 * false fades the unlock button in and out; true just hides it.
	 */
	private void showLocked(boolean inNoAnim) {
		if(inNoAnim == false){
			mUnlockBtn.setVisibility(View.VISIBLE);			
			Animation an = mUnlockBtn.getAnimation();
			if(an != null){
				if(Util.isFroyoOrLater()) cancelAnim(an);	
			}	
			mAnimation2.reset();
			mUnlockBtn.startAnimation(mAnimation2);
		}
		mUnlockBtn.setVisibility(View.INVISIBLE);			
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void cancelAnim(Animation an) {
		an.cancel();
	}

	@Override
	public void onMediaPlayerLocked() {
		showInfo(getString(R.string.locked), 1000, 0);
		showLocked(false);
	}

	/**
	 * Cycles the fit mode 0→1→2→3→0, showing its label and setting the button icon to match.
	 */
	public void changeLayout(View view) {
		ImageButton mediaController_fitBtn = (ImageButton) view;
		mVideoLayout++;
		if (mVideoLayout == 4) {
			mVideoLayout = 0;
		}
		switch (mVideoLayout) {
		case 0:
		    mVideoLayout = 0;
			showInfo(getString(R.string._100_), 1000, 0);
			mediaController_fitBtn.setImageResource(R.drawable.mediacontroller_sreen_size_100);
			break;
		case 1:
			mVideoLayout = 1;
			showInfo(getString(R.string.fit_screen), 1000, 0);
			mediaController_fitBtn.setImageResource(R.drawable.mediacontroller_screen_fit);
			break;
		case 2:
			mVideoLayout = 2;
			showInfo(getString(R.string.stretch), 1000, 0);
			mediaController_fitBtn.setImageResource(R.drawable.mediacontroller_screen_size);
			break;
		case 3:
			mVideoLayout = 3;
			showInfo(getString(R.string.crop), 1000, 0);
			mediaController_fitBtn.setImageResource(R.drawable.mediacontroller_sreen_size_crop);
			break;
		}
	}	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideSystemUI() {
		if(Util.hasHoneycomb()){
			mRoot.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the navigation bar comes back, the controller is shown, and if it is
					// locked the unlock button flashes too.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						mMediaController.show();
						if (mMediaController != null
								&& mMediaController.isLocked() == true) {
							showLocked(false);
						}
					}
				}
			});
		}
	}
	

    
    @Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// RESULT_OK with an empty intent separates a normal exit from the RESULT_CANCELED sent on
		// error.
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void showSystemUi(boolean visible) {
		if(Util.isICSOrLater()){
            // Hiding sets low-profile and hide-navigation flags; showing clears all flags.
            int flag = visible ? 0 : View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            mRoot.setSystemUiVisibility(flag);	
		}else if(Util.isHoneycombOrLater()){
			showSystemUIForHoneyComb(visible);
		}
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSystemUIForHoneyComb(boolean visible){
    }

	@Override
	public void onNavigationHidden(boolean inFlag) {
		// The controller's flag is passed on unchanged as the visibility request.
		showSystemUi(inFlag);
	}
	
	@Override
	public void onFavouriteClicked(View inView) {
		try {
			if (mDatabase == null) {
				// The data source is fetched lazily on the first favourite tap and reused
				// afterwards.
				mDatabase = CommentsDataSource.getInstance();
			}
			if (mCurPlayingPath != null) {
				final FavInsertTask task = new FavInsertTask(mDatabase, false);
				// The id is the path's hash, so the same path always maps to the same id; the
				// insert runs in the background task.
				final FavourateInfo favInfo = new FavourateInfo(
						mCurPlayingPath.hashCode(), mCurPlayingName, mThumbPath,
						mCurPlayingPath, System.currentTimeMillis(), mCurSubTitlePath);
				task.execute(favInfo);
				Toast.makeText(this, R.string.added_to_favourites,
						Toast.LENGTH_SHORT).show();
			}
			// The button background changes even when no path is set.
			inView.setBackgroundResource(R.drawable.fav_btn_clicked);
		} catch (Exception e) {

		}
	}
}
