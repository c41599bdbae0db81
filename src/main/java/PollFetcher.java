/*
 * Clears the session's record of voted polls, downloads the poll list from the server's get_polls
 * operation, decodes it as UTF-8 and parses it into PollListForm.polls. An I/O failure is reported
 * and the existing list is kept.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class PollFetcher implements Runnable {

    PollFetcher(PollListForm pollList) {
    }

    public final void run() {
        PollScreen.clearVotedPolls();
        InputStream is = null;

        try {
            String url = EPollsMidlet.server + "/api.ashx?op=get_polls";
            is = HttpFetcher.openStream(url);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            PollListForm.polls = new XmlTreeBuilder().parse(reader);
        } catch (IOException e) {
            AppContext.reportError("Fetching polls", e);
        } finally {
            // The stream is only closed if openStream succeeded, and a failure while closing is
            // dropped.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
