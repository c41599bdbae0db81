/*
 * A list row that draws an icon beside one line of label text, highlights itself while focused,
 * and turns a tap into the vote command of the poll list screen. Font and spacing are static, so
 * every row shares them; the spacing is scaled to the screen through AppContext and recomputed on
 * each size change. wrapLine trims the label to the usable width and hands back the overflow text
 * for the caller to place elsewhere. In right-to-left mode, paint mirrors the layout so the icon
 * sits to the right of the text.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public final class ImageTextItem extends CustomItem {

    private String label;
    private boolean selected = false;
    private Image icon;
    /**
     * Taken from an empty StringItem so the rows use the same font as ordinary item text.
     */
    private static Font font = (new StringItem(null, "")).getFont();
    private static int textOffset;
    private static int gap;
    private static int margin;
    private int index;

    static {
        initMetrics();
    }

    public ImageTextItem(String text, Image icon, int index) {
        super(null);
        this.label = text;
        this.icon = icon;
        this.index = index;
        setLayout(LAYOUT_NEWLINE_AFTER);
    }

    /**
     * Runs once at class load and again from sizeChanged; the margin is a fixed 5 pixels, while
     * the other two depend on screen size.
     */
    private static void initMetrics() {
        textOffset = AppContext.scaleToScreen(10, 30, 3);
        gap = AppContext.scaleToScreen(10, 40, 5);
        margin = 5;
    }

    public final int getIndex() {
        return index;
    }

    public static Font getFont() {
        return font;
    }

    /**
     * Shortens label in place to the part that fits and returns the rest with a trailing '\n', or
     * null when the whole label fits. For "ab cd" that first overflows when 'd' is measured (index
     * 5), the scan back stops at start_pos 3 after the space, so label becomes "ab" and "cd\n" is
     * returned.
     */
    public final String wrapLine() {
        int currentWidth = icon.getWidth();

        int wx;
        int index;
        String line;

        index = 0;
        line = label;

        wx = icon.getWidth();
        // Preferred width is the full screen width, so the usable width is the screen less 40
        // pixels, and the icon width counts against it too.
        int maxWidth = getPrefContentWidth(-1) - 40;

        // Finds how many characters of the label fit; the text after the last
        // fitting word is moved to the next line.
        for (int length = line.length(); (index < length) && (currentWidth <= maxWidth); currentWidth = wx + font.stringWidth(line.substring(0, ++index))) {
        }

        if (currentWidth > maxWidth) {
            int start_pos;
            for (start_pos = index; (start_pos > 0) && (line.charAt(start_pos - 1) != ' '); start_pos--) {
            }
            // Without a space, index - 1 characters were the last count that still fitted, so the
            // cut lands just before the character that overflowed.
            if (start_pos == 0) {
                // No space before it: the word itself is cut at the overflowing character.
                label = line.substring(0, index - 1);
                return line.substring(index - 1) + '\n';
            }

            // start_pos - 1 is the space itself; it is dropped from both halves.
            String firstLine = line.substring(0, start_pos - 1);
            String nextLine = line.substring(start_pos) + '\n';
            label = firstLine;

            return nextLine;
        }

        return null;
    }

    protected final int getMinContentHeight() {
        // The row is as tall as the taller of text and icon, plus the margin above them.
        return Math.max(font.getHeight(), icon.getHeight()) + margin;
    }

    protected final int getMinContentWidth() {
        // Icon, gap and text, plus textOffset, which in left-to-right layout pads between the icon
        // and the gap.
        return (icon.getWidth() + gap + font.stringWidth(label)) + textOffset;
    }

    protected final int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected final int getPrefContentWidth(int height) {
        return AppContext.getScreenWidth();
    }

    protected final void paint(Graphics g, int w, int h) {
        final boolean rightToLeft = AppContext.isArabic();

        // Whichever of text and icon is shorter is pushed down by half the height difference, so
        // both are centred. For a 24-pixel icon and a 16-pixel font, textY is 4 + 5 = 9 and imgY
        // is 0 + 5 = 5.
        int textY = Math.max(0, (icon.getHeight() - font.getHeight()) / 2) + margin;
        int imgY = Math.max(0, (font.getHeight() - icon.getHeight()) / 2) + margin;

        int textX;
        int imgX;

        if (rightToLeft) {
            // The text starts far enough left that text, gap and icon end textOffset pixels before
            // the right edge, with the icon after the text.
            textX = w - getMinContentWidth();
            imgX = textX + gap + font.stringWidth(label);
        } else {
            imgX = 0;
            textX = (textOffset + icon.getWidth()) + gap;
        }

        final Display d = Display.getDisplay(AppContext.getMidlet());

        if (selected) {
            // The background is filled before text and icon are drawn, so both appear on top of
            // it.
            g.setColor(d.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
            g.fillRect(0, 0, w, h);
        }

        g.setFont(font);
        g.setColor(selected ? AppContext.getHighlightColor() : d.getColor(Display.COLOR_FOREGROUND));
        g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(icon, imgX, imgY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The first traversal into the row selects it and returns true to keep focus here; the next
     * one returns false so focus moves on. The row stays selected until traverseOut.
     */
    protected final boolean traverse(int dir, int vW, int vH, int[] visRect_inout) {
        if (selected) {
            repaint();
            return false;
        }

        selected = true;
        repaint();
        return true;
    }

    protected final void traverseOut() {
        selected = false;
        repaint();
    }

    protected final void sizeChanged(int w, int h) {
        // The metrics are static, so a size change on one row alters the layout of every row.
        initMetrics();
        super.sizeChanged(w, h);
    }

    public final boolean isSelected() {
        return selected;
    }

    protected final void pointerReleased(int x, int y) {
        Displayable d = AppContext.getCurrentScreen();

        // The row passes itself so the handler can read its index; on any other screen a tap does
        // nothing extra.
        if (d instanceof PollListForm) {
            ((PollListForm) d).onItemCommand(PollListForm.voteCommand, this);
        }
        super.pointerReleased(x, y);
    }
}
