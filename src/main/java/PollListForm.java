/*
 * Builds the poll list screen from the shared parsed poll data and handles its commands. The
 * constructor fetches polls through a PollFetcher under the progress dialog only when the static
 * polls element is still null. It then adds an optional ad image first and one ImageTextItem per
 * poll child, each with the vote command as its default. When wrapLine returns text, a StringItem
 * follows in the same font. The static polls and selectedIndex outlive each form, so a form made
 * later by create reuses the data and restores the focus.
 */
import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class PollListForm extends BaseForm
{
	/**
	 * Parsed poll list whose children each carry a "title" attribute; it stays null until a fetch
	 * fills it.
	 */
	public static XmlElement polls = null;
	/**
	 * Form position of the item last acted on, or -1 for none. Ad and wrap rows count, so it is
	 * not a poll index.
	 */
	private static int selectedIndex = -1;
	public static Command voteCommand = new Command(AppContext.getString("Vote"), Command.ITEM, 1);
	private Command exitCommand = new Command(AppContext.getString("Exit"), Command.EXIT, 2);
	private Command registerCommand = new Command(RegisterForm.screenTitle(), Command.OK, 3);
	private Command refreshCommand = new Command(AppContext.getString("Refresh"), Command.SCREEN, 4);
	private Command languageCommand = new Command(AppContext.getString("Language"), Command.OK, 5);
	private Command feedbackCommand = new Command(AppContext.getString("Feedback"), Command.OK, 6);
	private Command aboutCommand = new Command(AppContext.getString("About"), Command.OK, 7);
	private Command helpCommand = new Command(AppContext.getString("Help"), Command.HELP, 8);
	private static Image pollImage = AppContext.loadIcon("/Poll.png");
	private static WeakReference pollImageRef = null;
	
	private PollListForm()
	{
		super(AppContext.getString("Polls"));
		if(PollListForm.polls == null)
			loadPolls();
		addPollItems();
		// This runs after addPollItems has focused the first poll, so a saved position overrides
		// that default.
		if(selectedIndex != -1)
			setFocusItem(get(selectedIndex));

		addCommand(refreshCommand);
		addCommand(exitCommand);
		addCommand(languageCommand);
		addCommand(feedbackCommand);
		addCommand(registerCommand);
		addCommand(aboutCommand);
		addCommand(helpCommand);
	}
	
	private void loadPolls()
	{
		// A refetch may bring fewer polls, so the old position is dropped.
		selectedIndex = -1;
		ProgressDialog.getInstance().runWithProgress(new PollFetcher(this), "Loading", null);
	}
	
	private void addPollItems()
	{
		Image image;
		
		// The ad image always goes at position 0, which sizeChanged relies on.
		if((image = AdLoader.getAdImage()) != null)
			addPending(new ImageItem(null, image, Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, null));

		if(PollListForm.polls != null)
		{
			for(int i=0; i<polls.children.size(); i++)
				{
				String title = ((XmlElement)polls.children.elementAt(i)).getAttribute("title");
				// The index i is the child position in polls. Vote uses it, since form positions
				// shift by one with an ad and by one per wrap row.
				ImageTextItem pollOption = new ImageTextItem(title, pollImage, i);
				pollOption.setDefaultCommand(voteCommand);
				String wrap = pollOption.wrapLine();
				addPending(pollOption);
				if(wrap != null)
				{
					StringItem wrapSI = new StringItem(null, wrap + '\n');
					wrapSI.setLayout(AppContext.isArabic() ? Item.LAYOUT_RIGHT : Item.LAYOUT_LEFT);
					wrapSI.setFont(ImageTextItem.getFont());
					addPending(wrapSI);
				}
				if(i==0)
					setFocusItem(pollOption);
			}
		}
	}
	
	public final void onItemCommand(Command c, Item item)
	{
		if(item != null)
		{
			// Records the form position of the acting item by scanning from 0 until the same
			// object is found.
			for(int i=-1; ; )
				if(get(++i) == item)
				{
					selectedIndex = i;
					break;
				}
		}
		
		if(c.equals(refreshCommand))
		{
			// loadPolls clears selectedIndex and refetches before the old items are removed and
			// rebuilt from the new data.
			loadPolls();
			deleteAll();
			addPollItems();
			scheduleRefresh();
		}
		else if(c.equals(exitCommand))
		{
			if(XmlParser.showConfirm(AppContext.getString("ExitApp")))
				EPollsMidlet.getInstance().exit();
		}
		else if(c.equals(languageCommand))
		{
			new LanguageScreen(false).refresh();
		}
		else if(c.equals(voteCommand))
		{
			int idx = -1;
			// A command from the menu carries no item, so the first poll item reporting isSelected
			// supplies the index.
			if(item == null)
			{
				int size = size();
				for(int i=0; i<size; i++)
				{
					Item it = get(i);
					if(it instanceof ImageTextItem)
					{
						ImageTextItem iti = (ImageTextItem)it;
						if(iti.isSelected())
						{
							idx = iti.getIndex();
							break;
						}
					}
				}
			}
			else
				idx = ((ImageTextItem)item).getIndex();
			
			if(idx != -1)
				new PollScreen((XmlElement)PollListForm.polls.children.elementAt(idx)).refresh();
		}
		else if(c.equals(feedbackCommand))
		{
			// Feedback needs a stored "Email" setting. Without one the user is sent to the
			// register form, with the email field focused if already registered.
			boolean registered = Settings.getString("Email", null) != null;
			if(!registered)
			{
				Logger.log("FailedOpenFeedback", "Reg:" + RegisterForm.isRegistered(), Logger.LEVEL_INFO);
				
				XmlParser.showMessage(AppContext.getString(RegisterForm.isRegistered() ? "MustHasEmailToFeedbak" : "MustRegisterToFeedbak"), true);
				RegisterForm rf = new RegisterForm(false);
				if(RegisterForm.isRegistered())
					rf.focusEmail();
				rf.refresh();
				return;
			}
			AppContext.showScreen(new FeedbackForm());
		}
		else if(c.equals(registerCommand))
		{
			new RegisterForm(false).refresh();
		}
		else if(c.equals(aboutCommand))
		{
			String aboutText = AppContext.getString("AboutText");
			aboutText += "\nUserId:" + HttpFetcher.getUserId();
			aboutText += "\nVersion:" + AppContext.getAppProperty("MIDlet-Version");
			Logger.log("ShowAbout", "", Logger.LEVEL_INFO);
			XmlParser.showMessage(aboutText, false);
		}
		else if(c.equals(helpCommand))
		{
			new HelpForm().refresh();
		}
	}
	
	public static PollListForm create()
	{
		return new PollListForm();
	}
	
	protected final void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);
		if(size() > 0)
		{
			// Only an ImageItem at position 0 is the ad, and it gets a fresh image after a resize.
			Item it = get(0);
			if(it instanceof ImageItem)
			{
				((ImageItem)it).setImage(AdLoader.getAdImage());
			}
		}
	}
}
