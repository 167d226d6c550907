// Stand-in for the missing zenvalin engine: a point or a size.
package zenvalin;

public class JGPoint {
	public int x, y;

	public JGPoint(int x, int y) { this.x = x; this.y = y; }
}
