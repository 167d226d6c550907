/*
 * Runs a space shooter on the StdGame engine: the engine calls initCanvas and initGame first, then
 * the title hooks until a game starts, then defineLevel, initNewLife and the per-frame in-game
 * hooks. doFrameInGame spawns two enemy types on level-dependent timers, pairs collision ids, and
 * ends the level once gametime reaches 1200 and no "enemy" object is left. The player's exhaust
 * particles carry collision id 2 and are what damages enemies, while enemies and their bullets
 * carry id 4 and kill the player (id 1). The stored "specialfx" value is shared by the title,
 * level setup and bullets to choose between static backgrounds and a rotating BGObject, and
 * between bullet sprites.
 */
package net.ralredor.may2013;

import zenvalin.JGColor;
import zenvalin.JGFont;
import zenvalin.JGObject;
import zenvalin.JGPoint;
import zenvalin.platform.StdGame;

/**
* A small space shooter game
*/
public class Main extends StdGame {
	public static void main (String [] args) {
		new Main (parseSizeArgs(args, 0));
	}

	/**
	 * The no-argument constructor starts the applet route, while the size constructor used by main
	 * opens with the given width and height.
	 */
	public Main() { initEngineApplet(); }
	public Main(JGPoint size) { initEngine(size.x, size.y); }

	/**
	 * Player exhaust spawns only on every particlefreq-th frame, and FireParticle.fade multiplies
	 * damage by it, so Android's 2 halves the particles but doubles each one's damage.
	 */
	int particlefreq = 1;

	JGFont scoring_font = new JGFont("Arial", 0, 8);

	/** Colours cycled through by explosion particles */
	JGColor[] cyclecol = {JGColor.red, new JGColor(255, 140, 0), JGColor.yellow, new JGColor(140, 255, 0),
			JGColor.green, new JGColor(0, 255, 140), JGColor.cyan, new JGColor(0, 140, 255), JGColor.blue,
			new JGColor(140, 0, 255), JGColor.magenta, new JGColor(255, 0, 140)};

	/** Declares the canvas and frame sizes */
	@Override
	public void initCanvas() {
		setCanvasSettings(22, 16,  // width and height in tiles
				36,36,   // width and height of one tile
				null,	 // foreground color -> default
				null,	 // background color -> default
				null);   // standard font -> default
		setScalingPreferences(0.85, 1.20, 0, 0, 0, 0);
	}

	/** Declares game media, frame rate, fonts and options.
	 */
	@Override
	public void initGame() {
		defineMedia("media.tbl");
		if (isAndroid()) {
			setFrameRate(35,2);
			particlefreq = 2;
		}
		else {
			setFrameRate(45,1);
			// The desktop build resets specialfx to 1 on every start, while Android keeps the
			// stored value that the title screen toggles.
			storeWriteInt("specialfx", 1);
			particlefreq = 1;
		}
		startgame_ingame = true;
		lifelost_ingame = true;
		gameover_ingame = true;
		leveldone_ingame = true;
		status_font = new JGFont("Arial", 0, 22);
		title_font = new JGFont("Arial", 1, 45);
		lives_img = "ship-icon";
		// Player.move reads this value with storeReadDouble("sensitivity", 1.0) to scale drag
		// rotation.
		optsAddNumber("sensitivity", "Control sensitivity", "Sets rotation sensitivity", 1, 0.2, 5.0, 0.1, 1.0);
	}

	/** Sets up the title screen */
	@Override
	public void startTitle() {
		// Clears all leftover objects first, so returning to the title does not stack extra
		// BGObjects or keep old enemies.
		removeObjects(null, 0);
		if (storeReadInt("specialfx", 0) == 0) {
			setBGImage("spiral8");
		}
		else {
			setBGImage(null);
			new BGObject(8);
		}
	}

	/** Moves the backdrop of the title screen and handles clicks on it. */
	@Override
	public void doFrameTitle() {
		moveObjects(null, 0);
		if (getMouseButton(1)) {
			// The band from y 410 to 510 surrounds the EASY and HARD labels drawn at y 450. The
			// left half calls startGame() and the right half passes 6. Clearing the button keeps
			// the same press from reaching Player.move as thrust.
			if (getMouseY() >= 410 && getMouseY() <= 510) {
				clearMouseButton(1);
				if (getMouseX() < pfWidth() / 2)
					startGame();
				else
					startGame(6);
			}
			else {
				if (isAndroid() && getMouseY() >= 310 && getMouseY() <= 410) {
					clearMouseButton(1);
					// Toggles specialfx: (0+1)%2 gives 1 and (1+1)%2 gives 0.
					storeWriteInt("specialfx", (storeReadInt("specialfx", 0) + 1) % 2);
				}
			}

		}
	}

	/** Paints the backdrop */
	@Override
	public void paintFrameTitle() {
		// The opacity argument combines two sines of seqtimer at different rates, so it wanders
		// between 0.5 and 1.0.
		drawImage("logobg", pfWidth() / 2 - 187, 100, true, null,
				0.75+0.15*Math.sin(seqtimer*0.05)+0.10 * Math.sin(seqtimer*0.16), 0, 1);
		drawImage("logofg", pfWidth() / 2 - 187, 100);

		setFont(status_font);
		drawString("A gamestudio.example game", pfWidth() / 2, 250, 0);
		drawString("featuring images from NASA/JPL-Caltech", pfWidth() / 2, 290, 0);

		setFont(title_font);
		if (isAndroid()) {
			drawString("Special FX: "+(storeReadInt("specialfx", 0) == 1 ? "High" : "Low"), pfWidth() / 2, 350, 0);
		}
		setColor(JGColor.red);
		drawString("EASY", pfWidth() / 4 + 50, 450,0);
		drawString("HARD", pfWidth() *3 / 4 - 50, 450,0);
	}

	public void paintFrameLifeLost() {
	}

	public void paintFrameInGame() {
		// Level 0 shows tutorial hints: the control hint from gametime 100 to 350, then on Android
		// the sensitivity hint from 380 to 630.
		if (level == 0) {
			setFont(status_font);
			setColor(title_color);
			if (gametime > 100 && gametime < 350)
				drawString(isAndroid() ? "Swipe to rotate and thrust/shoot." : "Use cursor keys to rotate, Z to thrust/shoot.",
						viewWidth() / 2, 80, 0);
			else if (gametime > 380 && gametime < 630) {
				if (isAndroid())
					drawString("Set control sensitivity in options menu.", viewWidth() / 2, 80, 0);

			}
		}
	}



	@Override
	public void initNewLife() {
		// The fresh Player starts with invultimer 150, which gives a grace period after
		// respawning.
		new Player(pfWidth()/2, pfHeight()/2);
		playAudio("playerintro");
	}

	/** Sets up the background and the player for a level */
	public void defineLevel() {
		removeObjects(null, 0);
		if (storeReadInt("specialfx", 0) == 0) {
			// stage%3 cycles through spiral0, spiral1 and spiral2 as stages advance.
			setBGImage("spiral"+stage%3);
		}
		else {
			setBGImage(null);
			new BGObject(stage%3);
		}
		playAudio("playerintro");
		new Player(pfWidth()/2, pfHeight()/2);
	}

	public void doFrameInGame() {
		// key code 76 ('L') skips the level
		if (getKey(76))
			levelDone();
		moveObjects();
		// Enemies and bullets (id 4) are paired against the player (id 1), then exhaust particles
		// (id 2) against enemies (id 4). This triggers Player.hit and the enemies' hit methods.
		checkCollision(4, 1);
		checkCollision(2, 4);

		// Single enemies appear from level 1 on, between gametime 20 and 1200. The interval is
		// 100-level*5, giving 95 ticks at level 1 and 55 at level 9, the cap set by
		// incrementLevel.
		if (level >= 1 && checkTime(20, 1200, 100-level*5) ) {
			JGObject player = getObject("player");
			if (player != null) {
				// Each enemy enters from the side away from the player, 36 px beyond the edge.
				if (player.x < pfWidth() / 2)
					new Enemy(pfWidth() + 36, random(36, pfHeight() - 36));
				else
					new Enemy(-36, random(36, pfHeight() - 36));
			}
		}
		if (level == 0 || level >= 2) {
			// Waves appear on level 0 and from level 2 on, every 400-level*10 ticks: 400 at level
			// 0 and 310 at level 9.
			if (checkTime(0, 1200, 400-level*10)) {
				JGObject player = getObject("player");
				if (player != null) {
					double ypos = random(72, pfHeight() - 72);
					for (int x = 0; x <= 4; x++) {
						// The inner loop runs only for y = 0, so each wave is one row of five
						// Enemy2 spaced 52 px apart, all with yofs 0.
						for (int y = 0; y <= 1; y += 2) {
							if (player.x < pfWidth() / 2)
								new Enemy2(pfWidth() + 36 + x * 52, 0 + y * 36 + ypos, x, y * 36);
							else
								new Enemy2(-36 - x * 52, 0 + y * 36 + ypos, x, y * 36);
						}
					}
				}
			}
		}
		// Gametime 1200 is where both spawn windows close, so the level ends when the last enemy
		// dies after that point.
		if ((gametime >= 1200.) && countObjects("enemy", 0) == 0) {
			levelDone();
		}
	}

	@Override
	public void incrementLevel() {
		score += 50;
		// Capping level at 9 keeps both spawn intervals positive. stage keeps growing and selects
		// backgrounds (%3) and enemy sprites (%5).
		if (level < 9) level++;
		stage++;
	}

	void createExplo(double x, double y, double xspeed, double yspeed, int type) {
		double phase = random(1, cyclecol.length+1);
		// The random start is below π/6 and each step adds π/6, so every explosion has exactly 12
		// particles. Type 0 gives a round ring at speed 3 and lifetime 55. Type 1 varies speed
		// from 2.25 to 3.75 via sin(6i), which makes a star.
		for (double i = random(0,Math.PI/6); i < Math.PI*2; i += Math.PI/6) {
			double d = type == 0 ? 1 : 1+0.25*Math.sin(6*i);
			new FireParticle(0, "explo2", x, y, xspeed+d*3.0*Math.sin(i), yspeed+d*3.0* Math.cos(i), 45+(int)(10*d), phase+1 * Math.sin(8*i));
		}
	}



	public class Player extends JGObject {
		double angle = 0;
		int prevmousex = -1;
		int prevmousey = -1;
		/**
		 * invultimer counts down by gamespeed. Hits are ignored while it is above 0, firing waits
		 * until it drops below 110, and paint fades the ship in until it reaches 75.
		 */
		double invultimer = 150;
		int timer = 0;

		public Player(double x, double y) {
			super("player", false, x, y, 1, null);
			setBBox(-12,-12,24,24);
		}

		@Override
		public void move() {
			timer++;
			if (invultimer > 0) invultimer -= gamespeed;
			if (getKey(key_left))
				angle += 0.14;
			if (getKey(key_right))
				angle += -0.14;
			if (getMouseButton(1)) {
				// A previous position of -1 marks a fresh press, so the first frame sets a
				// reference instead of jumping. At sensitivity 1, dragging 10 px right turns the
				// ship by -0.18 rad.
				if (prevmousex >= 0) {
					double sens = storeReadDouble("sensitivity", 1.0); 
					angle += -0.018*sens*(getMouseX() - prevmousex);
					angle += 0.018*sens*(getMouseY() - prevmousey);
				}
				prevmousex = getMouseX();
				prevmousey = getMouseY();
			}
			else {
				prevmousex = -1;
				prevmousey = -1;
			}
			// Thrust ejects an exhaust particle backwards at speed 7 relative to the ship, with
			// collision id 2 so it hurts enemies, and pushes the ship 0.11 forward. On Android the
			// drag button also thrusts.
			if (invultimer < 110 && (getKey(key_fire) || getMouseButton(1))) {
				if (timer % particlefreq == 0) {
					new FireParticle(2, "explo1", x+random(-9, 9), y+random(-9, 9), xspeed-7*Math.sin(angle)+random(-0.1,0.1), yspeed-7*Math.cos(angle)+random(-0.1,0.1), 50, 0);
					xspeed += 0.11*Math.sin(angle);
					yspeed += 0.11*Math.cos(angle);
				}
			}
			// Speed decays 1% per frame. The velocity reverses within 18 px of an edge, but only
			// when moving outward, so an object already turning back is not flipped again.
			xspeed *= 0.99;
			yspeed *= 0.99;
			if (x <= 18 && xspeed < 0) xspeed = -xspeed;
			if (x >= pfWidth()-18 && xspeed > 0) xspeed = -xspeed;
			if (y <= 18 && yspeed < 0) yspeed = -yspeed;
			if (y >= pfHeight()-18 && yspeed > 0) yspeed = -yspeed;
		}

		@Override
		public void hit(JGObject otherobj) {
			if (invultimer > 0) return;
			// Loses a life and removes both the ship and whatever hit it. The loop below always
			// runs 18 times, spawning 36 debris particles.
			lifeLost();
			remove();
			otherobj.remove();
			playAudio("playerexplo");
			for (double i = random(0,0.3); i < 2*Math.PI; i += 0.35) {
				new FireParticle(0, "explo2", x+random(-9, 9, 1), y+random(-9, 9, 1), xspeed + 3.0*Math.sin(i), yspeed + 3.0*Math.cos(i), 55, 2 * Math.sin(4*i));
				new FireParticle(0, "explo2", x+random(-9, 9, 1), y+random(-9, 9, 1), xspeed + 2.0*Math.sin(i), yspeed + 2.0*Math.cos(i), 50, 2 * Math.sin(4*i));
			}
		}
		@Override
		public void paint() {
			setBlendMode(1, 0);
			// At invultimer 150, opacity is 0 and zoom is 4.5. Both ease linearly to 1.0 and 0.5
			// when it reaches 75.
			drawImage("ship", x-72, y-72, true, null, invultimer <= 75 ? 1.0 : 1.0-(invultimer-75)/75, angle, invultimer <= 75 ? 0.5 : 0.5+4*(invultimer-75)/75);
		}
	}

	class BGObject extends JGObject {
		double angle = 0;
		int type = 0;

		BGObject(int type) {
			super("bg", false, pfWidth()/2, pfHeight()/2, 0, null);
			angle = random(0, 6.28);
			this.type = type;
		}

		@Override
		public void move() {
			// The spiral backdrop turns by 0.0004 rad each frame, and its collision id 0 keeps it
			// out of collisions.
			angle += -0.0004;
		}

		@Override
		public void paint() {
			setBlendMode(1, -1);
			drawImage("spiral"+type, -116, -206, true, null, 1.0, angle, 0.95+0*Math.sin(angle*1.45));
		}
	}



	class FireParticle extends JGObject {
		boolean fading = false;
		boolean directional = false;
		String sprite;
		double phase;
		double resizespd;
		int time;
		double angle;
		double angspeed;
		FireParticle(int colid, String sprite, double x, double y, double xspeed, double yspeed, int maxtime, double phase) {
			super(sprite.equals("explo2") ? "zparticle" : "particle", true, x, y, colid, null);
			this.sprite = sprite;
			this.phase = phase;
			resizespd = random(2.0,3.0);
			if (sprite.equals("explo2")) directional = true; 
			// Directional ("explo2") particles live between maxtime-3 and maxtime ticks, while
			// others live between 80% and 100% of maxtime (40 to 50 for maxtime 50). time keeps
			// the start value so that expiry/time gives remaining life.
			time = directional ? random(maxtime-3, maxtime, 1) : random(maxtime*4/5, maxtime,1);
			expiry = time;
			angle = random(0,6.3);
			angspeed = random(-0.2, 0.2);
			setSpeed(xspeed, yspeed);
			setBBox(-18, -18, 36, 36);
		}

		@Override
		public void move() {
			angle += angspeed;
			if (x <= 18 && xspeed < 0) xspeed = -xspeed;
			if (x >= pfWidth()-18 && xspeed > 0) xspeed = -xspeed;
			if (y <= 18 && yspeed < 0) yspeed = -yspeed;
			if (y >= pfHeight()-18 && yspeed > 0) yspeed = -yspeed;
			// A particle that has hit an enemy loses 5 extra expiry per frame, so it vanishes
			// quickly.
			if (fading && expiry > 5) expiry -= 5;
			if (directional) {
				angle = atan2(xspeed,yspeed)+Math.PI;
			}
			// Directional particles point along their velocity and brake by 5% per frame in their
			// last 15 ticks.
			if (directional && expiry < 15) {
				xspeed *= 0.95;
				yspeed *= 0.95;
			}
		}

		/**
		 * Enemies call this on contact. Setting colid 0 stops the same particle from dealing
		 * damage again. The damage returned scales with remaining life times particlefreq, so a
		 * fresh particle deals 1 on desktop and 2 on Android.
		 */
		public double fade() {
			colid = 0;
			fading = true;
			return expiry / time * particlefreq;
		}

		@Override
		public void paint() {
			setBlendMode(1, 0);
			// As expiry drops, directional particles step through cyclecol offset by phase and
			// grow from zoom 0.5 toward 0.5+resizespd. Opacity falls from 1.0 to 0.05 for all
			// particles.
			drawImage(sprite, x-18, y-18, true, directional ? cyclecol[Math.abs((int)(expiry/9+phase)) % cyclecol.length] : null, 0.05+0.95*expiry/time, angle, directional ? 0.5+resizespd-resizespd*expiry/time : 1);
		}
	}

	public class EnemyBullet extends JGObject {
		int prevmousex = 0;
		double timer = 0;
		int specialfx;

		public EnemyBullet(double x, double y, double ang) {
			super("zenbullet", true, x, y, 4, null, -2);
			setBBox(-10,-10,20,20);
			this.xspeed = 1*Math.sin(ang);
			this.yspeed = 1*Math.cos(ang);
			// specialfx is read once at creation, so toggling it does not change bullets already
			// in flight.
			specialfx = storeReadInt("specialfx", 0);
		}

		@Override
		public void move() {
			this.timer += gamespeed;
		}

		@Override
		public void hit_bg(int tilecid) {
			remove();
		}

		@Override
		public void paint() {
			setBlendMode(1, 0);
			if (specialfx == 1) {
				drawImage("bulletbase", x-18, y-18);
				drawImage("bulletglow", x-18, y-18, true, null, 0.5+0.08*Math.sin(0.41 * timer)+0.1*Math.sin(0.34 * timer)+0.12*Math.sin(0.22 * timer), 0, 1);
			}
			else {
				drawImage("bulletall", x-18, y-18);
			}
		}
	}

	public class Enemy extends JGObject {
		double timer = 0d;
		double rotang = 0;
		double rotangspeed = 0;
		double hp = 4;
		double ang = 0;
		/**
		 * random(-1, 1, 2) picks a sign, so the enemy approaches 0.9 to 1.5 rad off the direct
		 * line and circles the player.
		 */
		double angdiff = random(-1, 1, 2) * random(0.9, 1.5);
		double speed, bultimer;

		/** An enemy that heads for the player at an angle offset
		 * and shoots bullets at him from time to time.
		 */
		public Enemy(double x, double y) {
			super("enemy", true, x, y, 4, null);
			setBBox(-18, -18, 36, 36);
			speed = random(1.8, 2.2);
			rotangspeed = random(-1, 1, 2) * random(0.05, 0.10);
			bultimer = random(200.,600.);
		}

		@Override
		public void move() {
			timer += gamespeed;
			rotang += rotangspeed;
			JGObject player = getObject("player");
			if (player != null) {
				ang = atan2(player.x - x, player.y - y) + angdiff;
				xspeed = speed * Math.sin(ang);
				yspeed = speed * Math.cos(ang);
			}
			// Near an edge, flipping the offset swings the enemy's heading back around the player.
			if (x < 18 && xspeed < 0) angdiff = -angdiff;
			if (x > pfWidth()-18 && xspeed > 0) angdiff = -angdiff;
			if (y < 18 && yspeed < 0) angdiff = -angdiff;
			if (y > pfHeight()-18 && yspeed > 0) angdiff = -angdiff;
			bultimer -= gamespeed;
			// The first shot comes after 200 to 600 ticks, and later shots every 350 to 600.
			if (bultimer <= 0) {
				bultimer = random(350., 600.);
				if (player != null) {
					new EnemyBullet(x, y, atan2(player.x-x, player.y-y));
					playAudio("shoot"+random(0,2,1));
				}
			}
		}

		@Override
		public void hit(JGObject otherobj) {
			if (otherobj instanceof FireParticle) {
				double hits = ((FireParticle)otherobj).fade();
				hp -= hits;
				new FireParticle(0, "explo1", x, y, 0.25*xspeed, 0.25*yspeed, (int)(20*hits), 0);
			}
			else {
				otherobj.remove();
				hp -= 1;
			}
			// hp must fall below zero, which takes five full-strength hits on desktop. The isAlive
			// check makes several hits in one frame score and explode only once.
			if (hp < 0 && isAlive()) {
				playAudio("explo"+random(0,2,1));
				remove();
				score += 5;
				createExplo(x, y, xspeed, yspeed, 0);
			}
		}
		public void paint() {
			setBlendMode(1, 0);
			drawImage("enemy"+(stage % 5)+"_1", x-26, y-26, true, null, 1.0, ang+rotang, 1);
		}
	}


	public class Enemy2 extends JGObject {
		double timer = 0d;
		double angle = 0;
		double hp;
		double yofs = 0;

		/** An enemy that flies across the screen in a wave
		 * and drifts towards the player's height.
		 */
		public Enemy2(double x, double y, double phase, double yofs) {
			super("enemy", true, x, y, 4, null);
			hp = 7;
			setBBox(-18, -18, 36, 36);
			// xdir points toward the playfield from the spawn side.
			xdir = x < pfWidth()/2 ? 1 : -1;
			xspeed = 2;
			this.yofs = yofs;
		}

		@Override
		public void move() {
			// Outside the playfield there is no vertical motion and timer is reset, so the sine
			// weave (amplitude 3, period about 126 ticks) starts on entry.
			if (x < -18 || x > pfWidth()+18) {
				yspeed = 0;
				timer = 0;
			}
			else {
				yspeed = 3*Math.sin(0.05*timer);
				timer += gamespeed;
			}
			if (x < 18 && xdir < 0) xdir = -xdir;
			if (x > pfWidth()-18 && xdir > 0) xdir = -xdir;
			JGObject player = getObject("player");
			if (player != null) {
				// The enemy drifts toward the player's height at up to 1 px per tick, reaching
				// full strength at 144 px apart. At 72 px it drifts 0.5.
				int dir = (player.y < y-yofs ? -1 : 1);
				double dist = Math.abs(player.y-(y-yofs));
				if (dist > 144) dist = 144;
				yspeed += (dist/144) * dir;
			}
			angle = atan2(xdir*xspeed, ydir*yspeed);
		}

		@Override
		public void hit(JGObject otherobj) {
			if (otherobj instanceof FireParticle) {
				double hits = ((FireParticle)otherobj).fade();
				hp -= hits;
				new FireParticle(0, "explo1", x, y, 0.25*xspeed, 0.25*yspeed, (int)(20*hits), 0);
			}
			else {
				otherobj.remove();
				hp -= 1;
			}
			// Uses the same damage rule as Enemy, but with hp 7 and the star-shaped explosion.
			if (hp < 0 && isAlive()) {
				playAudio("explo"+random(0,2,1));
				remove();
				score += 5;
				createExplo(x, y, xspeed, yspeed, 1);
			}
		}

		@Override
		public void paint() {
			setBlendMode(1, 0);
			drawImage("enemy1"+(stage % 5)+"_1", x-26, y-26, true, null, 1.0, angle, 1);
		}
	}

}
