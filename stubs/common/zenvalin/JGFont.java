// Stand-in for the missing zenvalin engine: a font; style 0 is plain, 1 bold.
package zenvalin;

public class JGFont {
	public final String name;
	public final int style;
	public final double size;

	public JGFont(String name, int style, double size) { this.name = name; this.style = style; this.size = size; }
}
