// Stand-in for the missing zenvalin engine: an object that the running engine moves, collides and
// paints. It joins that engine's object list when it is made.
package zenvalin;

import zenvalin.platform.StdGame;

public class JGObject {
	static int made;
	public final String name;
	public double x, y, xspeed, yspeed;
	/** -1: never expires; above 0: frames left; -2: removed once off the playfield */
	public double expiry;
	public int xdir = 1, ydir = 1, colid;
	double bbx, bby, bbw, bbh;
	boolean alive = true;

	public JGObject(String name, boolean unique_id, double x, double y, int colid, String gfxname) {
		this(name, unique_id, x, y, colid, gfxname, -1);
	}

	public JGObject(String name, boolean unique_id, double x, double y, int colid, String gfxname, double expiry) {
		this.name = unique_id ? name + made++ : name;
		this.x = x;
		this.y = y;
		this.colid = colid;
		this.expiry = expiry;
		StdGame.current.objects.put(this.name, this);
	}

	public void setBBox(double x, double y, double w, double h) { bbx = x; bby = y; bbw = w; bbh = h; }

	public void setSpeed(double xspeed, double yspeed) { this.xspeed = xspeed; this.yspeed = yspeed; }

	public void remove() { alive = false; }

	public boolean isAlive() { return alive; }

	public boolean overlaps(JGObject o) {
		return x + bbx < o.x + o.bbx + o.bbw && o.x + o.bbx < x + bbx + bbw
				&& y + bby < o.y + o.bby + o.bbh && o.y + o.bby < y + bby + bbh;
	}

	public void move() {}

	public void hit(JGObject other) {}

	public void hit_bg(int tilecid) {}

	public void paint() {}
}
