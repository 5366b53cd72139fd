/*
 * Drives MainActivity under Robolectric through the whole game: start-up with its menu dialog,
 * dealing three shuffled numbers, sorted rounds, game over by a wrong tap or by timeout, replay,
 * back navigation, interstitial ads and analytics. Each test builds the activity with start() or
 * play(), taps views, and advances the main looper's clock with idle() so delayed posts run; the
 * real-thread countdown is polled with waitFor. Results are read from the latest ShadowDialog,
 * ShadowMediaPlayer states, ShadowLog entries and the "bester" shared preferences.
 */
package com.belvaro.quicksort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The three views whose tags hold a Number; numberButton searches them for a given index.
	 */
	private static final int[] NUMBER_BUTTONS = { R.id.button1, R.id.button2, R.id.button3 };

	/**
	 * Set by start() and shared by the helpers; tearDown reads activity after each test.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * MediaInfo(100, 0) gives every source a 100 ms length and no preparation delay, so the
	 * players can be created and started without real files.
	 */
	@Before
	public void setUp() {
		// The device's part: the host plays any sound source it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		// The null check keeps tearDown from failing when a test breaks before any activity was
		// assigned.
		if (activity != null) {
			// Stops the countdown so it does not keep running past the end of the test.
			activity.stopProgressBar();
		}
	}

	@Test
	public void startOpensGameScreenAndMainMenu() {
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		// Checked straight after create(), before the remaining lifecycle steps run.
		assertNotNull(activity.findViewById(R.id.sort).getAnimation());
		controller.start().postCreate(null).resume().visible();

		assertBanner(activity.findViewById(R.id.linear));
		MediaPlayer[] players = { AudioManager.clickSoundMediaPlayer, AudioManager.loseSoundMediaPlayer,
				AudioManager.refreshSoundMediaPlayer, AudioManager.winSoundMediaPlayer };
		for (MediaPlayer player : players) {
			assertNotNull(player);
		}

		// The menu dialog appears only after a delay, so the clock is advanced first.
		idle(500);
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		// With no saved best, the score button shows "0".
		assertEquals("0", text(menu, R.id.scoreButton));
		for (int id : new int[] { R.id.scoreButton, R.id.playButton, R.id.googlePlusButton,
				R.id.moreButton }) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertBanner(menu.findViewById(R.id.linear));

		// A recreated activity gets new players, and the old ones are released.
		activity = controller.recreate().get();
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
		assertNotSame(players[0], AudioManager.clickSoundMediaPlayer);
	}

	@Test
	public void playDealsThreeShuffledNumbers() {
		start();
		Dialog menu = latestDialog();
		menu.findViewById(R.id.playButton).performClick();
		assertTrue(played(AudioManager.clickSoundMediaPlayer));
		// Lets the menu dismiss and the numbers be dealt.
		idle(500);

		assertFalse(menu.isShowing());
		List<Integer> indexes = new ArrayList<Integer>();
		for (int id : NUMBER_BUTTONS) {
			Button button = (Button) activity.findViewById(id);
			Number number = (Number) button.getTag();
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals("" + number.value, button.getText().toString());
			indexes.add(number.index);
		}
		// Sorting must give exactly 1, 2, 3, so each index was dealt once whatever the button
		// order.
		Collections.sort(indexes);
		assertEquals(List.of(1, 2, 3), indexes);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreLin).getVisibility());
		assertEquals("0", text(activity, R.id.scoreTextView));
	}

	@Test
	public void sortingARoundScoresAndDealsAgain() {
		play();
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		View first = numberButton(1);
		first.performClick();
		assertNotNull(first.getAnimation());
		// Proves the first tap started the countdown: the bar drops below 100 only once the real
		// thread has ticked.
		waitFor(() -> progressBar.getProgress() < 100);
		Object firstNumber = first.getTag();

		numberButton(2).performClick();
		numberButton(3).performClick();

		assertEquals("1", text(activity, R.id.scoreTextView));
		assertEquals(100, progressBar.getProgress());
		// Completing the round deals new Number objects onto the same buttons.
		assertNotSame(firstNumber, first.getTag());
		// No finish dialog appeared, since the latest dialog has no current-score view.
		assertNull(latestDialog().findViewById(R.id.currentScoreTextView));
	}

	@Test
	public void wrongTapEndsTheGameAndSavesTheBest() {
		play();
		sortRound();
		// After one sorted round the score is 1; tapping index 2 first breaks the order and ends
		// the game.
		numberButton(2).performClick();

		Dialog finish = latestDialog();
		assertTrue(finish.isShowing());
		assertTrue(played(AudioManager.loseSoundMediaPlayer));
		assertEquals("1", text(finish, R.id.currentScoreTextView));
		// The finish dialog shows the best from before this game, while the stored best is already
		// updated to 1.
		assertEquals("Best Score: 0", text(finish, R.id.bestScoreTextView));
		assertEquals(1, best());

		// After the finish dialog settles, number taps must neither reopen it nor open another
		// dialog.
		idle(300);
		for (int id : NUMBER_BUTTONS) {
			activity.findViewById(id).performClick();
		}
		assertSame(finish, latestDialog());
		assertTrue(finish.isShowing());
	}

	@Test
	public void worseGameKeepsTheBest() {
		// A saved best of 5 beats this game's 0, so both the dialog and storage keep 5.
		saveBest(5);
		play();
		numberButton(2).performClick();

		assertEquals("0", text(latestDialog(), R.id.currentScoreTextView));
		assertEquals("Best Score: 5", text(latestDialog(), R.id.bestScoreTextView));
		assertEquals(5, best());
	}

	@Test
	public void timeoutEndsTheGame() {
		play();
		numberButton(1).performClick();

		// After one tap nothing else is tapped, so the countdown runs out; wait until a finish
		// dialog exists.
		waitFor(() -> latestDialog().findViewById(R.id.currentScoreTextView) != null);
		Dialog finish = latestDialog();
		assertTrue(finish.isShowing());
		assertTrue(played(AudioManager.loseSoundMediaPlayer));
		assertEquals("0", text(finish, R.id.currentScoreTextView));
		assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void playAgainRefreshesAndDealsANewGame() {
		play();
		sortRound();
		numberButton(2).performClick();
		Object oldNumber = activity.findViewById(R.id.button1).getTag();
		Dialog finish = latestDialog();

		finish.findViewById(R.id.playButton).performClick();
		// Timeline after play again: by 250 ms a new refresh dialog replaces the finish dialog, by
		// 650 ms the refresh sound has played, and by 1450 ms the dialog is gone with new numbers
		// and a zero score.
		idle(250);
		Dialog refresh = latestDialog();
		assertNotSame(finish, refresh);
		assertTrue(refresh.isShowing());
		idle(400);
		assertTrue(played(AudioManager.refreshSoundMediaPlayer));
		idle(800);

		assertFalse(refresh.isShowing());
		assertNotSame(oldNumber, activity.findViewById(R.id.button1).getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());
		assertEquals("0", text(activity, R.id.scoreTextView));
	}

	@Test
	public void finishDialogLeadsBackToTheMenuWithTheNewBest() {
		play();
		sortRound();
		numberButton(2).performClick();
		// Back on the finish dialog returns to the menu, whose score button now shows the best of
		// 1.
		latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertEquals("1", text(latestDialog(), R.id.scoreButton));

		latestDialog().findViewById(R.id.playButton).performClick();
		idle(500);
		sortRound();
		sortRound();
		// Two sorted rounds give a score of 2, so the menu reached through the menu button shows 2
		// as the new best.
		numberButton(2).performClick();
		latestDialog().findViewById(R.id.menuButton).performClick();
		idle(500);
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		assertEquals("2", text(menu, R.id.scoreButton));
	}

	@Test
	public void backStopsTheGameThenLeaves() {
		play();
		numberButton(1).performClick();

		// The first back press during play stops the countdown and shows the menu without
		// finishing the activity; back on the menu then finishes it.
		activity.onBackPressed();
		assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		assertNotNull(menu.findViewById(R.id.scoreButton));
		assertFalse(activity.isFinishing());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreButtonAndEveryFifthGameOverShowAnInterstitial() {
		start();
		// One interstitial load happens at start-up; the more button shows it, and a second load
		// follows.
		assertEquals(1, adLogs("loaded"));

		latestDialog().findViewById(R.id.moreButton).performClick();
		assertEquals(1, adLogs("shown"));
		assertEquals(2, adLogs("loaded"));

		// Game overs are the second to fifth calls; the fifth shows the reloaded ad.
		latestDialog().findViewById(R.id.playButton).performClick();
		// Worked count: shown stays 1 for game overs 2, 3 and 4, reaches 2 on the fifth, and that
		// show brings the load count to 3. The 1500 ms idle lets each new game deal before the
		// wrong tap.
		for (int call = 2; call <= 5; call++) {
			idle(1500);
			numberButton(2).performClick();
			idle(300);
			assertEquals(call == 5 ? 2 : 1, adLogs("shown"));
			latestDialog().findViewById(R.id.playButton).performClick();
		}
		assertEquals(3, adLogs("loaded"));
	}

	@Test
	public void googlePlusButtonOnlyClicks() {
		start();
		Dialog menu = latestDialog();
		menu.findViewById(R.id.googlePlusButton).performClick();
		idle(500);

		assertTrue(played(AudioManager.clickSoundMediaPlayer));
		assertSame(menu, latestDialog());
		assertTrue(menu.isShowing());
		// The button only plays the click; no ad is shown and no new dialog opens.
		assertEquals(0, adLogs("shown"));
	}

	@Test
	public void analyticsFollowsStartAndStop() {
		start();
		assertEquals(1, trackerLogs("activityStart " + MainActivity.class.getName()));

		// Stop is reached through pause first, as the lifecycle requires.
		controller.pause().stop();
		assertEquals(1, trackerLogs("activityStop " + MainActivity.class.getName()));
	}

	@Test
	public void roundNumbersComeFromThreeRangesInAnyOrder() {
		start();
		// seen[position][index] is sized 4 so indexes 1 to 3 can be used directly; after 300
		// rounds every index must have turned up at every position.
		boolean[][] seen = new boolean[3][4];
		for (int round = 0; round < 300; round++) {
			List<Number> list = activity.generateNumberAndShuffle();
			for (int position = 0; position < 3; position++) {
				seen[position][list.get(position).index] = true;
			}
			// Once sorted, the list must hold indexes 1, 2, 3 in order with values from the three
			// ranges, which do not overlap.
			Collections.sort(list);
			assertRange(list.get(0), 1, -20, 19);
			assertRange(list.get(1), 2, 30, 49);
			assertRange(list.get(2), 3, 50, 99);
		}
		for (boolean[] position : seen) {
			assertTrue(position[1] && position[2] && position[3]);
		}
	}

	private static void assertRange(Number number, int index, int min, int max) {
		assertEquals(index, number.index);
		// Both bounds are inclusive, so the first range spans -20 to 19.
		assertTrue(number.value >= min && number.value <= max);
	}

	private void start() {
		// setup() runs create, start, post-create, resume and visible in one call.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void play() {
		start();
		// The first idle waits for the menu, the second for the numbers to be dealt.
		idle(500);
		latestDialog().findViewById(R.id.playButton).performClick();
		idle(500);
	}

	/** Taps the round's numbers smallest first, then lets the tap gates and new numbers settle. */
	private void sortRound() {
		numberButton(1).performClick();
		numberButton(2).performClick();
		numberButton(3).performClick();
		idle(400);
	}

	private View numberButton(int index) {
		for (int id : NUMBER_BUTTONS) {
			View button = activity.findViewById(id);
			if (((Number) button.getTag()).index == index) {
				return button;
			}
		}
		// Fails the test when no button holds the index.
		throw new AssertionError("no number with index " + index);
	}

	private static void saveBest(int best) {
		// Uses the application context so the value can be written before any activity exists;
		// commit() writes it before play() reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("bester", Context.MODE_PRIVATE)
				.edit().putInt("best", best).commit();
	}

	private int best() {
		// Returns -1 when no best was ever saved, telling that apart from a saved 0.
		return activity.getSharedPreferences("bester", Context.MODE_PRIVATE).getInt("best", -1);
	}

	private static void assertBanner(View container) {
		LinearLayout linear = (LinearLayout) container;
		// The container must hold exactly one child, and it must be the banner.
		assertEquals(1, linear.getChildCount());
		assertTrue(linear.getChildAt(0) instanceof AdView);
	}

	private static boolean played(MediaPlayer player) {
		ShadowMediaPlayer.State state = shadowOf(player).getState();
		// PLAYBACK_COMPLETED also counts, since a 100 ms sound may have finished during an idle.
		return state == ShadowMediaPlayer.State.STARTED
				|| state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Counts InterstitialAd log lines by prefix; each load logs "loaded" and each show logs
	 * "shown", followed by the unit id.
	 */
	private static long adLogs(String prefix) {
		return ShadowLog.getLogsForTag("InterstitialAd").stream()
				.filter(item -> item.msg.startsWith(prefix)).count();
	}

	private static long trackerLogs(String message) {
		return ShadowLog.getLogsForTag("EasyTracker").stream()
				.filter(item -> item.msg.equals(message)).count();
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock, running every task posted to be due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The countdown runs on a real thread: poll the main looper until the condition holds. */
	private static void waitFor(BooleanSupplier condition) {
		// Gives the countdown thread up to 10 seconds before the test fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// Sleeping lets the real countdown thread move on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runs the tasks that thread posted to the main looper, so their effects become
			// visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
