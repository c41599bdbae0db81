/*
 * Shows one poll element: its description, a choice group of its child entries sorted by count
 * with colour swatches, a Vote button and a pie chart of the counts in the same order. Before
 * voting, the screen checks Settings for a value stored under "Polls_" plus the poll id, asks for
 * confirmation, then runs a VoteTask under the progress dialog. A change in the choice group
 * queues a RefreshTask on the task thread. Package-level static accessors give other classes the
 * choice group, entries, poll and voted-poll set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class PollScreen extends BaseForm implements IntFilter, ItemStateListener {

    private XmlElement poll;
    /**
     * Poll ids as strings. The field is static, so every screen shares it, and clearVotedPolls
     * empties it before each fetch.
     */
    private static Vector votedPolls = new Vector();
    private PollEntry[] choices;
    /**
     * Default command of the Vote button; onItemCommand handles it exactly like voteCommand.
     */
    private Command itemCommand = new Command("", Command.ITEM, 1);
    private Command voteCommand = new Command(AppContext.getString("Vote"), Command.SCREEN, 1);
    private LanguageChoiceGroup choiceList;

    public PollScreen(XmlElement poll) {
        super("Vote");

        choiceList = new LanguageChoiceGroup(AppContext.getString("Choices"), this);
        this.poll = poll;

        String desc = poll.getAttribute("desc");
        StringItem label = new StringItem(null, desc + '\n');
        label.setLayout(AppContext.isArabic() ? Item.LAYOUT_RIGHT : Item.LAYOUT_LEFT);

        addPending(label);

        rebuildChoices();
        addPending(choiceList);

        StringItem cmd = new StringItem(null, AppContext.getString("Vote"), Item.BUTTON);
        cmd.setLayout(Item.LAYOUT_CENTER);
        cmd.setDefaultCommand(itemCommand);
        addPending(cmd);
        // The counts follow the sorted choices, so slice i matches the swatch at choice i.
        addPending(new PieChartItem(getCounts()));

        addCommand(voteCommand);
        addCommand(backCommand);
        setFocusItem(choiceList);

        setItemStateListener(this);
        // A stored value is matched against the entry ids to preselect the earlier choice.
        if (hasVoted()) {
            int id = Settings.getInt("Polls_" + poll.getAttribute("id"), 0);
            int idx = PollEntry.indexOfId(choices, id);
            choiceList.selectIndex(idx, true);

        }
        Logger.log("OpenVote", poll.getAttribute("id"), Logger.LEVEL_INFO);

    }

    private int[] getCounts() {

        // Order follows choices after sorting, not the order in the XML.
        int[] ret = new int[choices.length];
        for (int i = 0; i < choices.length; i++) {
            ret[i] = choices[i].getCount();

        }
        return ret;
    }

    private void rebuildChoices() {
        String id = poll.getAttribute("id");
        int selectedID = -1;
        // Only polls in votedPolls get an entry marked as selected; the stored value is compared
        // with each entry's original position before sorting.
        if (votedPolls.contains(id)) {
            selectedID = Settings.getInt("Polls_" + id, 0);
        }

        int n = poll.children.size();
        choices = new PollEntry[n];
        for (int i = 0; i < n; ++i) {

            choices[i] = new PollEntry((XmlElement) poll.children.elementAt(i), i, selectedID == i);
        }

        // Sorting comes before the group is filled, so choice index i always refers to choices[i]
        // in vote and getCounts.
        PollEntry.sortByCount(choices);

        // Clearing first lets refreshChoices rebuild the list without duplicating rows.
        choiceList.deleteAll();

        final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (int i = 0; i < n; ++i) {
            choiceList.append(choices[i].getLabel(), PieChartItem.createSwatch(i));
            choiceList.setFont(i, font);
        }
        int align = AppContext.isArabic() ? Item.LAYOUT_RIGHT : Item.LAYOUT_LEFT;

        choiceList.setLayout(align | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE);

    }

    public static void clearVotedPolls() {
        votedPolls.removeAllElements();
    }

    /**
     * choice indexes the sorted choices. Returns false when a vote is already stored or the user
     * declines; otherwise returns the dialog's result, which is true unless it was cancelled.
     */
    private boolean vote(final int choice) {
        if (hasVoted()) {
            Logger.log("TryVoteAgain", poll.getAttribute("id") + ":" + choice, Logger.LEVEL_INFO);
            XmlParser.showMessage(AppContext.getString("VotedBefore"), true);
            return false;
        }

        if (XmlParser.showConfirm(AppContext.getString("SureFor") + choices[choice].getTitle())) {

            return ProgressDialog.getInstance().runWithProgress(new VoteTask(this, choice), "Loading", null);

        }
        return false;
    }

    public final void onItemCommand(Command c, Item item) {
        if (c.equals(itemCommand) || c.equals(voteCommand)) {
            final int index = choiceList.getPendingIndex();

            // -1 means no choice is highlighted yet, so the user is asked to pick one.
            if (index == -1) {
                XmlParser.showMessage(AppContext.getString("PleaseSelect"), true);
                return;
            }
            vote(index);
        } else if (c.equals(backCommand)) {

            // Going back refreshes the poll list instead of only switching screens.
            PollListForm.create().refresh();
        }
    }

    private boolean hasVoted() {
        String id = poll.getAttribute("id");
        // Any stored string under the key counts as a vote, whatever its value.
        return Settings.getString("Polls_" + id, null) != null;
    }

    public final void itemStateChanged(final Item item) {
        // The refresh is queued on the task thread rather than run in the listener.
        TaskThread.enqueue(new RefreshTask(this), false);
    }

    public final boolean accept(int index) {

        return vote(index);

    }

    static LanguageChoiceGroup getChoiceList(PollScreen screen) {
        return screen.choiceList;
    }

    static PollEntry[] getChoices(PollScreen screen) {
        return screen.choices;
    }

    static XmlElement getPoll(PollScreen screen) {
        return screen.poll;
    }

    static Vector getVotedPolls() {
        return votedPolls;
    }

    static void refreshChoices(PollScreen screen) {
        screen.rebuildChoices();
    }
}
