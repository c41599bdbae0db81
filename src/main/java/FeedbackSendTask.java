/*
 * Sends the form's text, URL-encoded, as the feedback parameter of a GET request to the server
 * API, then shows a success message and reopens the poll list.
 */
import java.io.IOException;
import java.io.InputStream;

final class FeedbackSendTask implements Runnable {
  private final FeedbackForm form;

  FeedbackSendTask(FeedbackForm form) {
    this.form = form;
  }

  public final void run() {
    try {
      String feedback = form.getString();
      String url = EPollsMidlet.server +
          "/api.ashx?op=feedback&feedback=" +
          Util.urlEncode(feedback);

      InputStream in = HttpFetcher.openStream(url);
      // The response is closed unread; only an IOException counts as failure.
      in.close();
      XmlParser.showMessage(AppContext.getString("SendDone"), false);
      PollListForm.create().refresh();
    } catch (IOException ioe) {
      AppContext.reportError("SendingFeedback", ioe);
    } 
  }
}
