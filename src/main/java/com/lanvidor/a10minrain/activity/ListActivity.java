/*
 * Shows the holder's play list as rows with a background image each, tracks which asset is
 * selected and whether it plays, and drives PlayerHolder to start or stop looping playback. Row
 * clicks compare the clicked asset with playing to decide whether to switch, pause or resume, and
 * the image button toggles the same state. Purple or white row text and the pause or play icon
 * mirror RainAsset.isPlaying. On creation it also binds a seek bar to music stream volume and
 * restarts the foreground MediaPlayerService.
 */
package com.lanvidor.a10minrain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvidor.a10minrain.R;
import com.lanvidor.a10minrain.component.MediaPlayerService;
import com.lanvidor.a10minrain.component.PlayerHolder;
import com.lanvidor.a10minrain.entitiy.RainAsset;
import com.lanvidor.a10minrain.util.ResUtil;

public class ListActivity extends AppCompatActivity {

    private static final String TAG = "List Activity";

    /**
     * Asset currently selected. It is null until the first row click, or set in onResume from the
     * live player. Its playing flag, not the MediaPlayer, decides whether a click pauses or
     * resumes.
     */
    private RainAsset playing;

    /**
     * Row text view last coloured as playing. It is reset to white when another row takes over.
     * getView reassigns it whenever it binds the playing asset's row.
     */
    private TextView lastClicked;

    /**
     * Play/pause toggle. It shows ic_media_pause while an asset plays and ic_media_play otherwise.
     */
    private ImageView imageView;

    private Intent playerIntent;

    /**
     * Set in onCreate to the newest instance so NotificationReceiver can finish the screen from
     * the notification's exit action.
     */
    public static ListActivity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        activity = this;
        ListView listView = findViewById(R.id.listView);
        // The adapter wraps the holder's list itself, so click positions index the same list the
        // click listener reads.
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(getOnItemClickListener());
        // The hardware volume keys then adjust the music stream, which is the same stream the seek
        // bar controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initSeekBarControls();


        imageView = findViewById(R.id.imageButton3);
        imageView.setOnClickListener(getPauseOnClickListener());
        startService();
    }


    /**
     * Stops any running MediaPlayerService and then starts it again. On API 26+ it is started as a
     * foreground service, and its onCreate calls startForeground.
     */
    public void startService()
    {
        Intent mediaServiceIntent = new Intent(this, MediaPlayerService.class);
        stopService(mediaServiceIntent);            // Stop a service that may already be running.

        // Create new Media Player Service for controlling the sound over the Foreground mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "startForegroundService()");
            startForegroundService(mediaServiceIntent);
        } else {
            Log.i(TAG, "startService()");
            startService(mediaServiceIntent);
        }
    }


    /**
     * Does nothing until a row has been chosen, because playing is null until then. Pausing stops
     * and releases the loop player instead of pausing it. Resuming therefore builds a new
     * LoopMediaPlayer, and playback restarts from the start of the track.
     */
    private View.OnClickListener getPauseOnClickListener() {
        return v -> {
            if (playing != null && playing.isPlaying()) {
                if (lastClicked != null) {
                    lastClicked.setTextColor(Color.WHITE);
                }
                if (PlayerHolder.getInstance().getLoopMediaPlayer() != null)
                    PlayerHolder.getInstance().getLoopMediaPlayer().stop();

                playing.setPlaying(false);

                imageView.setImageResource(android.R.drawable.ic_media_play);

            } else if (playing != null && !playing.isPlaying()) {
                if (lastClicked != null) {
                    lastClicked.setTextColor(Color.parseColor("#601bd8"));
                }
                playing.setPlaying(true);

                imageView.setImageResource(android.R.drawable.ic_media_pause);

                PlayerHolder.getInstance().createPlayer(this, playing);
            }


        };
    }

    /**
     * Switches to another asset. The old row is reset to white before the new row is coloured, so
     * a recycled view that held the old row ends coloured. The old asset is cleared before playing
     * is replaced.
     */
    private void playSound(RainAsset asset, TextView controlBox) {
        asset.setPlaying(true);
        if (lastClicked != null) {
            lastClicked.setTextColor(Color.WHITE);
        }
        controlBox.setTextColor(Color.parseColor("#601bd8"));

        if (playerIntent != null) {
            stopService(playerIntent);
        }
        // createPlayer stops the previous loop before building the new one, so one asset sounds at
        // a time.
        PlayerHolder.getInstance().createPlayer(this, asset);

        lastClicked = controlBox;

        if (playing != null) {
            playing.setPlaying(false);
        }
        playing = asset;

        imageView.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * A different asset, by equals, switches playback to it. The same asset toggles. Example:
     * clicking row 2 while row 2 plays pauses it, clicking it again resumes it, and clicking row 3
     * instead switches. The casts hold because simple_list_item_1 rows are TextViews.
     */
    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            RainAsset selectedAsset = PlayerHolder.getInstance().getPlayList().get(position);
            if (!selectedAsset.equals(playing)) {
                playSound(selectedAsset, (TextView) view);
            } else if (playing.isPlaying()) {
                pauseSound((TextView) view);
            } else if (!playing.isPlaying()) {
                resumeSound((TextView) view);
            }
        };
    }

    /**
     * Rebuilds the player for the current asset, so sound starts again from the track start.
     */
    private void resumeSound(TextView view) {
        playing.setPlaying(true);
        view.setTextColor(Color.parseColor("#601bd8"));
        PlayerHolder.getInstance().createPlayer(this, playing);
        imageView.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * Colour, flag and icon change only when a player exists. With none, the click leaves
     * everything as it was.
     */
    private void pauseSound(TextView view) {
        if (PlayerHolder.getInstance().getLoopMediaPlayer() != null) {
            PlayerHolder.getInstance().getLoopMediaPlayer().stop();
            view.setTextColor(Color.WHITE);
            playing.setPlaying(false);
            imageView.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * The row background is the drawable looked up by "rain" plus the asset key, so a key of 3
     * gives the name rain3. The text colour is reapplied on every bind because rows are recycled
     * views. The playing asset's row also becomes lastClicked, which keeps that field pointed at
     * the view now showing it.
     */
    private ArrayAdapter<RainAsset> getAdapter() {
        return new ArrayAdapter<RainAsset>(this, android.R.layout.simple_list_item_1, PlayerHolder.getInstance().getPlayList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RainAsset currentAsset = getItem(position);
                TextView textView = (TextView) view;
                view.setBackgroundResource(ResUtil.getRainDrawable("rain" + currentAsset.getKey()));

                if (currentAsset.isPlaying()) {
                    textView.setTextColor(Color.parseColor("#601bd8"));
                    lastClicked = textView;
                } else {
                    textView.setTextColor(Color.WHITE);
                }

                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setPadding(0, 10, 0, 10);
                textView.setHeight(2);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                return view;
            }
        };
    }

    /**
     * Maps the bar straight onto music stream volume steps. Its max is the stream's max index and
     * its start is the current level, so progress i sets volume i. Flags of 0 show no system
     * volume UI. Any exception, such as a missing view, is printed, and the bar is left unbound.
     */
    private void initSeekBarControls() {
        try {
            final SeekBar volumeControl = findViewById(R.id.seekBar2);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }

                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The holder's player outlives this activity, so a re-created screen takes playing from it. If
     * that player is not playing, or its check throws, the icon switches to play.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PlayerHolder.getInstance().getLoopMediaPlayer() != null) {
            playing = PlayerHolder.getInstance().getLoopMediaPlayer().getRainAsset();
            if (PlayerHolder.getInstance().getLoopMediaPlayer().isPause()) {
                imageView.setImageResource(android.R.drawable.ic_media_play);
            }
        }
    }
}
