// Stand-in for the missing zenvalin engine, desktop flavour: the window's panel, its frame loop,
// input and drawing, and a store kept in memory.
package zenvalin.platform;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.Timer;

public abstract class Host extends JPanel {
	final StdGame game = (StdGame) this;
	final Map<String, String> store = new HashMap<>();
	Graphics2D graphics;

	/** Opens a window of w by h pixels (0 0: the playfield's size) and starts the frame loop. */
	public void initEngine(int w, int h) {
		game.startEngine();
		setPreferredSize(w > 0 ? new Dimension(w, h) : new Dimension(game.pfw, game.pfh));
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { game.keys.add(e.getKeyCode()); }
			public void keyReleased(KeyEvent e) { game.keys.remove(e.getKeyCode()); }
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { point(e, e.getButton() == MouseEvent.BUTTON1 ? true : null); }
			public void mouseReleased(MouseEvent e) { point(e, e.getButton() == MouseEvent.BUTTON1 ? false : null); }
			public void mouseDragged(MouseEvent e) { point(e, null); }
			public void mouseMoved(MouseEvent e) { point(e, null); }
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		setFocusable(true);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(this);
		frame.pack();
		frame.setVisible(true);
		requestFocusInWindow();
		new Timer(1000 / game.fps, e -> {
			game.frame();
			repaint();
		}).start();
	}

	void point(MouseEvent e, Boolean down) { game.pointer(e.getX(), e.getY(), getWidth(), getHeight(), down); }

	public void initEngineApplet() {}

	public boolean isAndroid() { return false; }

	@Override
	protected void paintComponent(Graphics g) {
		graphics = (Graphics2D) g.create();
		graphics.setColor(new Color(game.bg.r, game.bg.g, game.bg.b));
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.scale(getWidth() / (double) game.pfw, getHeight() / (double) game.pfh);
		game.paintFrame();
		graphics.dispose();
	}

	Object loadImage(InputStream in) throws IOException { return ImageIO.read(in); }

	void blit(Object image, double x, double y, double alpha, double angle, double scale) {
		BufferedImage img = (BufferedImage) image;
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(x + img.getWidth() / 2.0, y + img.getHeight() / 2.0);
		g.rotate(-angle);
		g.scale(scale, scale);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) alpha));
		g.drawImage(img, -img.getWidth() / 2, -img.getHeight() / 2, null);
		g.dispose();
	}

	/** Draws text with its top at y; align -1 left of x, 0 centred, 1 right. */
	void drawText(String text, double x, double y, int align) {
		graphics.setColor(new Color(game.color.r, game.color.g, game.color.b));
		graphics.setFont(new Font(game.font.name, game.font.style, (int) game.font.size));
		FontMetrics m = graphics.getFontMetrics();
		graphics.drawString(text, (float) (x - m.stringWidth(text) * (align + 1) / 2.0), (float) y + m.getAscent());
	}

	String storeGet(String key) { return store.get(key); }

	void storePut(String key, String value) { store.put(key, value); }
}
