/*
 * Plays one raw sound resource in a seamless loop using two MediaPlayers. The current player is
 * chained with setNextMediaPlayer to a prepared next one. When the current one completes, it is
 * released, the next becomes current, and a fresh next is created and chained. stop releases both
 * players, so playing again needs a new instance. A static field remembers the most recently
 * constructed instance.
 */
package com.lanvidor.a10minrain.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanvidor.a10minrain.entitiy.RainAsset;
import com.lanvidor.a10minrain.util.ResUtil;

public class LoopMediaPlayer {
    //The most recently created player
    private static LoopMediaPlayer latestPlayer;

    public static final String TAG = LoopMediaPlayer.class.getSimpleName();
    private Context mContext = null;

    private int mResId = 0;
    /**
     * Loop count used only for logging. It starts at 1 for the first pass.
     */
    private int mCounter = 1;
    private MediaPlayer mCurrentPlayer = null;
    private MediaPlayer mNextPlayer = null;



    /**
     * One listener shared by every player that becomes current, so each swap reattaches this same
     * object.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // release the current media player
            mediaPlayer.release();
            // swap!
            mCurrentPlayer = mNextPlayer;
            // Must run after the swap so that the new current player is the one chained to the new
            // next player and given this listener.
            createNextMediaPlayer();
            Log.d(TAG, String.format("Loop #%d", ++mCounter));
        }
    };
    private final RainAsset rainAsset;

    public LoopMediaPlayer(Context context, RainAsset rainAsset) {
        mContext = context;
        // The raw resource id comes from the asset's link through ResUtil.
        mResId = ResUtil.getRainSound(rainAsset.getLink());
        this.rainAsset = rainAsset;
        mCurrentPlayer = MediaPlayer.create(mContext, mResId);
        mCurrentPlayer.setOnPreparedListener(mp -> mCurrentPlayer.start());

        LoopMediaPlayer.latestPlayer = this;

        createNextMediaPlayer();
    }

    public static LoopMediaPlayer getLatest() {
        return LoopMediaPlayer.latestPlayer;
    }

    private void createNextMediaPlayer() {
        mNextPlayer = MediaPlayer.create(mContext, mResId);
        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Stops the next player first, then the current one. Each is guarded separately, so an
     * IllegalStateException on one is ignored and still lets the other be stopped.
     */
    public void stop() {
        try {
            mNextPlayer.stop();
            mNextPlayer.release();
        } catch (IllegalStateException ex) {
        }
        try {
            mCurrentPlayer.stop();
            mCurrentPlayer.release();
        } catch (IllegalStateException ex) {
        }
    }

    public RainAsset getRainAsset() {
        return rainAsset;
    }

    /**
     * Defaults to true, so a player whose isPlaying check throws counts as paused.
     */
    public boolean isPause() {
        boolean isPause=true;
        try {
            isPause= !mCurrentPlayer.isPlaying();
        }catch (IllegalStateException e)
        {
        }
        return isPause;
    }

    public Context getContext() {
        return mContext;
    }
}
