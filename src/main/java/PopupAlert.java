/*
 * Shows an Alert inside a PollCanvas and returns to the screen that was current before. On a
 * worker thread, showAndWait polls every 50 ms until the alert is current, and with force also
 * until the earlier screen is back. Dismissing a popup that covered another popup shows that one
 * again, unforced.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

public class PopupAlert extends Alert
{
	private Displayable previous;
	
	public PopupAlert()
	{
		super("");
		setTimeout(Alert.FOREVER);
	}
	
	private void showAndWait(Displayable from, boolean force)
	{
		previous = from;
		AppContext.showScreen(new PollCanvas(this));
		if(TaskThread.isWorkerThread())
		{
			while(AppContext.getCurrentScreen() != this)
			{
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
			if(force)
			{
				while(AppContext.getCurrentScreen() != from)
				{
					try
					{
						Thread.sleep(50);
					}
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	public final void show(boolean force)
	{
		showAndWait(AppContext.getCurrentScreen(), force);
	}
	
	public final synchronized void dismiss()
	{
		Displayable scr = AppContext.getCurrentScreen();
		// Acts only while this alert is on screen, directly or hosted in a PollCanvas.
		if(scr == this || (scr instanceof PollCanvas && ((PollCanvas)scr).getView() == this))
		{
			if(previous instanceof PopupAlert)
			{
				PopupAlert pa = (PopupAlert)previous;
				pa.showAndWait(pa.previous, false);
			}
			else
			{
				if(previous != null)
					AppContext.showScreen(previous);
			}
		}
	}
}
