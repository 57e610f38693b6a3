/*
 * Stand-in for the Vitamio library's LibsChecker. Vitamio is a renderer with native decoders that is
 * not rebuilt here; its stand-ins hand playback to Android's MediaPlayer, so there are no native
 * libraries to check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /**
     * Always true: playback goes through Android's own player, which needs no libraries.
     */
    public static boolean checkVitamioLibs(Activity inActivity) {
        return true;
    }
}
