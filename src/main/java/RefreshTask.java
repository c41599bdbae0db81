/**
 * When run, syncs the selection of the given PollScreen's choice list.
 */
final class RefreshTask implements Runnable {
	private final PollScreen form;

	RefreshTask(PollScreen form) {
		this.form = form;
	}

	public final void run() {
		PollScreen.getChoiceList(form).syncSelection();
	}
}
