/*
 * Plays spoken audio clips for a push-up counter. Static tables, filled once when the class loads,
 * map counts 1 to 20 to clips and hold a pool of four praise clips for every other count. Each
 * clip plays on its own MediaPlayer, which frees itself when playback ends.
 */
package com.miui.mitag.pushup;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseIntArray;

import java.util.Random;

public class SoundUtils {
    /**
     * Keys 1 to 20; the entries for 10, 15 and 20 are the greate, nice and wow clips rather than
     * spoken numbers.
     */
    private static final SparseIntArray sCountWavIds = new SparseIntArray();
    /**
     * Keys are exactly 0 to 3, so any value of nextInt(size()) finds an entry.
     */
    private static final SparseIntArray sPraiseIds;
    private static Random sRandom = new Random();

    static {
        sCountWavIds.put(1, R.raw.one);
        sCountWavIds.put(2, R.raw.two);
        sCountWavIds.put(3, R.raw.three);
        sCountWavIds.put(4, R.raw.four);
        sCountWavIds.put(5, R.raw.five);
        sCountWavIds.put(6, R.raw.six);
        sCountWavIds.put(7, R.raw.seven);
        sCountWavIds.put(8, R.raw.eight);
        sCountWavIds.put(9, R.raw.nine);
        sCountWavIds.put(10, R.raw.greate);
        sCountWavIds.put(11, R.raw.eleven);
        sCountWavIds.put(12, R.raw.twelve);
        sCountWavIds.put(13, R.raw.thirteen);
        sCountWavIds.put(14, R.raw.fourteen);
        sCountWavIds.put(15, R.raw.nice);
        sCountWavIds.put(16, R.raw.sixteen);
        sCountWavIds.put(17, R.raw.seventeen);
        sCountWavIds.put(18, R.raw.eighteen);
        sCountWavIds.put(19, R.raw.nineteen);
        sCountWavIds.put(20, R.raw.wow);
        sPraiseIds = new SparseIntArray();
        sPraiseIds.put(0, R.raw.nice);
        sPraiseIds.put(1, R.raw.greate);
        sPraiseIds.put(2, R.raw.powerful);
        sPraiseIds.put(3, R.raw.wow);
    }

    /**
     * The caller keeps no reference to the player; the completion listener releases it once the
     * clip finishes.
     */
    public static void playSound(Context context, int resId) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp2) {
                mp2.release();
            }
        });
        mp.start();
    }

    public static void playCount(Context context, int count) {
        // The -1 default marks a count with no clip: playCount(7) gets R.raw.seven, while
        // playCount(0) or playCount(25) falls through to a random praise clip.
        int resId = sCountWavIds.get(count, -1);
        if (resId == -1) {
            // Counts without a dedicated clip get a random praise clip
            resId = sPraiseIds.get(sRandom.nextInt(sPraiseIds.size()));
        }
        if (resId != -1) {
            playSound(context, resId);
        }
    }
}
