/*
 * Tests playback: a double tap on a browse page makes the player service play that row's
 * recording. The player fragment, its buttons and seek bar, the notification and the landscape
 * layout follow the service's state. The service runs commands on its own thread through the
 * handler from its binder and posts replies back to the main looper. holdPlayerThread blocks that
 * thread so commands queue behind it, and drainPlayerThread waits for queued commands and then
 * runs their replies. mediaPlayer and state read the service's private fields by reflection, and
 * the wait helpers poll them with Host.idleUntil.
 */
package main;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import com.WaltersEngineering.sermonorganizer.R;

import custom_views.BrowseViewPager;
import host.Host;
import player_classes.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    private FragmentPlayer player() {
        // The fragment is tagged with its class name; null means the player is not shown.
        return (FragmentPlayer) main.getSupportFragmentManager().findFragmentByTag(FragmentPlayer.class.getName());
    }

    private void playRow(int index) {
        BrowseViewPager pager = main.findViewById(R.id.browseViewPager1);
        pager.setCurrentItem(index, false);
        // a frame lays the pages out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The double tap is aimed at the pager, so it must have page views first.
        Host.idleUntil(() -> pager.getChildCount() > 0);
        Host.doubleTap(main, pager);
    }

    private MediaPlayer mediaPlayer() {
        // Fields are read by name, so renaming mediaPlayer or playerState in the service breaks
        // these helpers.
        return ReflectionHelpers.getField(Host.playerService, "mediaPlayer");
    }

    private ShadowMediaPlayer media() {
        return shadowOf(mediaPlayer());
    }

    private boolean playing(String recording) {
        // The expected source is built from the absolute path under the card's sermons directory,
        // so a file name alone identifies the recording.
        return media().getDataSource().equals(
                DataSource.toDataSource(new File(App.sdCard, "sermons/" + recording).getAbsolutePath()));
    }

    private PlayerService.PlayerStates state() {
        return ReflectionHelpers.getField(Host.playerService, "playerState");
    }

    /** Waits for the recording to be at a point, give or take the little time that passes. */
    private void waitForPosition(int ms) {
        // For example, waitForPosition(5000) accepts 4001 to 5999 ms, since the recording moves on
        // while the looper idles.
        Host.idleUntil(() -> Math.abs(mediaPlayer().getCurrentPosition() - ms) < 1000);
    }

    private void waitForState(PlayerService.PlayerStates state) {
        Host.idleUntil(() -> state() == state);
    }

    private String progress() {
        View bar = main.findViewById(R.id.playerSeekBar1);
        return ((TextView) bar.findViewById(R.id.phone_seekbar_progress)).getText() + " of "
                + ((TextView) bar.findViewById(R.id.phone_seekbar_max)).getText();
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 1. Its title is read by applying its content views into a frame,
        // as the shade would show them.
        Notification n = shadowOf(nm).getNotification(1);
        if (n == null)
            return null;
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(main));
        return ((TextView) view.findViewById(R.id.textViewTitle)).getText().toString();
    }

    private boolean showsPlayIcon() {
        // This private field of the play button is true while the button shows the play icon.
        return ReflectionHelpers.getField(main.findViewById(R.id.playButton1), "showPlay");
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Handler serviceHandler() {
        // Messages sent to this handler run on the player thread, in the order they are sent.
        return ((PlayerService.PlayerServiceBinder) Host.playerService.onBind(null)).getHandler();
    }

    /** Keeps the player thread busy until the latch is counted down. */
    private static CountDownLatch holdPlayerThread() {
        CountDownLatch latch = new CountDownLatch(1);
        serviceHandler().post(() -> {
            try {
                // The posted task blocks here, so anything sent after it waits until countDown. An
                // interrupt becomes a test failure.
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /** Waits until the player thread has done what was sent to it, then runs what it sent back. */
    private static void drainPlayerThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Messages run in order, so when this marker runs every earlier command is done. Idling
        // the main looper then runs the replies those commands posted.
        serviceHandler().post(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doubleTapPlaysTheRecordingWithTheControls() {
        playRow(0);
        waitForState(PlayerService.PlayerStates.started);
        assertTrue(player().isVisible());
        assertTrue(playing("2008-03-09am.mp3"));
        Host.idleUntil(() -> "2008-03-09am.mp3".equals(notificationTitle()));

        // 65 s of looper time moves the recording to 1:05, and the bar shows the full length as
        // 25:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        Host.idleUntil(() -> progress().equals("1:05 of 25:00"));

        click(R.id.playButton1);
        waitForState(PlayerService.PlayerStates.paused);
        click(R.id.playButton1);
        waitForState(PlayerService.PlayerStates.started);

        // Back and forward step 60 s, and back stops at 0. Tracing it: 1:05 becomes 5 s, then 0,
        // and forward then gives 60 s.
        click(R.id.backButton1);
        waitForPosition(5000);
        click(R.id.backButton1);
        waitForPosition(0);
        click(R.id.forwardButton1);
        waitForPosition(60000);

        CountDownLatch held = holdPlayerThread();
        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_PAUSE), 0, 1);
        // The player thread is held, so ACTION_PAUSE only queues and the state is still started;
        // the pause lands once the latch is released.
        assertEquals("the button waits its turn on the player thread", PlayerService.PlayerStates.started, state());
        held.countDown();
        waitForState(PlayerService.PlayerStates.paused);
        Host.idleUntil(this::showsPlayIcon);
        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_PLAY), 0, 1);
        waitForState(PlayerService.PlayerStates.started);
        Host.idleUntil(() -> !showsPlayIcon());

        SeekBar seekBar = main.findViewById(R.id.playerSeekBar1).findViewById(R.id.phone_seekbar);
        seekBar.setProgress(1470000);
        // 1,470,000 ms is 24:30. After a pause, a 60 s forward step would pass the 1,500,000 ms
        // length, so the position stops at 25:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1470000, true);
        waitForPosition(1470000);
        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_PAUSE), 0, 1);
        click(R.id.forwardButton1);
        waitForPosition(1500000);

        click(R.id.stopButton1);
        // Stop ends playback, removes the fragment, brings back the browse pager and clears the
        // notification.
        waitForState(PlayerService.PlayerStates.end);
        Host.idleUntil(() -> player() == null);
        assertTrue(main.findViewById(R.id.browseViewPager1).isShown());
        assertNull(notificationTitle());
    }

    @Test
    public void playlistPlaysItsFilesInOrderAndBackEndsIt() {
        playRow(3);
        waitForState(PlayerService.PlayerStates.started);
        Host.idleUntil(() -> "2010-06-20pm-1.mp3".equals(notificationTitle()));
        // Row 3's play list has two files. Ten minutes of looper time ends the first one, the
        // second starts on its own, and the notification title follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000));
        Host.idleUntil(() -> playing("2010-06-20pm-2.mp3"));
        waitForState(PlayerService.PlayerStates.started);
        assertEquals("2010-06-20pm-2.mp3", notificationTitle());

        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_CLOSE), 0, 1);
        waitForState(PlayerService.PlayerStates.end);
        Host.idleUntil(() -> player() == null);
        // The first service has stopped, so Host.replaceStoppedPlayer runs before the row is
        // played again.
        Host.replaceStoppedPlayer(RuntimeEnvironment.getApplication());
        playRow(3);
        waitForState(PlayerService.PlayerStates.started);
        // Back while playing ends playback and removes the player.
        main.onBackPressed();
        waitForState(PlayerService.PlayerStates.end);
        Host.idleUntil(() -> player() == null);
    }

    @Test
    public void stoppedPlayerStopsOrGoesBackAndPlaysAgain() throws Exception {
        playRow(0);
        waitForState(PlayerService.PlayerStates.started);
        // as a device's player does, a call in a state that does not allow it ends in error
        media().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Commands go one at a time, each drained before the next. Only play leaves the service
        // started; every other command leaves it stopped, including a repeated stop and back while
        // stopped. No command may put the emulated media player in ERROR.
        for (PlayerService.PlayerServiceCommands command : new PlayerService.PlayerServiceCommands[] {
                PlayerService.PlayerServiceCommands.stop, PlayerService.PlayerServiceCommands.stop,
                PlayerService.PlayerServiceCommands.play, PlayerService.PlayerServiceCommands.stop,
                PlayerService.PlayerServiceCommands.back, PlayerService.PlayerServiceCommands.play}) {
            // The message's what is the command's ordinal, so the order of PlayerServiceCommands
            // is part of the service's protocol.
            serviceHandler().sendEmptyMessage(command.ordinal());
            drainPlayerThread();
            assertEquals(command == PlayerService.PlayerServiceCommands.play
                    ? PlayerService.PlayerStates.started : PlayerService.PlayerStates.stopped, state());
            assertFalse(command + " left the player in error", media().getState() == ShadowMediaPlayer.State.ERROR);
        }
        click(R.id.stopButton1);
        waitForState(PlayerService.PlayerStates.end);
    }

    @Test
    public void repliesThatComeAfterTheScreenIsLeftAreSafe() throws Exception {
        playRow(0);
        waitForState(PlayerService.PlayerStates.started);
        ActivityController<ActivityMain> screen = Host.mainController;

        // a tap on the play button whose reply comes once the screen is paused still pauses
        CountDownLatch held = holdPlayerThread();
        click(R.id.playButton1);
        // The pause comes while the reply is still held, and the state must still reach paused
        // once it is released.
        screen.pause();
        held.countDown();
        waitForState(PlayerService.PlayerStates.paused);

        // the state that the player asks for on resume comes after the next pause
        held = holdPlayerThread();
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause();
        held.countDown();
        // No assertion here: the late reply must simply be handled without throwing.
        drainPlayerThread();

        // playback ended from the notification; the state comes once the screen's state is saved
        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_CLOSE), 0, 1);
        waitForState(PlayerService.PlayerStates.end);
        held = holdPlayerThread();
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().saveInstanceState(new Bundle()).stop();
        held.countDown();
        drainPlayerThread();
        // The screen's state is saved, so the fragment stays while the screen is stopped. The
        // queued end is applied on restart and resume, which removes it.
        assertTrue(player() != null);

        screen.restart().resume();
        Host.idleUntil(() -> player() == null);
    }

    @Test
    public void missingRecordingShowsPlaybackError() {
        playRow(4);
        // Row 4's recording is missing: a Playback Error dialog shows, no player fragment appears
        // and the service stays idle.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playback Error", shadowOf(dialog).getTitle().toString());
        assertNull(player());
        assertEquals(PlayerService.PlayerStates.idle, state());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePlayerTakesTheBrowsePaneAndDisablesTheFilters() {
        View year = main.findViewById(R.id.spinnerYear);
        Host.idleUntil(year::isEnabled);
        playRow(0);
        waitForState(PlayerService.PlayerStates.started);
        // In landscape the player takes the browse pane, and the filters stay disabled until
        // playback ends.
        assertTrue(((ViewGroup) main.findViewById(R.id.frameLayoutBrowse)).findViewById(R.id.playerSeekBar1) != null);
        assertFalse(year.isEnabled());
        click(R.id.stopButton1);
        waitForState(PlayerService.PlayerStates.end);
        Host.idleUntil(year::isEnabled);
    }
}
