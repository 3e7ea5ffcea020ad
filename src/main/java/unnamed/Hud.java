/*
 * Draws text bands over the game screen: a timed HUD line at the top and the message log at the
 * bottom, newest lowest. show sets the top line and a countdown, and each draw call uses up one
 * tick of it. drawBand splits a text at each "^" mark into runs, and drawRun draws each run and
 * returns where the next one starts.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The status icons drawn over creatures, a HUD line shown for a while and the message log. A text
 * may hold "^", the name's length, a colour RRGGBB and the name: that name is drawn in that colour.
 */
public final class Hud {
    public static Image[] images = new Image[14];
    /** The message log, oldest first. */
    public Vector messages = new Vector();
    private String line;
    private int lineTicks;

    public Hud() throws IOException {
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(Hud.class.getResourceAsStream("/Bin/hud" + i + ".png"));
        }
    }

    public final void show(String text) {
        line = text;
        // The top line stays for 60 draw calls, since draw takes one tick each time it paints it.
        lineTicks = 60;
    }

    public final void draw(Graphics graphics, int width, int height) {
        Font font = Font.getDefaultFont();
        int lineHeight = font.getHeight();
        graphics.setFont(font);
        if (lineTicks > 0) {
            --lineTicks;
            drawBand(graphics, line, 0, width, lineHeight);
        }
        for (int i = 0; i < messages.size(); i++) {
            // The band rises by one line per newer message: with three messages, the oldest is at
            // height - 3 * lineHeight and the newest is just above the bottom.
            drawBand(graphics, (String) messages.elementAt(i), height - (messages.size() - i) * lineHeight, width, lineHeight);
        }
    }

    private static void drawBand(Graphics graphics, String text, int y, int width, int lineHeight) {
        graphics.setColor(0);
        graphics.fillRect(0, y, width, lineHeight);
        int x = 2;
        int start = 0;
        int mark;
        // A mark is "^", a decimal length, six hex colour digits, then the name. For example, "Got
        // ^3FF8080Axe!" has its mark at 4 and digits ends at 6, so nameStart is 12 and nameEnd is
        // 15. "Axe" is drawn in FF8080 and "!" in white. A colour that begins with a decimal digit
        // would be read as part of the length.
        while ((mark = text.indexOf('^', start)) > -1) {
            x = drawRun(graphics, text.substring(start, mark), 0xFFFFFF, x, y);
            int digits = mark + 1;
            while (digits < text.length() && Character.isDigit(text.charAt(digits))) {
                digits++;
            }
            int nameStart = digits + 6;
            int nameEnd = Math.min(nameStart + Integer.parseInt(text.substring(mark + 1, digits)), text.length());
            x = drawRun(graphics, text.substring(nameStart, nameEnd), Integer.parseInt(text.substring(digits, nameStart), 16), x, y);
            start = nameEnd;
        }
        drawRun(graphics, text.substring(start), 0xFFFFFF, x, y);
    }

    private static int drawRun(Graphics graphics, String run, int colour, int x, int y) {
        graphics.setColor(colour);
        graphics.drawString(run, x, y, Graphics.TOP | Graphics.LEFT);
        // Returns the x just past the run, so the next run continues on the same line.
        return x + graphics.getFont().stringWidth(run);
    }
}
