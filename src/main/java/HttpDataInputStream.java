import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Keeps the HTTP connection alongside the stream that reads its response, so both can be closed
 * together.
 */
final class HttpDataInputStream extends DataInputStream
{
	private final HttpConnection connection;
	
	HttpDataInputStream(InputStream is, HttpConnection con)
	{
		super(is);
		this.connection = con;
	}
	
	// Closing the stream also closes the underlying HTTP connection
	public final void close() throws IOException
	{
		super.close();
		connection.close();
	}
}
