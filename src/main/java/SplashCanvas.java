/*
 * Draws a full-screen splash with two localized lines, each centred horizontally. Together they
 * are centred vertically with half a line of padding between them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas
{
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
	private Display display;

	public SplashCanvas(MIDlet midlet)
	{
		this.display = Display.getDisplay(midlet);
		setFullScreenMode(true);
	}
	
	protected final void paint(Graphics g)
	{
		g.setFont(font);
		g.setColor(display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(AppContext.getHighlightColor());
		int padding = font.getHeight() / 2;
		// The block is two lines plus padding. With a font height of 20 and a canvas height of
		// 300: padding 10, yy=(300-20-20-10)/2=125, and the second line is at 155.
		int yy = (getHeight() - font.getHeight() - font.getHeight() - padding) / 2;
		String txt = AppContext.getString("SplashFrist");
		int x = (getWidth() - font.stringWidth(txt)) / 2;
		g.drawString(txt, x, yy, Graphics.LEFT | Graphics.TOP);
		txt = AppContext.getString("SplashSecond");
		x = (getWidth() - font.stringWidth(txt)) / 2;
		yy += font.getHeight() + padding;
		g.drawString(txt, x, yy, Graphics.LEFT | Graphics.TOP);
	}
}
