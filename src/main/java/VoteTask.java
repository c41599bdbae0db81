/*
 * Sends a vote for the choice at a list position on a PollScreen. After a successful request it
 * stores the chosen id under Polls_<pollId>, adds the poll to the voted list and reselects that
 * choice.
 */
import java.io.IOException;

final class VoteTask implements Runnable {
	private final PollScreen screen;
	private final int index;

	VoteTask(PollScreen screen, int index) {
		this.screen = screen;
		this.index = index;
	}

	public final void run() {
		try {
			int choiceId = PollScreen.getChoices(screen)[index].getId();

			final String pollId = PollScreen.getPoll(screen).getAttribute("id");
			String url = EPollsMidlet.server+"/api.ashx?op=vote&poll_id=" + pollId + "&index=" + choiceId;

			HttpFetcher.openStream(url).close();

			XmlParser.showMessage(AppContext.getString("VoteSuccssed"), false);
			
			Settings.putInt("Polls_" + pollId, choiceId);
			Settings.save();

			PollScreen.getVotedPolls().addElement(pollId);

			PollScreen.refreshChoices(screen);
			// The choice is found again by id, because the list has just been refreshed.
			PollScreen.getChoiceList(screen).selectIndex(PollEntry.indexOfId(PollScreen.getChoices(screen), choiceId), true);
		} catch (IOException ex) {
			AppContext.reportError("Error in voting", ex);
		}
	}
}
