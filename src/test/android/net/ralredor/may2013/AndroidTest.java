/*
 * Drives Main under Robolectric with the Android Host. Setup runs onCreate, which builds the game
 * view and posts the frame loop to the paused main looper, so nothing advances until wait idles
 * it. Touches enter through the view in playfield units, and texts reads back what a fresh draw
 * records.
 */
package net.ralredor.may2013;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.*;
import android.view.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import net.zenvalin.net.tmtg.may2013.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Runs Main as the Android host builds it; the paused main looper runs the frames due in a wait. */
@RunWith(RobolectricTestRunner.class)
public class AndroidTest {
	Main m;
	View view;

	@Before
	public void start() {
		m = Robolectric.buildActivity(Main.class).setup().get();
		// Child 0 of the content frame is the View that onCreate passed to setContentView.
		view = ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Runs each posted runnable that falls due within ms. Each frame reposts itself 1000/fps ms
	 * later, so 1000 ms at 35 fps steps about 35 frames.
	 */
	void wait(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

	/** A finger at playfield x,y */
	void touch(int action, int x, int y) {
		// Scales from the 792 by 576 playfield to view pixels. pointer in the host divides by the
		// view size again, so the game gets back x,y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * view.getWidth() / 792f, y * view.getHeight() / 576f, 0));
	}

	void tap(int x, int y) {
		touch(ACTION_DOWN, x, y);
		// A frame runs while the finger is down, so the game sees the press before the release.
		wait(30);
		touch(ACTION_UP, x, y);
	}

	/** The texts that the view draws in a frame */
	List<String> texts() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The canvas shadow records every drawText call, so no pixels need reading.
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	/** Starts a game by touch, thrusts, and returns how far a 50 px swipe to the right turns the ship. */
	double swipe() {
		tap(200, 460);
		wait(3000);
		assertTrue(texts().containsAll(List.of("Swipe to rotate and thrust/shoot.", "Score 0")));
		touch(ACTION_DOWN, 400, 300);
		wait(500);
		Main.Player p = (Main.Player) m.getObject("player");
		assertTrue(Math.hypot(p.xspeed, p.yspeed) > 0.5);
		assertTrue(m.countObjects("particle", 2) > 3);
		double angle = p.angle;
		touch(ACTION_MOVE, 450, 300);
		wait(30);
		return p.angle - angle;
	}

	@Test
	public void startsOnTitle() {
		assertEquals(m.getString(R.string.app_name), m.getTitle());
		assertEquals("Title", m.state);
		double t = m.seqtimer;
		wait(1000);
		// seqtimer grows by gamespeed each frame, so one second adds about 35, give or take one
		// frame.
		assertEquals(t + 35, m.seqtimer, 1);
		assertTrue(texts().containsAll(List.of("EASY", "HARD", "Special FX: Low")));
	}

	@Test
	public void specialFx() {
		assertNull(m.getObject("bg"));
		tap(396, 360);
		assertEquals(1, m.storeReadInt("specialfx", 0));
		assertTrue(texts().contains("Special FX: High"));
		tap(200, 460);
		assertTrue(m.getObject("bg") instanceof Main.BGObject);
	}

	@Test
	public void playByTouch() {
		// The expected turn is -0.018 per pixel over the 50 px swipe, which is -0.9.
		assertEquals(-0.018 * 50, swipe(), 0.02);
		assertEquals(0, m.level);
	}

	@Test
	public void sensitivity() {
		shadowOf(m).clickMenuItem(0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// There are round((upper - lower) / step) + 1 values of the first option.
		assertEquals(49, options.getListView().getCount());
		// The click stores item 18's formatted value under the option's key. A sensitivity of 2
		// doubles the turn that swipe measures.
		shadowOf(options).clickOnItem(18);
		assertEquals(2.0, m.storeReadDouble("sensitivity", 1), 0);
		assertEquals(-0.018 * 2 * 50, swipe(), 0.04);
	}
}
