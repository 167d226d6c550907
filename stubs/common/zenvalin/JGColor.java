// Stand-in for the missing zenvalin engine: a colour, r g b from 0 to 255.
package zenvalin;

public class JGColor {
	public static final JGColor red = new JGColor(255, 0, 0), yellow = new JGColor(255, 255, 0),
			green = new JGColor(0, 255, 0), cyan = new JGColor(0, 255, 255), blue = new JGColor(0, 0, 255),
			magenta = new JGColor(255, 0, 255);
	public final int r, g, b;

	public JGColor(int r, int g, int b) { this.r = r; this.g = g; this.b = b; }
}
