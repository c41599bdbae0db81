/*
 * Form showing the localised help text, aligned right for Arabic and left otherwise, with a back
 * command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends BaseForm {
    public HelpForm() {
        super(AppContext.getString("Help"));

        StringItem si = new StringItem(null, AppContext.getString("HelpText"));
        si.setLayout(AppContext.isArabic() ? Item.LAYOUT_RIGHT : Item.LAYOUT_LEFT);
        append(si);

		addCommand(backCommand);
		
		Logger.log("ShowHelp","",Logger.LEVEL_INFO);
    }

    /**
     * Any item command, whichever it is, returns to the poll list.
     */
    protected final void onItemCommand(Command c, Item item) {
        PollListForm.create().refresh();
    }
}
