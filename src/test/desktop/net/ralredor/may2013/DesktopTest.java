/*
 * Plays Main in its desktop window and steps frames by hand. Each test body runs on the event
 * thread through invokeAndWait, where the Swing Timer cannot fire, so frames(n) is the only clock.
 * Events are sent with dispatchEvent to the panel's key and mouse listeners. These fill the keys
 * set and the mouse button that Main reads on the next frame. play chains start, a title click and
 * the start sequence, and most tests build on it.
 */
package net.ralredor.may2013;

import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;
import org.junit.Test;
import zenvalin.JGObject;
import zenvalin.platform.StdGame;

/** Plays Main in a real window. Each test runs on the event thread, so the frame loop's timer
 * steps no frames of its own while it runs. */
public class DesktopTest {
	static {
		// Loads MouseEvent before any window: made later, it can deadlock with the toolkit's thread.
		MouseEvent.getMouseModifiersText(0);
	}

	Main m;

	/**
	 * invokeAndWait blocks until body ends and rethrows a failed assertion wrapped in
	 * InvocationTargetException, so the test still fails.
	 */
	void edt(Runnable body) throws Exception { SwingUtilities.invokeAndWait(body); }

	void start(String... args) {
		Main.main(args);
		// Every StdGame constructor sets current, so this is the engine that main has just made.
		m = (Main) StdGame.current;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) m.frame();
	}

	/** Holds a key down for n frames */
	void hold(int code, int n) {
		m.dispatchEvent(new KeyEvent(m, KEY_PRESSED, 0, 0, code, CHAR_UNDEFINED));
		frames(n);
		m.dispatchEvent(new KeyEvent(m, KEY_RELEASED, 0, 0, code, CHAR_UNDEFINED));
	}

	/**
	 * The listeners pass window pixels to pointer. With no size arguments the window has the
	 * playfield's size, so these are playfield coordinates.
	 */
	void mouse(int id, int x, int y) { m.dispatchEvent(new MouseEvent(m, id, 0, 0, x, y, 1, false, BUTTON1)); }

	void click(int x, int y) {
		mouse(MOUSE_PRESSED, x, y);
		frames(1);
		mouse(MOUSE_RELEASED, x, y);
	}

	/** Starts a game from the title (EASY or HARD) and plays through the start sequence. */
	void play(boolean hard) {
		start();
		frames(2);
		click(hard ? 600 : 200, 460);
		// startGame puts seqtimer at 0 in the click frame. frame leaves StartGame for InGame on
		// the frame where seqtimer reaches SEQUENCE, 80 frames later.
		frames(StdGame.SEQUENCE);
	}

	Main.Player player() { return (Main.Player) m.getObject("player"); }

	@Test
	public void titleScreen() throws Exception {
		edt(() -> {
			start("400", "300");
			assertEquals(new Dimension(400, 300), m.getSize());
			frames(3);
			assertTrue(m.getObject("bg") instanceof Main.BGObject);
			BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			m.paint(img.getGraphics());
			int[] red = new int[2];
			for (int x = 0; x < 400; x++)
				for (int y = 225; y < 260; y++)
					if (img.getRGB(x, y) == 0xffff0000) red[x / 200]++;
			assertTrue(red[0] > 50 && red[1] > 50);
			click(200, 150);
			frames(2);
			assertEquals("Title", m.state);
		});
	}

	@Test
	public void startEasyOrHard() throws Exception {
		edt(() -> {
			play(false);
			assertEquals("InGame", m.state);
			assertEquals(0, m.level);
			assertEquals(0, m.score);
			assertEquals(3, m.lives);
			assertEquals(396, player().x, 1);
			play(true);
			assertEquals(6, m.level);
			assertEquals(6, m.stage);
		});
	}

	@Test
	public void flyAndBounce() throws Exception {
		edt(() -> {
			play(false);
			frames(75);
			Main.Player p = player();
			hold(VK_LEFT, 5);
			assertEquals(0.7, p.angle, 1e-9);
			hold(VK_Z, 10);
			assertTrue(Math.hypot(p.xspeed, p.yspeed) > 0.5);
			assertTrue(m.countObjects("particle", 2) >= 10);
			assertEquals(3, m.lives);
			frames(60);
			assertEquals(0, m.countObjects("particle", 0));
			p.x = 10;
			p.xspeed = -3;
			frames(1);
			assertTrue(p.xspeed > 0);
			m.storeWriteInt("sensitivity", 2);
			mouse(MOUSE_PRESSED, 100, 100);
			frames(1);
			mouse(MOUSE_DRAGGED, 150, 100);
			double angle = p.angle;
			frames(1);
			// With sensitivity 2, a 50 px drag to the right turns by -0.018 * 2 * 50 = -1.8 in one
			// frame.
			assertEquals(angle - 0.018 * 2 * 50, p.angle, 1e-9);
		});
	}

	@Test
	public void enemiesComeFireAndDie() throws Exception {
		edt(() -> {
			play(true);
			player().x = 100;
			m.gametime = 88;
			// gametime becomes 89 in this frame and 90 in the next, when the first enemy is there.
			frames(1);
			assertEquals(0, m.countObjects("enemy", 0));
			frames(1);
			// objects is sorted by name, so the first key not below "enemy" is the first name that
			// starts with it.
			JGObject first = m.objects.get(m.objects.ceilingKey("enemy"));
			assertTrue(first instanceof Main.Enemy && first.x > 792);
			m.gametime = 339;
			frames(1);
			assertEquals(6, m.countObjects("enemy", 0));
			Main.Enemy2 wave = m.new Enemy2(900, 300, 0, 0);
			frames(1);
			assertEquals(898, wave.x, 1e-9);
			Main.Enemy a = m.new Enemy(500, 100), b = m.new Enemy(500, 100);
			m.new FireParticle(2, "explo1", 500, 100, 0, 0, 50, 0);
			// Both enemies overlap the FireParticle. hit is called on each object whose colid has
			// bit 4, with each source that has bit 2.
			m.checkCollision(2, 4);
			assertEquals(7, a.hp + b.hp, 1e-9);
			m.removeObjects("enemy", 0);
			Main.Enemy e = m.new Enemy(100, 248);
			e.bultimer = 1;
			hold(VK_Z, 10);
			assertEquals(1, m.countObjects("zenbullet", 4));
			assertFalse(e.isAlive());
			assertEquals(5, m.score);
			assertTrue(m.countObjects("zparticle", 0) >= 12);
			Main.EnemyBullet bullet = m.new EnemyBullet(5, 100, -Math.PI / 2);
			frames(10);
			assertFalse(bullet.isAlive());
		});
	}

	@Test
	public void livesAndGameOver() throws Exception {
		edt(() -> {
			play(false);
			m.new EnemyBullet(396, 288, 0);
			frames(1);
			assertEquals("InGame", m.state);
			frames(70);
			for (int life = 2; life >= 0; life--) {
				m.new Enemy(player().x, player().y);
				frames(1);
				assertEquals(life, m.lives);
				assertNull(player());
				// lifeLost acts only in InGame, so this second call during LifeLost leaves lives
				// unchanged.
				m.lifeLost();
				assertEquals(life, m.lives);
				frames(StdGame.SEQUENCE);
				if (life > 0) frames(150);
			}
			assertEquals("GameOver", m.state);
			frames(StdGame.SEQUENCE);
			assertEquals("Title", m.state);
		});
	}

	@Test
	public void levels() throws Exception {
		edt(() -> {
			play(false);
			hold(VK_L, 20);
			assertEquals("LevelDone", m.state);
			// L acts on the first held frame and puts seqtimer at 0. The other 19 held frames
			// bring it to 19, and 61 more reach 80. On that frame the level is raised, defineLevel
			// runs, gametime goes to 0 and the state returns to InGame.
			frames(StdGame.SEQUENCE - 19);
			assertEquals("InGame", m.state);
			assertEquals(1, m.level);
			assertEquals(50, m.score);
			assertEquals(0, m.gametime, 0);
			assertEquals(1, ((Main.BGObject) m.getObject("bg")).type);
			assertNotNull(player());
			m.level = 9;
			m.gametime = 1200;
			m.removeObjects("enemy", 0);
			// SEQUENCE + 1 frames cover a LevelDone that begins in the first of them. The asserts
			// show Main's incrementLevel keeping level at 9 while stage becomes 2.
			frames(StdGame.SEQUENCE + 1);
			assertEquals(9, m.level);
			assertEquals(2, m.stage);
		});
	}
}
