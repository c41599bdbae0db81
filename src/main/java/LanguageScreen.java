/*
 * Lets the user pick English or Arabic. Each change in the list queues a LanguageSelectionTask,
 * which calls the list's syncSelection on the worker thread. That in turn asks accept, which runs
 * applyLanguage for the newly checked entry. At startup the choice is saved, the strings are
 * reloaded and the poll list opens. Later on, a different language is saved only after the user
 * confirms, and the MIDlet then exits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class LanguageScreen extends BaseForm implements IntFilter,
      ItemStateListener {


   
    /**
     * Codes by list index; they must match the append order below, English at 0 and Arabic at 1.
     */
    private String[] languages={"en","ar"};
    private Command saveCommand = new Command(AppContext.getString("Save"),
            Command.SCREEN, 1);
    private Command exitCommand = new Command(AppContext.getString("Exit"),
          Command.EXIT, 2);
    private LanguageChoiceGroup languageList = new LanguageChoiceGroup(AppContext
            .getString("SelectLanguage"), this);
    private boolean fromStartup;

    public LanguageScreen(boolean fromStartup) {
        super(AppContext.getString("Language"));
        this.fromStartup = fromStartup;
        
        addPending(languageList);

        addCommand(fromStartup ? exitCommand : backCommand);
        
        languageList.append("English",null);
        languageList.append("العربية",null);
        
        String s=Settings.getString("Lang", null);
        if (s!=null){
           // Any saved value other than en selects Arabic; with no saved value nothing is checked
           // and the pending index stays -1.
           languageList.selectIndex("en".equals(s)?0:1, true);
        }
        
        setFocusItem(languageList);
        setItemStateListener(this);
    }

    /**
     * 
     * @param index
     *            the position of the chosen language
     * @return boolean true if the language setting done, false then should
     *         nothing be done
     */
    private boolean applyLanguage(int index) {

        String chosenLang = languages[index];
        if (this.fromStartup) {
            // always save the language in the Settings to be loaded
            // when startup
            Settings.put("Lang", chosenLang);
            AppContext.loadStrings();
            PollListForm.create().refresh();
            return true;
        } else {
            String currentLang = Settings.getString("Lang", null);
            // Choosing the language already saved returns false, which makes syncSelection uncheck
            // the entry.
            if (!currentLang.equals(chosenLang)) {

                if (XmlParser.showConfirm(AppContext
                        .getString("MustExitToRefelctLanguage"))) {

                    Settings.put("Lang", chosenLang);
              
                    EPollsMidlet.getInstance().exit();
                    return true;
                } else {
                    // A declined confirmation also returns false, leaving the earlier entry
                    // checked.
                    return false;
                }
            }
        }

        return false;
    }

    public final void onItemCommand(Command c, Item source) {
        if (c.equals(saveCommand)) {
            if (languageList.getPendingIndex() != -1) {
                // Save reapplies the last accepted index, if there is one.
                applyLanguage(languageList.getPendingIndex());
            }
        } else if (c.equals(backCommand)) {
            PollListForm.create().refresh();
        } else if (c.equals(exitCommand)) {
          EPollsMidlet.getInstance().exit();
        }

    }

    public final void itemStateChanged(Item item) {
        if (item == languageList) {
            TaskThread.enqueue(new LanguageSelectionTask(this), false);
        }
    }

  final public boolean accept(int id) {
    return applyLanguage(id);
  }

    /**
     * Gives LanguageSelectionTask access to the private list.
     */
    static LanguageChoiceGroup getLanguageList(LanguageScreen screen) {
        return screen.languageList;
    }

}
