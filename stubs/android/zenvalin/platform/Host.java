// Stand-in for the missing zenvalin engine, Android flavour: the Activity with the game's view,
// its frame loop on the main looper, touch input, the options menu and a store in SharedPreferences.
package zenvalin.platform;

import android.app.*;
import android.content.SharedPreferences;
import android.graphics.*;
import android.os.*;
import android.view.*;
import java.io.InputStream;
import java.util.Locale;

public abstract class Host extends Activity {
	final StdGame game = (StdGame) this;
	final Paint paint = new Paint();
	SharedPreferences store;
	Canvas canvas;

	/** The Android host builds the Activity; onCreate starts the engine. */
	public void initEngineApplet() {}

	public void initEngine(int w, int h) {}

	public boolean isAndroid() { return true; }

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		store = getPreferences(MODE_PRIVATE);
		View view = new View(this) {
			@Override
			protected void onDraw(Canvas c) {
				canvas = c;
				c.drawColor(Color.rgb(game.bg.r, game.bg.g, game.bg.b));
				c.scale(getWidth() / (float) game.pfw, getHeight() / (float) game.pfh);
				game.paintFrame();
			}

			@Override
			public boolean onTouchEvent(MotionEvent e) {
				int action = e.getActionMasked();
				Boolean down = action == MotionEvent.ACTION_DOWN ? Boolean.TRUE
						: action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? Boolean.FALSE : null;
				game.pointer(e.getX(), e.getY(), getWidth(), getHeight(), down);
				return true;
			}
		};
		setContentView(view);
		game.startEngine();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (isDestroyed()) return;
				game.frame();
				view.invalidate();
				handler.postDelayed(this, 1000 / game.fps);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < game.options.size(); i++) menu.add(0, i, i, game.options.get(i).title());
		return true;
	}

	/** Lets the player pick the option's value from its bounds, in its steps. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		StdGame.Option o = game.options.get(item.getItemId());
		String[] values = new String[(int) Math.round((o.upper() - o.lower()) / o.step()) + 1];
		for (int i = 0; i < values.length; i++)
			values[i] = String.format(Locale.ROOT, "%." + o.decimals() + "f", o.lower() + i * o.step());
		int chosen = (int) Math.round((game.storeReadDouble(o.key(), o.lower()) - o.lower()) / o.step());
		new AlertDialog.Builder(this).setTitle(o.title()).setSingleChoiceItems(values, chosen, (dialog, i) -> {
			storePut(o.key(), values[i]);
			dialog.dismiss();
		}).show();
		return true;
	}

	Object loadImage(InputStream in) { return BitmapFactory.decodeStream(in); }

	void blit(Object image, double x, double y, double alpha, double angle, double scale) {
		Bitmap b = (Bitmap) image;
		canvas.save();
		canvas.translate((float) x + b.getWidth() / 2f, (float) y + b.getHeight() / 2f);
		canvas.rotate((float) -Math.toDegrees(angle));
		canvas.scale((float) scale, (float) scale);
		paint.setAlpha((int) (255 * alpha));
		canvas.drawBitmap(b, -b.getWidth() / 2f, -b.getHeight() / 2f, paint);
		canvas.restore();
	}

	/** Draws text with its top at y; align -1 left of x, 0 centred, 1 right. */
	void drawText(String text, double x, double y, int align) {
		paint.setColor(Color.rgb(game.color.r, game.color.g, game.color.b));
		paint.setTextSize((float) game.font.size);
		paint.setTypeface(Typeface.create(game.font.name, game.font.style));
		paint.setTextAlign(Paint.Align.values()[align + 1]);
		canvas.drawText(text, (float) x, (float) y - paint.ascent(), paint);
	}

	String storeGet(String key) { return store.getString(key, null); }

	void storePut(String key, String value) { store.edit().putString(key, value).apply(); }
}
