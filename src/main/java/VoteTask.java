import java.io.IOException;

final class VoteTask implements Runnable {
	private final PollScreen pollsForm;
	private final int index;

	VoteTask(PollScreen form, int index) {
		pollsForm = form;
		this.index = index;
	}

	public final void run() {
		try {
			int choiceId = PollScreen.getChoices(pollsForm)[index].getId();

			final String pollId = PollScreen.getPoll(pollsForm).getAttribute("id");
			String url = EPollsMidlet.Sever+"/api.ashx?op=vote&poll_id=" + pollId + "&index=" + choiceId;

			HttpFetcher.openStream(url).close();

			XmlParser.showMessage(AppContext.getString("VoteSuccssed"), false);
			
			Settings.putInt("Polls_" + pollId, choiceId);
			Settings.save();

			PollScreen.getVotedPolls().addElement(pollId);

			PollScreen.refreshChoices(pollsForm);
			PollScreen.getChoiceList(pollsForm).selectIndex(PollEntry.indexOfId(PollScreen.getChoices(pollsForm), choiceId), true);
		} catch (IOException ex) {
			AppContext.reportError("Error in voting", ex);
		}
	}
}
