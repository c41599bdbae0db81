import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Static helpers. The (Vector, Comparator) constructor sorts the vector as a side effect.
 */
public class Util {

    private Comparator comp;

    /**
     * Sorts the vector in place with heap sort using the given comparator.
     */
    public Util(Vector array, Comparator comparator) {
        this.comp = comparator;
        int n = array.size();
        // Starting at n / 2 - 1, the last parent, covers every parent; an empty vector has none.
        for (int i = n / 2 - 1; i >= 0; i--) {
            siftDown(array, i, array.size());
        }
        // Each pass swaps the largest element to the end and shrinks the heap, leaving the vector
        // in ascending comparator order.
        for (int i = array.size() - 1; i > 0; i--) {
            Object obj = array.elementAt(0);
            array.setElementAt(array.elementAt(i), 0);
            array.setElementAt(obj, i);
            siftDown(array, 0, i);
        }
    }

    /**
     * Moves the value at root down until no child inside [0, bottom) compares greater. The
     * children of k are 2k + 1 and 2k + 2.
     */
    private void siftDown(Vector array, int root, int bottom) {
        Object value = array.elementAt(root);
        while ((root << 1) + 1 < bottom) {
            int child = root;
            // The right child is taken only when it lies inside the heap and the left child
            // compares less than it.
            if (((child << 1) + 1 != bottom - 1)
                    && comp.compare(array.elementAt((child << 1) + 1),
                            array.elementAt((child << 1) + 2)) < 0) {
                child = (child << 1) + 2;
            } else {
                child = (child << 1) + 1;
            }
            if (comp.compare(value, array.elementAt(child)) < 0) {
                array.setElementAt(array.elementAt(child), root);
                root = child;
            } else {
                break;
            }
        }
        array.setElementAt(value, root);
    }

    public Util() {
    }

    /**
     * formats time stamp as a string
     *
     * @param ts time in milliseconds
     * @return yyyyMMddHHmmssSSS formatted time
     */
    public static String formatTimestamp(long ts) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ts));
        String year = padLeft(cal.get(Calendar.YEAR) + "", '0', 4);
        // Calendar months are zero-based, hence the + 1. Each field is zero-padded to a fixed
        // width; e.g. millisecond 7 becomes "007".
        String month = padLeft((1 + cal.get(Calendar.MONTH)) + "", '0', 2);

        String day = padLeft(cal.get(Calendar.DAY_OF_MONTH) + "", '0', 2);
        String hour = padLeft(cal.get(Calendar.HOUR_OF_DAY) + "", '0', 2);
        String minute = padLeft(cal.get(Calendar.MINUTE) + "", '0', 2);
        String second = padLeft(cal.get(Calendar.SECOND) + "", '0', 2);
        String milis = padLeft(cal.get(Calendar.MILLISECOND) + "", '0', 3);

        return year + month + day + hour + minute + second + milis;

    }

    /**
     * Formats an error as text
     *
     * @param e the error
     * @return a string describing the error
     */
    public static String describeError(Throwable e) {

        String msg = e.getMessage();
        // Never returns null; a missing message appears as "null".
        return "C:" + e.getClass() + " M:" + (msg == null ? "null" : msg);
    }

    /**
     * Left pads a string with zeros to match the specified length
     *
     * @param s string to pad
     * @param c pad character (zero is always used)
     * @param i target length
     * @return the padded string
     */
    public static String padLeft(String s, char c, int i) {
        StringBuffer sb = new StringBuffer(s);
        int n = s.length();
        // Strings already at or above the target length come back unchanged.
        while (n < i) {
            sb.insert(0, '0');
            n++;
        }

        return sb.toString();
    }

    /**
     * Converts a string of 4-digit hex character codes to text.
     *
     * @param hex hex encoded string
     * @return the decoded string
     */
    public static String decodeHex(String hex) {
        StringBuffer sb = new StringBuffer();
        // Each group of four hex digits becomes one char, e.g. "0041" gives 'A'. The length must
        // be a multiple of four, or substring throws.
        for (int i = 0; i < hex.length(); i += 4) {
            String curr = hex.substring(i, i + 4);
            sb.append((char) Integer.parseInt(curr, 16));
        }
        return sb.toString();
    }

    /**
     * get an int array having year , month and day
     *
     * @param d the date
     * @return year, month and day of month
     */
    public static int[] getDateParts(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // MONTH stays zero-based here, unlike formatTimestamp, which adds one.
        return new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Scale an image using nearest neighbour sampling
     *
     * @param srcImage image to scale
     * @param dstW target width
     * @param dstH target height
     * @return the scaled image, or the source if the size already matches
     */
    public static Image scaleImage(Image srcImage, int dstW, int dstH) {
        int srcW = srcImage.getWidth();
        int srcH = srcImage.getHeight();

        if (srcW == dstW && srcH == dstH) {
            return srcImage;
        }


        int srcPix[] = new int[srcW];
        int dstPix[] = new int[dstW * dstH];
        // 16.16 fixed-point step per destination pixel. Example: 100 to 50 wide gives incX = 2 <<
        // 16, so source columns 1, 3, 5 and so on are used.
        int incX = (srcW << 16) / dstW;
        int incY = (srcH << 16) / dstH;

        // Starting half a step in samples the centre of each source span.
        int sx = incX / 2;
        int dy = incY / 2;
        for (int y = 0; y < dstH; y++) {
            // One source row is read per destination row, chosen by the integer part of dy.
            srcImage.getRGB(srcPix, 0, srcW, 0, dy >> 16, srcW, 1);

            for (int x = 0; x < dstW; x++) {
                int destinationIndex = x + (y * dstW);
                if (destinationIndex >= 0 && destinationIndex < dstPix.length && (sx >> 16) < srcPix.length) {
                    int rgb = srcPix[sx >> 16];
                    dstPix[destinationIndex] = rgb;
                }
                sx += incX;
            }

            sx = incX / 2;
            dy += incY;
        }

        // Return the scaled image
        return Image.createRGBImage(dstPix, dstW, dstH, true);
    }

    /**
     * Encodes a string to be used in an URL. This will convert non alphanumeric
     * characters and spaces to hex representation.
     *
     * @param urlPart URL to encode
     * @return string encoded according to URL encoding rules.
     */
    public static String urlEncode(String urlPart) {

        try {

            StringBuffer temp = new StringBuffer();
            for (int pos = 0; pos < urlPart.length(); ++pos) {
                char ch = urlPart.charAt(pos);
                // Letters and the digits 0-9 pass through unchanged. Every other character, space
                // included, becomes %xx for each of its UTF-8 bytes; e.g. a space gives %20.
                if (Character.isLowerCase(ch) || Character.isUpperCase(ch) || ch <= '9' && ch >= '0') {
                    temp.append(ch);
                } else {
                    byte[] bytes = new String(ch + "").getBytes("UTF-8");

                    for (int i = 0; i < bytes.length; ++i) {
                        temp.append('%');
                        // Masking with 0xff turns the signed byte into 0-255 before it is printed.
                        int value = bytes[i];
                        if ((value &= 0xff) <= 0x0f) {
                            temp.append('0');
                        }
                        temp.append(Integer.toHexString(value));
                    }
                }
            }
            return temp.toString();


        } catch (UnsupportedEncodingException e) {
            AppContext.reportError("Erroe encoding:" + urlPart, e);
        }
        // Reached only when UTF-8 encoding is unavailable.
        return null;
    }
}
