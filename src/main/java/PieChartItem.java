/*
 * Draws a pie chart of integer values with a 3D look, sized from the screen by
 * AppContext.scaleToScreen. The chart is rendered once into an off-screen image, with its white
 * background turned transparent. That image is held in a WeakReference and redrawn only after it
 * has been collected. createSwatch uses the same index-to-colour rule as the slices.
 */
import java.lang.ref.WeakReference;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public final class PieChartItem extends CustomItem {
	private int[] values;
	private static int[] SLICE_COLORS = new int[]{
		0x4470a5, 0xb04442, 0x88a34c, 0x70568d, 0x4095ad,
		0xd7823c, 0x91a7cd, 0xcf918f, 0xb7cb93, 0xa799bb
	};
	private static int[] SHADE_COLORS = new int[]{
		0x32547c, 0x722e2c, 0x5e7034, 0x3c2e4c, 0x1a3c46,
		0x563418, 0x3a4252, 0x523a3a, 0x4a523c, 0x423e4a
	};
	
	private WeakReference cachedImage = null;

	public PieChartItem(int[] values) {
		super(null);
		this.values = values;
		setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
	}

	protected final int getMinContentHeight() {
		// The extra 15 pixels leave room for the shaded depth layers under the pie.
		return AppContext.scaleToScreen(50, 200, 50) + 15;
	}

	protected final int getMinContentWidth() {
		 return AppContext.scaleToScreen(100, 300, 70);
	}
	
	protected final int getPrefContentHeight(int width) {
		return getMinContentHeight();
	}
	
	protected final int getPrefContentWidth(int height) {
		return getMinContentWidth();
	}

	protected final void paint(Graphics g, int w, int h) {
		Image img = (cachedImage != null) ? (Image)cachedImage.get() : null;
		
		if (img == null) {
			img = Image.createImage(w, h);
			Graphics itemGraphics = img.getGraphics();
			
			int total = 0;
			for (int i = 0 ; i < values.length ; i++) {
				total += values[i];
			}

			// With a total of zero or less nothing is drawn, which leaves a fully transparent
			// image.
			if (total > 0) {
				int depth = 15;
				
				// Shaded layers first give the pie a 3D look
				for (int i = depth ; i > 0 ; i -= 3) {
					// Shaded layers are drawn at offsets 15, 12, 9, 6 and 3, and the coloured top
					// is then drawn at 0.
					drawSlices(itemGraphics, w, h, i, true, total);
				}
				drawSlices(itemGraphics, w, h, 0, false, total);
			}
			
			int[] rgb = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			
			// White background becomes transparent
			for (int i = 0 ; i < rgb.length ; i++) {
				int pixel = rgb[i] & 0x00FFFFFF;
				// Alpha is ignored, so any pure white pixel becomes fully transparent.
				if (pixel == 0x00FFFFFF) {
					rgb[i] = 0;
				}
			}
			
			img = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
			
			cachedImage = new WeakReference(img);
		}
		
		g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawSlices(Graphics g, int w, int h, int offset, boolean shaded, int total) {
		int startAngle = 0;

		for (int i = 0 ; i < values.length ; i++) {
			if (values[i] <= 0) {
				continue;
			}
			
			// Skipped values still use their own index, so value i keeps the colour shown by
			// createSwatch(i); colours repeat after ten.
			int color = i % SLICE_COLORS.length;
			g.setColor(shaded ? SHADE_COLORS[color] : SLICE_COLORS[color]);

			// Example: values 1, 2 and 4 give a total of 7 and angles of 51, 102 and 205. The
			// truncation means slices can end slightly short of 360 degrees.
			int angle = values[i] * 360 / total;
			// The arc is 15 pixels shorter than the item, so the lowest shaded layer ends at the
			// bottom edge.
			g.fillArc(0, offset, w, h - 15, startAngle, angle);
			startAngle += angle;
		}
	}

	public static Image createSwatch(int index) {
		int size = AppContext.scaleToScreen(15, 40, 10);
		Image img = Image.createImage(size, size);
		Graphics g = img.getGraphics();
		int color = index % SLICE_COLORS.length;
		g.setColor(SLICE_COLORS[color]);
		g.fillRect(0, 0, size, size);
		
		return img;
	}
}
