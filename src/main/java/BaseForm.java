/*
 * Base form that hands every screen and item command to the TaskThread as a CommandTask. Items can
 * be queued under the form's lock with addPending, and a focus target set with setFocusItem.
 * flushPending then appends the queued items and moves focus, while get indexes past the visible
 * items into that queue. refresh shows the form and posts a ScreenRefreshTask through
 * callSerially.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public class BaseForm extends Form implements CommandListener, ItemCommandListener {
	protected Command backCommand = new Command(AppContext.getString("Back"), Command.BACK, 2);
	
	private Vector pendingItems = new Vector();
	private Item focusItem = null;
	
	public BaseForm(String title) {
		super(title);
		setCommandListener(this);
	}
	
	/**
	 * Screen commands arrive here with a null item.
	 */
	private void runCommand(final Command c, final Item item) {
		TaskThread.enqueue(new CommandTask(this, c, item),false);
	}
	
	
	public void commandAction(Command c, Displayable d) {
		runCommand(c, null);
	}
	
	public void commandAction(Command c, Item item) {
		runCommand(c, item);
	}
	
	/**
	 * Empty hook that subclasses override.
	 */
	protected void onItemCommand(Command c, Item item) {
		
	}
	
	
	/**
	 * Every appended item gets this form as its item command listener, including pending items
	 * that are flushed later.
	 */
	public int append(Item item) {
		item.setItemCommandListener(this);
		
		// The label is shown as a separate string item above the item itself
		String label;
		// A labelled item is split in two. The label becomes its own indented StringItem,
		// right-aligned for Arabic and left-aligned otherwise, and the item itself is centred with
		// its label cleared.
		if ((label=item.getLabel())!=null) {
			int layout=AppContext.isArabic()?Item.LAYOUT_RIGHT:Item.LAYOUT_LEFT;
			StringItem si = new StringItem(null, "   "+label+"\n");
			si.setLayout(layout);
			super.append(si);
			item.setLabel(null);
			item.setLayout(Item.LAYOUT_CENTER);
		}
		
		return super.append(item);
	}
	
	protected final synchronized void addPending(Item item) {
		pendingItems.addElement(item);
	}
	
	protected final synchronized void setFocusItem(Item item) {
		focusItem = item;
	}
	
	final synchronized void flushPending() {
		for (Enumeration en = pendingItems.elements() ; en.hasMoreElements() ;) {
			append((Item)en.nextElement());
		}
		pendingItems.removeAllElements();
		if (focusItem != null) {
			AppContext.getDisplay().setCurrentItem(focusItem);
			focusItem = null;
		}
	}
	
	protected final void scheduleRefresh() {
		ScreenRefreshTask task = new ScreenRefreshTask(this);
	    AppContext.getDisplay().callSerially(task);
	}
	
	public final void refresh() {
		AppContext.showScreen(this);
		
		scheduleRefresh();		
	}
	
	
	public Item get(int index) {
		if (index >= size()) {
			// Example: with 3 items on the form and 2 pending, get(4) returns the second pending
			// item.
			return (Item)pendingItems.elementAt(index - size());
		} else {
			return super.get(index);
		}
	}
	
	protected void sizeChanged(int w, int h) {
		AppContext.refreshLayout();
	    super.sizeChanged(w, h);
	}
	
	
}
