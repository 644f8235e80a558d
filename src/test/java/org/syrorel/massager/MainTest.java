/*
 * Runs Main under Robolectric and drives it as a user would, with D-pad keys, touches on Sview and
 * dialog buttons. It then checks Sview's static state, the shadowed vibrator and media players,
 * the intents Main starts, and config.bin. Sview reacts on its own loop thread, so every helper
 * sends input and then polls with waitFor, idling the main looper, until the loop has caught up.
 * newProcess and stopLoops reset the static fields and end leftover loop threads around each test.
 * restart does both between two launches, so only the app's files carry over. The helpers build on
 * one another: launch, then toMenu, which accepts the licence, then play, which starts a massage.
 */
package org.syrorel.massager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import com.adwhirl.AdWhirlLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as Robolectric launches Main, with keys, touches and dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Kept so a test can pause, stop, restart and resume the same activity; launch replaces it.
	 */
	private ActivityController<Main> controller;
	private Main main;
	private Sview sview;

	@Before
	public void newProcess() {
		// Sview keeps its state in static fields, which outlive a test in this JVM.
		Sview.EULAstate = 0;
		// These are the values a fresh process starts with, as
		// configDefaultsWhenMissingAndAShortFileKeepsTheRest reads back: vibration time 120,
		// program 0, vibration and music on.
		Sview.time_vibra = 120;
		Sview.vibra_current = Sview.vibra_idx = Sview.offset = 0;
		Sview.vibraOn = Sview.conf_music = true;
		Sview.padlock = false;
		for (int id : new int[] {R.raw.chillout, R.raw.snd_click, R.raw.snd_inicio}) {
			// Registers each raw sound with the shadow player as 2000 ms long and prepared with no
			// delay, so the app's players can prepare and play them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://org.syrorel.massager/" + id),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		// A D-pad takes the window out of touch mode, and the framework then focuses Sview.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	@After
	public void stopLoops() throws InterruptedException {
		// Every live mThread is a loop left from this test. exit and interrupt are repeated until
		// it dies, with at most 200 ms per join, so that no loop keeps writing Sview's statics
		// after the next test resets them.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			while (t instanceof mThread && t.isAlive()) {
				((mThread) t).exit();
				t.interrupt();
				t.join(200);
			}
		}
	}

	private void launch() {
		// setup runs create, start, resume and makes the window visible, so Sview is laid out and
		// its loop thread is running on return.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		sview = main.findViewById(R.id.sview);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each poll idles the main looper so that posted work such as dialogs and finishing runs,
		// then sleeps 10 ms to give the loop thread time; after 15 s the assertion fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static AlertDialog dialog() throws InterruptedException {
		// Checking isShowing matters because the latest dialog can be one that is already
		// dismissed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(int button) throws InterruptedException {
		AlertDialog d = dialog();
		d.getButton(button).performClick();
		// Waiting for the dialog to close keeps the next input from reaching it instead of Sview.
		waitFor(() -> !d.isShowing());
	}

	private void toMenu() throws InterruptedException {
		launch();
		click(AlertDialog.BUTTON_POSITIVE);
		waitForMenu();
	}

	private static void waitForMenu() throws InterruptedException {
		// the items take touches once they stand still
		waitFor(() -> Sview.status == Sview.STAT_MENU && !Sview.animationOn && Sview.menuRegions[4][3] > 0);
	}

	private void play() throws InterruptedException {
		toMenu();
		startMassage();
	}

	/** From the menu with nothing or the last item selected: down to the first item, centre, and wait for the soft keys. */
	private void startMassage() throws InterruptedException {
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> Sview.status == Sview.STAT_GAME && sview.softLabelTicks > 6);
	}

	private void key(int code) throws InterruptedException {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Both press fields return to -1 once Sview has handled the key, so presses never overlap.
		waitFor(() -> Sview.keypressed == -1 && sview.tecla_pulsada == -1);
	}

	private static void back(AlertDialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// No wait for closing: the help dialog stays open on BACK, and helpShowsItsText checks
		// just that.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		// Down and event time are both 0 and meta state is 0; the coordinates are in the view's
		// pixels, not the 320-wide frame.
		sview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// As with keys, regionPressed and tecla_pulsada back at -1 show the tap was handled.
		waitFor(() -> Sview.regionPressed == -1 && sview.tecla_pulsada == -1);
	}

	private void tapMenuItem(int item) throws InterruptedException {
		// x 160 is the middle of the 320-wide frame, and y lies 25 px below index 1 of the item's
		// region, the value the test treats as the item's top.
		tap(160, Sview.menuRegions[item][1] + 25);
	}

	private void tapPadlock() throws InterruptedException {
		// A point 30 px in from the bottom-left corner of the frame.
		tap(30, sview.img.getHeight() - 30);
	}

	private long vibrated() {
		// The shadow reports the length of the most recent vibrate call, so a test can wait for
		// one exact value.
		return shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds();
	}

	private String text(int id) {
		return main.getString(id);
	}

	private void restart() throws InterruptedException {
		// The activity is taken fully down before statics are reset. config.bin survives, so the
		// next launch starts like a new process that reads the saved settings.
		controller.pause().stop().destroy();
		stopLoops();
		newProcess();
		launch();
	}

	@Test
	public void startShowsTheLicence() throws Exception {
		launch();
		// Robolectric's default screen is 320 dp wide at mdpi, so the view and its frame bitmap
		// are both 320 px.
		assertEquals(320, sview.getWidth());
		assertEquals(320, sview.img.getWidth());
		assertTrue(sview.thread.isAlive());
		AlertDialog d = dialog();
		assertEquals(text(R.string.kLICENSE), shadowOf(d).getTitle().toString());
		InputStream in = main.getAssets().open("EULA.txt");
		assertEquals(new String(in.readAllBytes(), "UTF-8"), shadowOf(d).getMessage().toString());
		assertEquals(text(R.string.kMSG_EULAOK), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(text(R.string.kMSG_EULANO), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void acceptedLicenceIsStoredAndNotAskedAgain() throws Exception {
		toMenu();
		DataInputStream in = new DataInputStream(main.openFileInput("config.bin"));
		// Two booleans and the vibration time take the first 6 bytes; the int after 4 more bytes
		// holds 2 once the licence is accepted.
		in.skipBytes(10);
		assertEquals(2, in.readInt());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		restart();
		waitFor(() -> Sview.status == Sview.STAT_MENU);
		// The same dialog object after restart proves no new licence dialog was created.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void declineOrBackOnTheLicenceCloses() throws Exception {
		launch();
		back(dialog());
		waitFor(() -> main.isFinishing());
		restart();
		click(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> main.isFinishing());
		// Declining leaves EULAstate at 1, so the licence is asked again on the next launch.
		assertEquals(1, Sview.EULAstate);
	}

	@Test
	public void licencePendingAtPauseIsAskedAgainOnResume() throws Exception {
		launch();
		AlertDialog first = dialog();
		controller.pause().resume();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertTrue(dialog().isShowing());
		assertEquals(1, Sview.EULAstate);
	}

	@Test
	public void menuHasFiveItemsAndDpadChooses() throws Exception {
		toMenu();
		assertEquals(5, Sview.menu_num);
		int[] fixed = {R.string.kM_PLAY, R.string.kM_SEND, R.string.kM_HELP, 0, R.string.kM_EXIT};
		for (int i = 0; i < 5; i++) {
			// Item 3's label is the link chosen at run time, checked in
			// linkItemOpensItsMarketPageAndCloses, so only the four fixed labels are compared.
			if (fixed[i] != 0) assertEquals(text(fixed[i]), Sview.menu_opc[i][0]);
			assertTrue(Sview.menu_opcImg[i][0].getWidth() > 0);
		}
		key(KeyEvent.KEYCODE_DPAD_UP);
		// With nothing selected, UP goes to the last item, 4; startMassage then moves DOWN from 4
		// and wraps to item 0.
		waitFor(() -> Sview.menu_sel == 4);
		startMassage();
	}

	@Test
	public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
		toMenu();
		tapMenuItem(2);
		AlertDialog d = dialog();
		assertEquals(text(R.string.kHELP), shadowOf(d).getMessage().toString());
		assertEquals(text(R.string.kMSG_BACK), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		back(d);
		// BACK leaves the help dialog open; only its button closes it.
		assertTrue(d.isShowing());
		click(AlertDialog.BUTTON_POSITIVE);
		tapMenuItem(0);
		waitFor(() -> Sview.status == Sview.STAT_GAME);
	}

	@Test
	public void recommendSendsAnEmailAndCloses() throws Exception {
		toMenu();
		tapMenuItem(1);
		waitFor(() -> main.isFinishing());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertEquals(text(R.string.EMAIL_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text(R.string.EMAIL_TEXT), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linkItemOpensItsMarketPageAndCloses() throws Exception {
		toMenu();
		// mg_num, mg_txt and mg_links are private, so they are read by reflection: the index
		// shown, label string ids and market links.
		int shown = ReflectionHelpers.getStaticField(Sview.class, "mg_num");
		int[] labels = ReflectionHelpers.getStaticField(Sview.class, "mg_txt");
		String[] links = ReflectionHelpers.getStaticField(Sview.class, "mg_links");
		assertEquals(text(labels[shown]), Sview.menu_opc[3][0]);
		tapMenuItem(3);
		waitFor(() -> main.isFinishing());
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(links[shown], view.getDataString());
		assertEquals("market", view.getData().getScheme());
	}

	@Test
	public void backOrExitInTheMenuShowsTheLogoAndCloses() throws Exception {
		toMenu();
		key(KeyEvent.KEYCODE_BACK);
		waitFor(() -> Sview.status == Sview.STAT_END);
		// the logo, green, in the middle of the frame
		waitFor(() -> {
			// Samples the centre of the frame until the logo's green shows there.
			int pixel = sview.img.getPixel(160, sview.img.getHeight() / 2);
			return Color.red(pixel) < 80 && Color.green(pixel) > 150;
		});
		waitFor(() -> main.isFinishing());
		restart();
		waitForMenu();
		tapMenuItem(4);
		waitFor(() -> Sview.status == Sview.STAT_END);
		waitFor(() -> main.isFinishing());
	}

	@Test
	public void massageVibratesByProgramAndIntensity() throws Exception {
		play();
		// program 0 steps at 50: 120 * 50 / 200 = 30, halved to 15 ms
		waitFor(() -> vibrated() == 15);
		// Two RIGHTs move from program 0 to 2, and UP raises the time from 120 to 140.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		// program 2 steps at 100: 140 * 100 / 200 = 70, halved to 35 ms
		waitFor(() -> vibrated() == 35);
	}

	@Test
	public void massageControlsStayInRangeAndWrap() throws Exception {
		play();
		// The time moves in steps of 20 within 0 to 200: five UPs from 120 stop at 200, and one
		// DOWN gives 180. Ten DOWNs stop at 0, and one UP gives 20.
		for (int i = 0; i < 5; i++) key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> Sview.time_vibra == 180);
		for (int i = 0; i < 10; i++) key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> Sview.time_vibra == 20);
		// LEFT from program 0 wraps to program 10.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		waitFor(() -> Sview.vibra_current == 10);
		// A tap at (160, 200) puts the program back to 0.
		tap(160, 200);
		assertEquals(0, Sview.vibra_current);
		// CENTER toggles vibraOn, so two presses restore it.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> !Sview.vibraOn);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> Sview.vibraOn);
		touch(MotionEvent.ACTION_DOWN, 100, 320);
		// Dragging along y 320 sets the time from x: 240 gives 180 here, and virtual 150 gives 90
		// in the scaled test, both x minus 60.
		touch(MotionEvent.ACTION_MOVE, 240, 320);
		waitFor(() -> Sview.time_vibra == 180);
		touch(MotionEvent.ACTION_UP, 240, 320);
	}

	@Test
	@Config(qualifiers = "w480dp-h700dp")
	public void aScaledScreenShowsTheWholeFrameAndMapsTouches() throws Exception {
		play();
		assertEquals(480, sview.getWidth());
		// w480dp at the default mdpi gives a 480 px wide view, so the 320 frame must be scaled.
		Bitmap screen = Bitmap.createBitmap(480, sview.getHeight(), Bitmap.Config.RGB_565);
		// A proxy holder hands out a canvas on the screen bitmap and returns null from every other
		// call, so the frames the loop posts can be read back.
		ReflectionHelpers.setField(sview, "mHolder", Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null));
		long ticks = Sview.ticks;
		// More than two ticks past the swap mean a frame has been drawn through the proxy.
		waitFor(() -> Sview.ticks > ticks + 2);
		controller.pause();
		// A paused loop waits, so the screen cannot change while it is compared.
		waitFor(() -> sview.thread.getState() == Thread.State.WAITING);
		// the whole 320-wide frame, its bottom soft keys too, stretched over the surface
		Bitmap expected = Bitmap.createBitmap(480, sview.getHeight(), Bitmap.Config.RGB_565);
		new Canvas(expected).drawBitmap(sview.img, null, new Rect(0, 0, 480, sview.getHeight() + 1), null);
		assertTrue(expected.sameAs(screen));
		controller.resume();
		// real x 225 is virtual 150 on the 320-wide frame: intensity 90
		touch(MotionEvent.ACTION_DOWN, 225, 320);
		waitFor(() -> Sview.time_vibra == 90);
		touch(MotionEvent.ACTION_UP, 225, 320);
	}

	@Test
	public void padlockBlocksAllInputButItself() throws Exception {
		play();
		tapPadlock();
		assertTrue(Sview.padlock);
		// While locked, UP, BACK and the centre tap change nothing; the checks below show the time
		// still 120 before DOWN, the program 0, and the massage still on.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_BACK);
		tap(160, 200);
		tapPadlock();
		assertFalse(Sview.padlock);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Sview.STAT_GAME, Sview.status);
		assertEquals(0, Sview.vibra_current);
		// The DOWN after unlocking acts, taking the time from 120 to 100.
		waitFor(() -> Sview.time_vibra == 100);
	}

	@Test
	public void backReturnsToTheMenuAndSettingsComeBackAfterRestart() throws Exception {
		play();
		// with the vibration off, no 26 ms from this start stays on record
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// UP sets the time to 140 and RIGHT sets program 1; both are saved and read back after
		// restart.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The soft key 25 px above the bottom, on the right, leads back to the menu.
		tap(280, sview.img.getHeight() - 25);
		waitForMenu();
		restart();
		waitForMenu();
		assertEquals(140, Sview.time_vibra);
		assertEquals(1, Sview.vibra_current);
		startMassage();
		// program 1 steps at 75: 140 * 75 / 200 = 52, halved to 26 ms
		waitFor(() -> vibrated() == 26);
	}

	@Test
	public void pauseHoldsTheLoopAndRestartRunsANewOne() throws Exception {
		launch();
		// The first stop comes right after launch; the resumed loop is stopped again below.
		controller.pause().stop();
		// a loop stopped in its first 100 ms ends too
		controller.restart().resume();
		mThread early = sview.thread;
		controller.pause().stop();
		waitFor(() -> !early.isAlive());
		controller.restart().resume();
		click(AlertDialog.BUTTON_POSITIVE);
		waitForMenu();
		startMassage();
		mThread first = sview.thread;
		controller.pause();
		// Pausing parks the same thread, which counts ticks again after resume.
		waitFor(() -> first.getState() == Thread.State.WAITING);
		long ticks = Sview.ticks;
		controller.resume();
		waitFor(() -> Sview.ticks > ticks + 2);
		controller.pause().stop();
		// Stopping drops the view's thread, and the restart starts a new one while the old one
		// ends.
		assertNull(sview.thread);
		controller.restart().resume();
		long again = Sview.ticks;
		waitFor(() -> Sview.ticks > again + 2);
		assertNotSame(first, sview.thread);
		waitFor(() -> !first.isAlive());
	}

	@Test
	public void menuMusicLoopsAndPausesWithTheApp() throws Exception {
		toMenu();
		assertEquals(DataSource.toDataSource("android.resource://org.syrorel.massager/" + R.raw.chillout),
				shadowOf(sview.mpMusic).getDataSource());
		assertTrue(sview.mpMusic.isLooping());
		assertTrue(sview.mpMusic.isPlaying());
		controller.pause();
		assertFalse(sview.mpMusic.isPlaying());
		controller.resume();
		assertTrue(sview.mpMusic.isPlaying());
		// as on a device, a released player cannot start again
		shadowOf(sview.mpMusic).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause().stop();
		controller.restart().resume();
		// With EMULATE on, a released player would fail to start, so playing after the restart
		// means the music runs on a player that was not released.
		assertTrue(sview.mpMusic.isPlaying());
		startMassage();
		assertTrue(sview.mpEffect.isPlaying());
	}

	@Test
	public void adMessagesHideAndShowTheBanner() throws Exception {
		launch();
		View banner = main.findViewById(R.id.adwhirl_layout);
		assertTrue(banner instanceof AdWhirlLayout);
		// Main serves as the handler's callback, so these messages reach its message handling on
		// the main looper.
		Handler handler = new Handler(Looper.getMainLooper(), main);
		handler.sendEmptyMessage(Main.MSG_HIDEADMOB);
		waitFor(() -> banner.getVisibility() == View.GONE);
		handler.sendEmptyMessage(Main.MSG_SHOWADMOB);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
	}

	@Test
	public void configDefaultsWhenMissingAndAShortFileKeepsTheRest() throws Exception {
		launch();
		dialog();
		DataInputStream in = new DataInputStream(main.openFileInput("config.bin"));
		assertTrue(in.readBoolean() && in.readBoolean());
		assertEquals(120, in.readInt());
		DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("config.bin", 0));
		out.writeBoolean(false);
		out.writeBoolean(true);
		out.writeInt(60);
		out.close();
		restart();
		waitFor(() -> Sview.EULAstate == 1);
		assertFalse(Sview.conf_music);
		assertEquals(60, Sview.time_vibra);
		assertEquals(1, Sview.EULAstate);
	}

	@Test
	public void drawImageShiftsByItsAnchor() {
		Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		dot.eraseColor(Color.RED);
		Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		// BOTTOM|RIGHT at (20, 20) fills 10..19 on both axes, the centred draw fills 15..24 and
		// TOP|LEFT at (30, 30) fills 30..39, which the red and clear points below check.
		Sview.drawImage(canvas, dot, 20, 20, Sview.BOTTOM | Sview.RIGHT);
		Sview.drawImage(canvas, dot, 20f, 20f, Sview.VCENTER | Sview.HCENTER);
		Sview.drawImage(canvas, dot, 30, 30, Sview.TOP | Sview.LEFT);
		int[][] red = {{10, 10}, {19, 19}, {15, 24}, {24, 24}, {30, 30}, {39, 39}};
		int[][] clear = {{9, 9}, {25, 25}, {29, 29}, {10, 25}};
		for (int[] p : red) assertEquals(Color.RED, frame.getPixel(p[0], p[1]));
		for (int[] p : clear) assertEquals(0, frame.getPixel(p[0], p[1]));
	}
}
