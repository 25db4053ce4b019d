/*
 * Runs VideoPlay against the shared local video server, with the player told the video is 125400
 * ms long. open records that length for the video_path2 address and captures every new MediaPlayer
 * into the static player field. It waits for preparation before starting the rest of the
 * lifecycle. Tests drive the screen by clicks, direct listener calls, main-looper idling and real
 * sleeps, then check the player state and the views. Launcher reuses open and awaitPrepared.
 */
package inc.futureapps.videolove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest extends ScreenTest {

	/**
	 * Static because the create listener in static open sets it; each newly created player
	 * replaces the previous one.
	 */
	static MediaPlayer player;
	private ActivityController<VideoPlay> controller;
	private VideoPlay screen;

	/**
	 * Opens VideoPlay from its Intent as the host: Robolectric's MediaPlayer decodes nothing, so it is
	 * told the video's length, and the screen shows once it is prepared.
	 */
	static ActivityController<VideoPlay> open(Intent intent, int lengthMs) throws InterruptedException {
		// The media info is keyed by data source, so it applies only when the screen's player is
		// given exactly the video_path2 address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video_path2")),
				new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
		// This must be registered before create, because the player is created during create.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			// As on a device, a call in a state that does not allow it throws.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// Only create runs here; start through visible wait until awaitPrepared has let onPrepared
		// arrive.
		ActivityController<VideoPlay> controller = Robolectric.buildActivity(VideoPlay.class, intent).create();
		awaitPrepared();
		controller.start().postCreate(null).resume().visible();
		idle();
		return controller;
	}

	/** prepareVideo prepares the player on its own thread; onPrepared then comes on the main looper. */
	static void awaitPrepared() throws InterruptedException {
		// Polls 250 times at 20 ms, about 5 seconds, and does not fail on timeout; the assertions
		// that follow do.
		for (int i = 0; i < 250 && !shadowOf(player).isPrepared(); i++) {
			Thread.sleep(20);
		}
		// Delivers the onPrepared callback posted to the main looper.
		idle();
	}

	@Before
	public void openScreen() throws Exception {
		controller = open(intent(VideoPlay.class), 125400);
		screen = controller.get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void playsTheVideoAndFollowsItsProgress() throws Exception {
		SeekBar seekBar = screen.findViewById(R.id.seekBarProgress);
		assertEquals(TITLE, text(R.id.tvnome));
		assertTrue(player.isPlaying());
		// 125400 ms gives 125 whole seconds, and 125 / 60 = 2 and 125 % 60 = 5 give "02:05".
		assertEquals(125, seekBar.getMax());
		assertEquals("02:05", text(R.id.textViewLength));
		// The looper clock moves 3 s while the real sleep adds wall-clock time, so the played
		// seconds fall between 3 and 5 rather than on one value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(1100);
		idle();
		int played = seekBar.getProgress();
		assertTrue(played >= 3 && played <= 5);
		// played is below 10 here, so the text is always "00:" plus two digits.
		assertEquals(String.format("00:%02d", played), text(R.id.textViewPlayed));
	}

	@Test
	public void tapsShowTheHiddenControlsThenPauseAndResume() throws Exception {
		View video = screen.findViewById(R.id.surfaceViewFrame);
		View controls = screen.findViewById(R.id.linearLayoutMediaController);
		View pause = screen.findViewById(R.id.imageViewPauseIndicator);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// By 5.3 s of real time the controls have hidden on their own.
		Thread.sleep(5300);
		idle();
		assertEquals(View.GONE, controls.getVisibility());
		// The first tap while the controls are hidden only shows them and leaves playback as it
		// was; later taps pause and resume.
		video.performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertTrue(player.isPlaying());
		video.performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, pause.getVisibility());
		video.performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, pause.getVisibility());
	}

	@Test
	public void releasingTheSeekBarSeeksOnlyWhilePlaying() {
		SeekBar seekBar = screen.findViewById(R.id.seekBarProgress);
		View wait = screen.findViewById(R.id.progressBarWait);
		seekBar.setProgress(42);
		// Releasing calls the listener directly; the wait spinner stays until the seek completes
		// on the next idle.
		screen.onStopTrackingTouch(seekBar);
		assertEquals(View.VISIBLE, wait.getVisibility());
		idle();
		assertEquals(View.GONE, wait.getVisibility());
		assertEquals(42, player.getCurrentPosition() / 1000);
		// The controls are still showing, so this tap pauses, and a release while paused leaves
		// the position where it was.
		screen.findViewById(R.id.surfaceViewFrame).performClick();
		int paused = player.getCurrentPosition();
		seekBar.setProgress(10);
		screen.onStopTrackingTouch(seekBar);
		idle();
		assertEquals(View.GONE, wait.getVisibility());
		assertEquals(paused, player.getCurrentPosition());
	}

	@Test
	public void bufferedPercentShowsAsSecondaryProgressInSeconds() {
		// 50 % of 125 s is 62.5, which is truncated to 62.
		screen.onBufferingUpdate(player, 50);
		assertEquals(62, ((SeekBar) screen.findViewById(R.id.seekBarProgress)).getSecondaryProgress());
	}

	@Test
	public void completionPreparesTheVideoAgain() throws Exception {
		shadowOf(player).invokeCompletionListener();
		// The screen prepares again on its own thread, so this waits as open did; STARTED means
		// playback resumed after preparing.
		awaitPrepared();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void shareSendsTheLinkOrTheDownloadedFile() throws Exception {
		assertShares(screen, "video.mp4");
	}

	@Test
	public void aCachedVideoIsSharedWithoutDownloading() throws Exception {
		// With the server stopped, any download would fail, so only the cached copy can be shared.
		server.stop(0);
		assertCachedFileShared(screen, "video.mp4");
	}

	@Test
	public void whatsappSharesOnceInstalled() throws Exception {
		assertSharesTo(screen, R.id.btwhats, "Instale o Whatsapp", "com.whatsapp", "video.mp4");
	}

	@Test
	public void telegramSharesOnceInstalled() throws Exception {
		assertSharesTo(screen, R.id.bttele, "Instale o Telegram", "org.telegram.messenger", "video.mp4");
	}

	@Test
	public void hideShowTogglesTheShareButtons() {
		assertTogglesButtons(screen, R.id.btshare, R.id.btwhats, R.id.bttele);
	}

	@Test
	public void backDeletesTheCachedVideoStopsAndCloses() throws Exception {
		File cached = cache(screen, "video.mp4");
		// The newest "progress Updater" thread is the one with the highest id; threads with that
		// name from earlier tests may still exist.
		Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("progress Updater"))
				.max(Comparator.comparingLong(Thread::getId)).get();
		screen.onBackPressed();
		assertFalse(cached.exists());
		// END is the state a player reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Gives the timer thread up to 1 s to end after back.
		timer.join(1000);
		assertFalse(timer.isAlive());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rotationResizesTheVideoFrame() {
		assertRotationResizes(controller, R.id.frameLayoutRoot);
	}
}
