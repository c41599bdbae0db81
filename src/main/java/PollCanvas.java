/*
 * Canvas that paints nothing itself. It carries a PopupAlert and, each time it is shown, posts a
 * RepaintTask to run serially on the display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class PollCanvas extends Canvas {
	private PopupAlert view;
	
	public PollCanvas(PopupAlert view) {
		this.view = view;
	}
	
	public final PopupAlert getView() {
		return view;
	}

	protected final void showNotify() {
		Display.getDisplay(AppContext.getMidlet()).callSerially(new RepaintTask(this));
	}

	protected final void paint(Graphics g) {
		
	}

	static PopupAlert viewOf(PollCanvas canvas) {
		return canvas.view;
	}
}
