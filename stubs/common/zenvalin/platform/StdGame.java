// Stand-in for the missing zenvalin engine: the part that the desktop and Android flavours share
// (game flow, objects, drawing, store and options). Host is each flavour's own part.
package zenvalin.platform;

import java.io.*;
import java.util.*;
import zenvalin.*;

public abstract class StdGame extends Host {
	/** The engine that new objects join: the last one made or stepped. */
	public static StdGame current;
	static final Random rnd = new Random();
	static final JGColor white = new JGColor(255, 255, 255);
	/** Frames that each sequence (StartGame, LifeLost, GameOver, LevelDone) lasts */
	public static final int SEQUENCE = 80;

	record Option(String key, String title, int decimals, double lower, double upper, double step) {}

	public final TreeMap<String, JGObject> objects = new TreeMap<>();
	public String state = "Title";
	public int level, stage, score, lives;
	public double gametime, seqtimer, gamespeed = 1;
	public boolean startgame_ingame, lifelost_ingame, gameover_ingame, leveldone_ingame;
	public JGFont status_font, title_font;
	public JGColor title_color = white;
	public String lives_img;
	public int key_left = 37, key_right = 39, key_fire = 90;
	final Set<Integer> keys = new HashSet<>();
	final boolean[] mouse = new boolean[4];
	int mousex, mousey, pfw, pfh, fps = 35;
	JGColor fg, bg, color;
	JGFont defaultfont, font;
	String bgimage;
	final Map<String, Object> images = new HashMap<>();
	final List<Option> options = new ArrayList<>();

	protected StdGame() { current = this; }

	public static JGPoint parseSizeArgs(String[] args, int first) {
		if (args.length < first + 2) return new JGPoint(0, 0);
		return new JGPoint(Integer.parseInt(args[first]), Integer.parseInt(args[first + 1]));
	}

	void startEngine() {
		initCanvas();
		initGame();
		startTitleState();
	}

	void startTitleState() {
		setState("Title");
		startTitle();
	}

	void setState(String state) {
		this.state = state;
		seqtimer = 0;
	}

	/** One frame of game logic; the flavour's frame loop calls it. */
	public void frame() {
		current = this;
		gametime += gamespeed;
		seqtimer += gamespeed;
		if (state.equals("Title")) {
			doFrameTitle();
			return;
		}
		if (inGame()) doFrameInGame();
		if (state.equals("InGame") || seqtimer < SEQUENCE) return;
		switch (state) {
			case "LifeLost":
				if (lives > 0) {
					initNewLife();
					setState("InGame");
				}
				else setState("GameOver");
				break;
			case "GameOver":
				startTitleState();
				break;
			case "LevelDone":
				incrementLevel();
				defineLevel();
				gametime = 0;
			default:
				setState("InGame");
		}
	}

	boolean inGame() {
		return switch (state) {
			case "InGame" -> true;
			case "StartGame" -> startgame_ingame;
			case "LifeLost" -> lifelost_ingame;
			case "GameOver" -> gameover_ingame;
			case "LevelDone" -> leveldone_ingame;
			default -> false;
		};
	}

	/** Paints one frame; the flavour calls it with its canvas scaled to the playfield. */
	void paintFrame() {
		color = fg;
		font = defaultfont;
		if (bgimage != null) drawImage(bgimage, 0, 0);
		for (JGObject o : live(null, 0)) o.paint();
		if (state.equals("Title")) {
			paintFrameTitle();
			return;
		}
		if (inGame()) paintFrameInGame();
		if (state.equals("LifeLost")) paintFrameLifeLost();
		setColor(fg);
		setFont(status_font);
		drawString("Score " + score, 10, 10, -1);
		for (int i = 0; i < lives; i++) drawImage(lives_img, pfw - 46 - 40 * i, 10);
	}

	/** Sets the mouse from a pointer at x,y in a view of w by h; down null leaves the button. */
	void pointer(double x, double y, double w, double h, Boolean down) {
		mousex = (int) (x * pfw / w);
		mousey = (int) (y * pfh / h);
		if (down != null) mouse[1] = down;
	}

	public void initCanvas() {}
	public void initGame() {}
	public void startTitle() {}
	public void doFrameTitle() {}
	public void paintFrameTitle() {}
	public void doFrameInGame() {}
	public void paintFrameInGame() {}
	public void paintFrameLifeLost() {}
	public void defineLevel() {}
	public void initNewLife() {}
	public void incrementLevel() {}

	public void setCanvasSettings(int nrtilesx, int nrtilesy, int tilex, int tiley, JGColor fg, JGColor bg, JGFont font) {
		pfw = nrtilesx * tilex;
		pfh = nrtilesy * tiley;
		this.fg = fg != null ? fg : white;
		this.bg = bg != null ? bg : new JGColor(0, 0, 0);
		defaultfont = font != null ? font : new JGFont("SansSerif", 0, 20);
	}

	public void setScalingPreferences(double minaspect, double maxaspect, int croptop, int cropleft, int cropbottom, int cropright) {}

	public void defineMedia(String table) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/" + table)))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 2) images.put(f[0], loadImage(getClass().getResourceAsStream("/" + f[1])));
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setFrameRate(double fps, double maxframeskip) { this.fps = (int) fps; }

	public void startGame() { startGame(0); }

	public void startGame(int level) {
		this.level = stage = level;
		score = 0;
		lives = 3;
		gametime = 0;
		defineLevel();
		setState("StartGame");
	}

	/** Acts only in play: calls during a sequence change nothing. */
	public void lifeLost() {
		if (!state.equals("InGame")) return;
		lives--;
		setState("LifeLost");
	}

	/** Acts only in play: calls during a sequence change nothing. */
	public void levelDone() {
		if (state.equals("InGame")) setState("LevelDone");
	}

	/** True on frames with offset < gametime < end, every period frames */
	public boolean checkTime(int offset, int end, int period) {
		return gametime > offset && gametime < end && ((int) gametime - offset) % period == 0;
	}

	/** Live objects named prefix... with colid & cidmask; null and 0 mean all */
	List<JGObject> live(String prefix, int cidmask) {
		objects.values().removeIf(o -> !o.isAlive());
		List<JGObject> found = new ArrayList<>();
		for (JGObject o : objects.values())
			if ((prefix == null || o.name.startsWith(prefix)) && (cidmask == 0 || (o.colid & cidmask) != 0)) found.add(o);
		return found;
	}

	public void moveObjects() { moveObjects(null, 0); }

	public void moveObjects(String prefix, int cidmask) {
		for (JGObject o : live(prefix, cidmask)) {
			if (!o.isAlive()) continue;
			o.move();
			o.x += o.xspeed * o.xdir * gamespeed;
			o.y += o.yspeed * o.ydir * gamespeed;
			if (o.expiry > 0 && (o.expiry -= gamespeed) <= 0) o.remove();
			if (o.expiry == -2 && (o.x < 0 || o.x > pfw || o.y < 0 || o.y > pfh)) o.remove();
		}
	}

	public void removeObjects(String prefix, int cidmask) {
		for (JGObject o : live(prefix, cidmask)) o.remove();
	}

	public int countObjects(String prefix, int cidmask) { return live(prefix, cidmask).size(); }

	public JGObject getObject(String name) {
		JGObject o = objects.get(name);
		return o != null && o.isAlive() ? o : null;
	}

	/** Calls dst.hit(src) for each overlapping pair with src.colid & srccid and dst.colid & dstcid. */
	public void checkCollision(int srccid, int dstcid) {
		List<JGObject> sources = live(null, srccid);
		for (JGObject dst : live(null, dstcid))
			for (JGObject src : sources)
				if (src != dst && src.isAlive() && dst.isAlive() && (src.colid & srccid) != 0
						&& (dst.colid & dstcid) != 0 && src.overlaps(dst)) dst.hit(src);
	}

	public void setBGImage(String name) { bgimage = name; }

	public void drawImage(String name, double x, double y) { drawImage(name, x, y, true, null, 1, 0, 1); }

	/** Draws the image with its top-left at x,y, rotated about its centre and scaled. */
	public void drawImage(String name, double x, double y, boolean relative, JGColor blendcolor, double alpha, double angle, double scale) {
		blit(images.get(name), x, y, Math.max(0, Math.min(1, alpha)), angle, scale);
	}

	public void setBlendMode(int src, int dst) {}

	public void drawString(String text, double x, double y, int align) { drawText(text, x, y, align); }

	public void setFont(JGFont font) { this.font = font; }

	public void setColor(JGColor color) { this.color = color; }

	public int pfWidth() { return pfw; }

	public int pfHeight() { return pfh; }

	public int viewWidth() { return pfw; }

	public boolean getKey(int code) { return keys.contains(code); }

	public boolean getMouseButton(int button) { return mouse[button]; }

	public void clearMouseButton(int button) { mouse[button] = false; }

	public int getMouseX() { return mousex; }

	public int getMouseY() { return mousey; }

	public void storeWriteInt(String key, int value) { storePut(key, String.valueOf(value)); }

	public int storeReadInt(String key, int def) { return (int) storeReadDouble(key, def); }

	public double storeReadDouble(String key, double def) {
		String value = storeGet(key);
		return value == null ? def : Double.parseDouble(value);
	}

	/** The option's value lives in the store under key; initial until set. */
	public void optsAddNumber(String key, String title, String description, int decimals, double lower, double upper, double step, double initial) {
		options.add(new Option(key, title, decimals, lower, upper, step));
		if (storeGet(key) == null) storePut(key, String.valueOf(initial));
	}

	public double random(double min, double max) { return min + rnd.nextDouble() * (max - min); }

	/** A whole number from min to max, both included, in steps of interval */
	public int random(int min, int max, int interval) { return min + interval * rnd.nextInt((max - min) / interval + 1); }

	public double atan2(double x, double y) { return Math.atan2(x, y); }

	/** Sound is a device: the stand-in plays nothing. */
	public void playAudio(String name) {}
}
