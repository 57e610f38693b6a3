/*
 * Stand-in for the Vitamio library's MediaController. Vitamio is a renderer with native decoders that
 * is not rebuilt here; its stand-ins hand playback to Android's MediaPlayer. This controller is the
 * project's own HWMediaController, so both players have the same lock and favourite controls.
 */
package io.vov.vitamio.widget;

import android.content.Context;

import com.belmerio.videoplayerhd.views.HWMediaController;

public class MediaController extends HWMediaController {

    public MediaController(Context inContext) {
        super(inContext);
    }
}
