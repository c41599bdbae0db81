/*
 * Reads an optional ad image that the server sends ahead of the HTTP response body, and returns
 * the same stream positioned at the body. The decoded image is kept in one static field shared by
 * every call and read back through getAdImage. It is scaled down to no wider than the screen width
 * minus 40, and resizeAdImage repeats that scaling for the current width.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class AdLoader  {
	private static Image adImage = null;
    public static InputStream openAdStream(HttpConnection base)
                throws IOException {


            String s = base.getHeaderField("AdsSize");
            InputStream is = base.openInputStream();

            // The ad image, if any, precedes the actual response body
            if (s != null) {
                // The header gives the exact byte count of the image prefix, and all of these
                // bytes must be consumed before the caller reads the body.
                int len = Integer.parseInt(s);

                // Any IOException in this block, including the one thrown for a negative size,
                // closes the stream before it is rethrown.
                try {
                    if (len < 0) {
                        throw new IOException("Invalid ad size: " + len);
                    }

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int index = 0;

                    while (index < len) {
                        // Each read asks for at most the bytes still owed, so nothing past the
                        // image is taken from the body.
                        int got = is.read(chunk, 0, Math.min(chunk.length, len - index));

                        if (got == -1) {
                            throw new IOException("Unexpected end of ad data");
                        }
                        buffer.write(chunk, 0, got);
                        index += got;
                    }

                    byte[] data = buffer.toByteArray();
                    adImage = Image.createImage(data, 0, data.length);
                } catch (IOException ex) {
                    is.close();
                    throw ex;
                }

                int thresholdWidth = AppContext.getScreenWidth() - 40;

                if (adImage.getWidth() > thresholdWidth) {
                    // Example: a 240-pixel screen gives a limit of 200, so a 300x150 image becomes
                    // 200x100 and keeps its aspect ratio.
                    int imageHeight = thresholdWidth * adImage.getHeight() / adImage.getWidth();
                    adImage = Util.scaleImage(adImage, thresholdWidth,
                                imageHeight);
                }
            }
            // Without an AdsSize header, any previously loaded image stays in the static field.
            return is;
    }
    public static void resizeAdImage(){

                int thresholdWidth = AppContext.getScreenWidth() - 40;

                if (adImage == null) {
                        return;
                    }

                if (adImage.getWidth() > thresholdWidth) {
                    int imageHeight = thresholdWidth * adImage.getHeight() / adImage.getWidth();
                    adImage = Util.scaleImage(adImage, thresholdWidth,
                                imageHeight);
                }

    }

	public static Image getAdImage() {
		return adImage;
	}
    
}
