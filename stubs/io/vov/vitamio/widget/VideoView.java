/*
 * Stand-in for the Vitamio library's VideoView. Vitamio is a renderer with native decoders that is
 * not rebuilt here; this stand-in hands playback to Android's MediaPlayer through Android's own
 * VideoView. It takes Vitamio's listener types and adapts them to Android's, and adds the layout
 * modes and the external .srt subtitles that the project uses.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.TimedText;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    /** Layout modes of setVideoLayout (1, fit, is the default case). */
    private static final int VIDEO_LAYOUT_ORIGIN = 0;
    private static final int VIDEO_LAYOUT_STRETCH = 2;
    private static final int VIDEO_LAYOUT_ZOOM = 3;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnTimedTextListener mOnTimedTextListener;
    /** The Android player of the current video once it is prepared, else null. */
    private android.media.MediaPlayer mPlayer;
    private int mBufferPercent = -1;
    private String mTimedTextPath;
    private int mTimedTextTrack = -1;
    private boolean mIsTimedTextShown;
    private int mVideoLayout = -1;
    private float mAspectRatio;

    public VideoView(Context inContext) {
        super(inContext);
        init();
    }

    public VideoView(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
        init();
    }

    public VideoView(Context inContext, AttributeSet inAttrs, int inDefStyle) {
        super(inContext, inAttrs, inDefStyle);
        init();
    }

    /**
     * The Android prepared listener stays installed: it keeps the player for the subtitle, buffering
     * and layout calls, then calls the Vitamio listener.
     */
    private void init() {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mPlayer = mp;
                mBufferPercent = VideoView.super.getBufferPercentage();
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        mBufferPercent = percent;
                        if (mOnBufferingUpdateListener != null)
                            mOnBufferingUpdateListener.onBufferingUpdate(new MediaPlayer(mp),
                                    percent);
                    }
                });
                if (mTimedTextPath != null && mTimedTextTrack < 0)
                    addTimedText();
                if (mVideoLayout >= 0)
                    setVideoLayout(mVideoLayout, mAspectRatio);
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(new MediaPlayer(mp));
            }
        });
    }

    @Override
    public void setVideoPath(String inPath) {
        forgetPlayer();
        super.setVideoPath(inPath);
    }

    @Override
    public void setVideoURI(Uri inUri) {
        forgetPlayer();
        super.setVideoURI(inUri);
    }

    /**
     * A new video gets a new player: what belonged to the old one is dropped.
     */
    private void forgetPlayer() {
        mPlayer = null;
        mBufferPercent = -1;
        mTimedTextPath = null;
        mTimedTextTrack = -1;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener inListener) {
        mOnPreparedListener = inListener;
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener inListener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return inListener.onError(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener inListener) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                inListener.onCompletion(new MediaPlayer(mp));
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener inListener) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return inListener.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    /**
     * Called from the moment the player is prepared (Android's VideoView takes the buffering
     * listener of its player for itself, so getBufferPercentage is answered here from then on).
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener inListener) {
        mOnBufferingUpdateListener = inListener;
    }

    @Override
    public int getBufferPercentage() {
        if (mPlayer == null || mBufferPercent < 0)
            return super.getBufferPercentage();
        return mBufferPercent;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener inListener) {
        mOnTimedTextListener = inListener;
    }

    public void seekTo(long inMsec) {
        super.seekTo((int) Math.min(inMsec, Integer.MAX_VALUE));
    }

    /**
     * Adds a subtitle file (.srt) to the current video: at once when the player is prepared, else
     * when it is.
     */
    public void addTimedTextSource(String inPath) {
        mTimedTextPath = inPath;
        mTimedTextTrack = -1;
        if (mPlayer != null)
            addTimedText();
    }

    public void setTimedTextShown(boolean inShown) {
        mIsTimedTextShown = inShown;
        selectTimedText();
        if (!inShown && mOnTimedTextListener != null)
            mOnTimedTextListener.onTimedText("");
    }

    /**
     * Adds the file as a SubRip track, takes the last timed-text track as its own and forwards
     * each text. A player that cannot do it shows no subtitles.
     */
    private void addTimedText() {
        try {
            mPlayer.addTimedTextSource(mTimedTextPath,
                    android.media.MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            android.media.MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mTimedTextTrack = i;
                    break;
                }
            }
            mPlayer.setOnTimedTextListener(new android.media.MediaPlayer.OnTimedTextListener() {

                @Override
                public void onTimedText(android.media.MediaPlayer mp, TimedText text) {
                    if (mOnTimedTextListener != null && mIsTimedTextShown)
                        mOnTimedTextListener.onTimedText(text == null
                                || text.getText() == null ? "" : text.getText());
                }
            });
            selectTimedText();
        } catch (Exception e) {
        }
    }

    private void selectTimedText() {
        if (mPlayer == null || mTimedTextTrack < 0)
            return;
        try {
            if (mIsTimedTextShown)
                mPlayer.selectTrack(mTimedTextTrack);
            else
                mPlayer.deselectTrack(mTimedTextTrack);
        } catch (Exception e) {
        }
    }

    /**
     * Sizes this view for a layout mode: 0 the video's own size, 1 fit inside the parent keeping
     * the aspect ratio, 2 stretch to the parent, 3 fill the parent keeping the aspect ratio
     * (cropped). inAspectRatio 0 takes the video's own ratio. The mode is applied again for each
     * prepared video.
     */
    public void setVideoLayout(int inLayout, float inAspectRatio) {
        mVideoLayout = inLayout;
        mAspectRatio = inAspectRatio;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        View parent = getParent() instanceof View ? (View) getParent() : null;
        int parentWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : metrics.widthPixels;
        int parentHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight()
                : metrics.heightPixels;
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            if (mPlayer != null) {
                videoWidth = mPlayer.getVideoWidth();
                videoHeight = mPlayer.getVideoHeight();
            }
        } catch (Exception e) {
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = parentWidth;
            videoHeight = parentHeight;
        }
        float videoRatio = inAspectRatio > 0 ? inAspectRatio : (float) videoWidth / videoHeight;
        boolean wider = videoRatio > (float) parentWidth / parentHeight;
        int width;
        int height;
        switch (inLayout) {
        case VIDEO_LAYOUT_ORIGIN:
            width = videoWidth;
            height = Math.round(videoWidth / videoRatio);
            break;
        case VIDEO_LAYOUT_STRETCH:
            width = parentWidth;
            height = parentHeight;
            break;
        case VIDEO_LAYOUT_ZOOM:
            width = wider ? Math.round(parentHeight * videoRatio) : parentWidth;
            height = wider ? parentHeight : Math.round(parentWidth / videoRatio);
            break;
        default:
            width = wider ? parentWidth : Math.round(parentHeight * videoRatio);
            height = wider ? Math.round(parentWidth / videoRatio) : parentHeight;
            break;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /**
     * Once a layout mode is set, the size it gave is kept: Android's VideoView would fit it back
     * to the video's aspect ratio.
     */
    @Override
    protected void onMeasure(int inWidthSpec, int inHeightSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mVideoLayout >= 0 && params != null && params.width > 0 && params.height > 0)
            setMeasuredDimension(params.width, params.height);
        else
            super.onMeasure(inWidthSpec, inHeightSpec);
    }
}
