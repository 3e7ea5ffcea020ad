package unnamed;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Integer maths in whole degrees and pixels, random numbers and resource packs. Angles grow
 * counter-clockwise on screen: 0 is right, 90 up, 180 left, 270 down; sine and cosine are scaled
 * by 256.
 */
public final class Geometry {
    private static final Random random = new Random();

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }

    public static int sign(int n) {
        return n > 0 ? 1 : (n < 0 ? -1 : 0);
    }

    public static int sqrt(int n) {
        return (int) Math.sqrt(n);
    }

    public static int sin(int degrees) {
        // Rounds half up: sin(90) is 256, sin(30) is 128.
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    /**
     * Degrees 0..359 from (x, y) toward (tx, ty), or -1 when the points are equal.
     */
    public static int angle(int tx, int ty, int x, int y) {
        int dx = tx - x;
        // Reversed, since screen y grows downward while angles grow upward.
        int dy = y - ty;
        if (dx == 0 && dy == 0) {
            return -1;
        }
        // The first angle of the quadrant whose tangent reaches |dy| / |dx|.
        int a = 0;
        // At most 90 steps; dx 10, dy 10 stops at 45, where sine and cosine are both 181. With dx
        // 0 it runs on to 90.
        while (a < 90 && sin(a) * abs(dx) < cos(a) * abs(dy)) {
            a++;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        // Turns 360, from a 0 angle with dy below zero, back into 0.
        return a % 360;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x1 - x2, y1 - y2);
    }

    public static int length(int dx, int dy) {
        // A dx or dy beyond about 46340 in size overflows the int square.
        return sqrt(dx * dx + dy * dy);
    }

    public static boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /** 0..n-1. */
    public static int randomInt(int n) {
        // n must be positive, or Random throws.
        return random.nextInt(n);
    }

    /** a..b-1. */
    public static int randomRange(int a, int b) {
        // b must be greater than a.
        return a + randomInt(b - a);
    }

    public static int indexOf(String[] names, String name) {
        // A null names array matches nothing; name itself must not be null.
        for (int i = 0; null != names && i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The id as three digits: 7 gives "007". */
    public static String fileNameFor(int id) {
        // Ids above 999 keep their last three digits: 1234 gives "001234", then "234".
        String name = "00" + id;
        return name.substring(name.length() - 3);
    }

    /**
     * The bytes of each named entry of a pack, in the order asked; null for a name the pack lacks
     * or after a read error. A pack is a short count, then per entry its UTF name, an int length
     * and the bytes.
     */
    public static byte[][] loadPack(String path, String[] names) {
        byte[][] entries = new byte[names.length][];
        try {
            DataInputStream in = new DataInputStream(Geometry.class.getResourceAsStream(path));
            for (int count = in.readShort(); count > 0; count--) {
                int found = indexOf(names, in.readUTF());
                byte[] data = new byte[in.readInt()];
                // Entries not asked for are still read in full, to move past them to the next
                // name.
                in.readFully(data);
                if (found > -1) {
                    entries[found] = data;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }
}
