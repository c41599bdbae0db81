/**
 * Flushes pending canvas repaints, then swaps the canvas for its view if the canvas is still
 * current.
 */
final class RepaintTask implements Runnable
{
	private final PollCanvas owner;
	
	RepaintTask(PollCanvas owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.serviceRepaints();
		synchronized(PollCanvas.viewOf(owner))
		{
			if(AppContext.getCurrentScreen() == owner)
				AppContext.showScreen(PollCanvas.viewOf(owner));
		}
	}
}
