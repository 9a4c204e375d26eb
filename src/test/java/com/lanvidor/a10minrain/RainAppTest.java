/*
 * Robolectric tests that drive the app through its real screens and shared state: the playlist,
 * row taps, the play/pause button, the volume bar, the foreground service and its notification.
 * Each test opens the list screen with openList, acts through tap or button clicks, then reads the
 * results from three places: the row views, the button's drawable, and the global PlayerHolder
 * with its current LoopMediaPlayer. Because the main looper is paused, every action is followed by
 * idle() so that posted work runs before the assertions.
 */
package com.lanvidor.a10minrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvidor.a10minrain.activity.ListActivity;
import com.lanvidor.a10minrain.component.LoopMediaPlayer;
import com.lanvidor.a10minrain.component.MediaPlayerService;
import com.lanvidor.a10minrain.component.PlayerHolder;
import com.lanvidor.a10minrain.entitiy.RainAsset;
import com.lanvidor.a10minrain.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The app as Robolectric starts it from the manifest: RainApplication, then ListActivity.
 * Running listScreenShowsRowsAndStartsService alone opens the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RainAppTest {

    /**
     * The text colour of the chosen row. Every other row stays white.
     */
    private static final int CHOSEN = Color.parseColor("#601bd8");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaced on every openList call, together with listView and button, so helpers always act on
     * the most recently opened screen.
     */
    private ActivityController<ListActivity> controller;

    private ListView listView;

    private ImageView button;

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer plays only media it knows, here the raw sounds.
        for (int id : new int[]{R.raw.light_rain, R.raw.thunder_storm, R.raw.rain_on_roof}) {
            // Registers each raw sound under a URI built from the package name and resource id.
            // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so prepare
            // completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private ListActivity openList() {
        // setup() runs create, start and resume. The idle that follows drains work those callbacks
        // posted before any view is read.
        controller = Robolectric.buildActivity(ListActivity.class).setup();
        idle();
        listView = controller.get().findViewById(R.id.listView);
        button = controller.get().findViewById(R.id.imageButton3);
        return controller.get();
    }

    private TextView tap(int position) {
        // Child index equals adapter position only while the first row is visible, which holds
        // here because all three rows are on screen.
        TextView row = (TextView) listView.getChildAt(position);
        // Passes the position as the row id as well.
        listView.performItemClick(row, position, position);
        idle();
        return row;
    }

    private static void idle() {
        // Runs every task queued on the main looper. Without this, posted UI updates would not
        // have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int buttonIcon() {
        // Compares the resource id the drawable was created from, not the drawable object.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static LoopMediaPlayer player() {
        return PlayerHolder.getInstance().getLoopMediaPlayer();
    }

    private static RainAsset asset(int position) {
        return PlayerHolder.getInstance().getPlayList().get(position);
    }

    @Test
    public void playlistLoadsFromXml() {
        List<RainAsset> list = PlayerHolder.getInstance().getPlayList();
        // Three entries, matching the order of the expected table below.
        assertEquals(3, list.size());
        String[][] expected = {{"Light Rain", "1", "light_rain"}, {"Thunderstorm", "2", "thunder_storm"},
                {"Rain on the Roof", "3", "rain_on_roof"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], list.get(i).toString());
            assertEquals(expected[i][1], list.get(i).getKey());
            assertEquals(expected[i][2], list.get(i).getLink());
            // Loading alone must leave every entry stopped.
            assertFalse(list.get(i).isPlaying());
        }
    }

    @Test
    public void unknownResourceGivesMinusOne() {
        assertEquals(R.raw.thunder_storm, ResUtil.getRainSound("thunder_storm"));
        // The lookup is case-sensitive: a name differing only in case yields -1 instead of an id.
        assertEquals(-1, ResUtil.getRainSound("Thunder_Storm"));
    }

    @Test
    public void listScreenShowsRowsAndStartsService() {
        openList();
        assertEquals(3, listView.getChildCount());
        int[] drawables = {R.drawable.rain1, R.drawable.rain2, R.drawable.rain3};
        for (int i = 0; i < drawables.length; i++) {
            TextView row = (TextView) listView.getChildAt(i);
            assertEquals(asset(i).toString(), row.getText().toString());
            assertEquals(Color.WHITE, row.getCurrentTextColor());
            assertEquals(Gravity.CENTER, row.getGravity());
            // Tests the bold bit, so a bold-italic typeface would also pass.
            assertTrue((row.getTypeface().getStyle() & Typeface.BOLD) != 0);
            assertEquals(drawables[i], shadowOf(row.getBackground()).getCreatedFromResId());
        }
        assertEquals(android.R.drawable.ic_media_play, buttonIcon());
        // Opening the list screen must itself start MediaPlayerService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tapPlaysRowAndMovesSelection() {
        openList();
        TextView first = tap(0);
        LoopMediaPlayer firstPlayer = player();
        // The player holds the very RainAsset object from the playlist, not a copy, so its playing
        // flag is the one read by asset(0).
        assertSame(asset(0), firstPlayer.getRainAsset());
        assertFalse(firstPlayer.isPause());
        assertTrue(asset(0).isPlaying());
        assertEquals(CHOSEN, first.getCurrentTextColor());
        assertEquals(android.R.drawable.ic_media_pause, buttonIcon());

        TextView second = tap(1);
        assertSame(asset(1), player().getRainAsset());
        assertFalse(player().isPause());
        // Switching rows pauses the old player and creates a new one, rather than retargeting the
        // old player.
        assertTrue(firstPlayer.isPause());
        assertFalse(asset(0).isPlaying());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals(CHOSEN, second.getCurrentTextColor());
    }

    private void assertPaused(LoopMediaPlayer stopped, int position, TextView row) {
        assertTrue(stopped.isPause());
        assertFalse(asset(position).isPlaying());
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        assertEquals(android.R.drawable.ic_media_play, buttonIcon());
    }

    /** Resuming starts a new player for the same asset. */
    private void assertResumed(LoopMediaPlayer stopped, int position, TextView row) {
        // Resuming must create a new player, so the old paused one is never reused.
        assertNotSame(stopped, player());
        assertSame(asset(position), player().getRainAsset());
        assertFalse(player().isPause());
        assertEquals(CHOSEN, row.getCurrentTextColor());
        assertEquals(android.R.drawable.ic_media_pause, buttonIcon());
    }

    @Test
    public void tapChosenRowPausesThenResumes() {
        openList();
        TextView row = tap(2);
        LoopMediaPlayer paused = player();
        tap(2);
        assertPaused(paused, 2, row);
        tap(2);
        assertResumed(paused, 2, row);
    }

    @Test
    public void playPauseButtonTogglesChosenAssetOnly() {
        openList();
        // With no row chosen, the button must create no player and must keep showing the play
        // icon.
        LoopMediaPlayer before = LoopMediaPlayer.getLatest();
        button.performClick();
        assertSame(before, LoopMediaPlayer.getLatest());
        assertEquals(android.R.drawable.ic_media_play, buttonIcon());

        TextView row = tap(1);
        // Tapping row 1 has made it the chosen asset, so the button now acts on it.
        LoopMediaPlayer paused = player();
        button.performClick();
        assertPaused(paused, 1, row);
        button.performClick();
        // tap idles on its own but performClick does not, so work posted by the resume is drained
        // here.
        idle();
        assertResumed(paused, 1, row);
    }

    @Test
    public void volumeBarSetsMusicStream() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Set before the screen opens, so the bar must read its starting value from the stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        SeekBar bar = openList().findViewById(R.id.seekBar2);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(2, bar.getProgress());
        // A programmatic setProgress reports fromUser as false, so this passes only if the
        // listener sets the volume regardless of that flag.
        bar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void onResumeReadsChosenAssetFromPausedPlayer() {
        openList();
        tap(0);
        player().stop(); // the sound stops outside the screen, as the exit button does
        // Re-running onResume must notice the player stopped outside the screen and show the play
        // icon.
        controller.pause().resume();
        assertEquals(android.R.drawable.ic_media_play, buttonIcon());

        tap(1);
        // The second tap pauses row 1, leaving a paused live player that still holds asset 1.
        tap(1);
        // A new list screen takes the chosen asset from the live player: its button resumes it.
        openList();
        // The new screen learned its chosen asset from that player, so the button resumes row 1
        // rather than doing nothing.
        button.performClick();
        assertSame(asset(1), player().getRainAsset());
        assertEquals(android.R.drawable.ic_media_pause, buttonIcon());
    }

    @Test
    public void createPlayerLatestRebuildsCurrentPlayer() {
        openList();
        tap(1);
        LoopMediaPlayer old = player();
        // The rebuild must keep the asset and context but replace the player object, and getLatest
        // must follow the new one.
        PlayerHolder.getInstance().createPlayerLatest();
        assertNotSame(old, player());
        assertSame(old.getRainAsset(), player().getRainAsset());
        assertSame(old.getContext(), player().getContext());
        assertSame(player(), LoopMediaPlayer.getLatest());
    }

    private Notification startNotificationService() {
        openList();
        // Uses the intent the list screen actually sent. create() is what calls startForeground.
        Intent intent = shadowOf(app).getNextStartedService();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void serviceGoesForegroundWithExitNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A device refuses startForeground while the notification's channel is missing.
        ServiceController<MediaPlayerService> early = Robolectric.buildService(MediaPlayerService.class);
        // startForeground is made to throw, so the channel checked below can only exist if create
        // registered it before going foreground.
        shadowOf(early.get()).setThrowInStartForeground(new IllegalStateException("startForeground"));
        assertThrows(IllegalStateException.class, early::create);
        assertNotNull(manager.getNotificationChannel("channel_01"));

        Notification notification = startNotificationService();
        // An ongoing notification cannot be swiped away while the service runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("channel_01", notification.getChannelId());
        assertEquals(R.drawable.round_button, notification.getSmallIcon().getResId());
        assertEquals(R.layout.notification_new, notification.contentView.getLayoutId());
        assertEquals("Exit", notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.app_name), manager.getNotificationChannel("channel_01").getName().toString());
    }

    @Test
    public void exitButtonStopsServiceSoundAndScreen() {
        Notification notification = startNotificationService();
        ListActivity screen = controller.get();
        tap(0);
        LoopMediaPlayer looping = player();
        // Pops any earlier stop record, so the next read belongs only to the Exit click.
        shadowOf(app).getNextStoppedService();

        FrameLayout parent = new FrameLayout(app);
        // Inflates the notification's remote layout and clicks its exit button, which fires the
        // button's pending intent.
        notification.contentView.apply(app, parent).findViewById(R.id.imageButton2).performClick();
        idle();

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MediaPlayerService.class.getName(), stopped.getComponent().getClassName());
        // The exit path must pause the looping player as well as stop the service.
        assertTrue(looping.isPause());
        // The list screen finishes too, so no screen stays open after exit.
        assertTrue(screen.isFinishing());
    }
}
