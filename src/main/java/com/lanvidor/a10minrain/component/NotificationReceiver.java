/*
 * Handles the notification's exit broadcast. It stops the foreground MediaPlayerService, stops the
 * holder's looping player if one exists, and finishes the list screen through its static
 * reference.
 */
package com.lanvidor.a10minrain.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvidor.a10minrain.activity.ListActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mediaServiceIntent = new Intent(context, MediaPlayerService.class);
        context.stopService(mediaServiceIntent);
        LoopMediaPlayer loopMediaPlayer = PlayerHolder.getInstance().getLoopMediaPlayer();
        if (loopMediaPlayer != null) {
            loopMediaPlayer.stop();
        }
        // Relies on ListActivity.onCreate having set activity earlier in this process.
        ListActivity.activity.finish();

    }
}
