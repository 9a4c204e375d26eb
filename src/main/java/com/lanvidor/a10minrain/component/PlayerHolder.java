/*
 * Lazily created, process-wide holder of the play list loaded at startup and of the one active
 * LoopMediaPlayer. The list object it keeps is the same one the list adapter displays.
 */
package com.lanvidor.a10minrain.component;

import android.content.Context;

import com.lanvidor.a10minrain.entitiy.RainAsset;

import java.util.List;

public class PlayerHolder {
    private LoopMediaPlayer loopMediaPlayer;

    private List<RainAsset> playList;

    private static PlayerHolder playerHolder;

    private PlayerHolder() {
    }

    public static PlayerHolder getInstance() {
        if (playerHolder == null) {
            playerHolder = new PlayerHolder();
        }

        return playerHolder;
    }

    /**
     * Stops the previous player before replacing it, so callers switching assets need not stop it
     * themselves.
     */
    public void createPlayer(Context context, RainAsset asset) {
        if (this.loopMediaPlayer != null) {
            this.loopMediaPlayer.stop();
        }
        this.loopMediaPlayer = new LoopMediaPlayer(context, asset);

    }

    /**
     * Needs an existing player, because it reads the context and asset from it. The old player is
     * replaced without a call to stop.
     */
    public void createPlayerLatest() {
        this.loopMediaPlayer = new LoopMediaPlayer(this.loopMediaPlayer.getContext(), this.loopMediaPlayer.getRainAsset());
    }

    public LoopMediaPlayer getLoopMediaPlayer() {
        return loopMediaPlayer;
    }

    public List<RainAsset> getPlayList() {
        return this.playList;
    }

    public void setPlayList(List<RainAsset> playList) {
        this.playList = playList;
    }
}
