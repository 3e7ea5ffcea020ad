package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map: one text row per map row, '#' for a wall and any other character for floor.
 */
public final class Tile {
    /**
     * Shared by every map; each new Tile sets rowCount and columnCount, so the last map built sets
     * them.
     */
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public static int rowCount;
    public static int columnCount;
    /** The map's size in pixels. */
    public int width;
    public int height;
    public Scene scene = new Scene();
    private String[] rows;
    private Image image;

    /** What the camera was last sent to show. */
    public static final class Scene {
        public int target;
    }

    public Tile(String[] rows) {
        this.rows = rows;
        rowCount = rows.length;
        // The first row sets the width; later rows that run longer are never painted.
        columnCount = rows[0].length();
        width = columnCount * tileWidth;
        height = rowCount * tileHeight;
        refresh();
    }

    public final boolean isBlocked(int row, int col) {
        // row must lie in 0..rowCount-1 and col be at least 0; columns past a short row's end read
        // as floor.
        return col < rows[row].length() && rows[row].charAt(col) == '#';
    }

    /** Paints the map's tiles into its image. */
    public final void refresh() {
        // A new image each call, painted once, so draw only copies it.
        image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                graphics.setColor(isBlocked(row, col) ? 0x705030 : 0x30A040);
                graphics.fillRect(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
            }
        }
    }

    /** Asks the game screen for a new frame. */
    public final void redraw() {
        Game.current().repaint();
    }

    /** Draws the map with (x, y) at the screen's top-left corner. */
    public final void draw(Graphics graphics, int x, int y) {
        // The map is drawn shifted back by (x, y) so that point lands on the corner.
        graphics.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
    }
}
