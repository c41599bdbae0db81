import java.io.IOException;

final class RegisterTask implements Runnable {
	private final RegisterForm myForm;
	private final StringBuffer title;

	RegisterTask(RegisterForm form, StringBuffer title) {
		myForm = form;
		this.title = title;
	}

	public final void run() {
		try {
			String url = myForm.buildRegisterUrl();
			HttpFetcher.openStream(url).close();
			
			XmlParser.showMessage(AppContext.getString(RegisterForm.isRegistered() ? "UpdateDone" : "RegisterationDone"), false);
			
			title.append("Done");
		} catch (IOException ex) {
			AppContext.reportError("", ex);
		}
	}
}
