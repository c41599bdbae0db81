/*
 * Sends the registration request built by RegisterForm; on success it shows a confirmation and
 * appends "Done" to the shared buffer.
 */
import java.io.IOException;

final class RegisterTask implements Runnable {
	private final RegisterForm form;
	private final StringBuffer result;

	RegisterTask(RegisterForm form, StringBuffer result) {
		this.form = form;
		this.result = result;
	}

	public final void run() {
		try {
			String url = form.buildRegisterUrl();
			// The body is closed unread, because the effect comes from the request and the
			// response headers HttpFetcher applies.
			HttpFetcher.openStream(url).close();
			
			XmlParser.showMessage(AppContext.getString(RegisterForm.isRegistered() ? "UpdateDone" : "RegisterationDone"), false);
			
			result.append("Done");
		} catch (IOException ex) {
			// On failure the error is reported and the buffer is left unchanged.
			AppContext.reportError("", ex);
		}
	}
}
