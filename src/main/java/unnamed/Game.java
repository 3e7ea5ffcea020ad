package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the data, builds the world around the hero and keeps what every class shares.
 */
public final class Game extends MIDlet {
    /** The text table, one line an entry. */
    public static String[] strings;
    /** The colour RRGGBB of each item kind; each starts with a letter, so it reads apart from the length before it. */
    public static String[] kindLabels = {"FFFFFF", "FF8080", "C0C0FF", "E080FF"};
    public static Hud hud;
    public static Inventory menu;
    public static Item[] itemTemplates;
    public static MonsterAi[] aiTemplates;
    /**
     * Index slotCount is the extra slot, so the array is one longer than the pool: 8 pooled slots
     * give 9 entries.
     */
    public static SpriteSlot[] spriteSlots = new SpriteSlot[SpriteSlot.slotCount + 1];
    public static SpriteAtlas atlas = new SpriteAtlas();
    public static Creature hero;
    public static Clock clock = new Clock();
    public static int phase;
    public static int difficulty;
    public static int frameCounter;
    public static int screenWidth;
    public static int screenHeight;
    public static Display display;
    static World world;
    private static RecordStoreManager saves;

    public static World current() {
        return world;
    }

    /** Adds a line to the message log, which keeps the last three. */
    public static void showMessage(String text) {
        hud.messages.addElement(text);
        // Only the oldest line is dropped, so the log never holds more than three.
        if (hud.messages.size() > 3) {
            hud.messages.removeElementAt(0);
        }
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        // Only the first start loads; a start after a pause finds the world built and shows it
        // again.
        if (null == world) {
            try {
                load();
            } catch (IOException e) {
                // A failed load ends the MIDlet instead of showing a half-built world.
                e.printStackTrace();
                notifyDestroyed();
                return;
            }
        }
        display.setCurrent(world);
    }

    /**
     * Loads, in order, the text table, item templates, AI templates, the map and the units; the
     * first unit is the hero, driven by the keys, so its script is dropped. A save replaces the
     * hero's state.
     */
    private void load() throws IOException {
        loadTables();
        world = new World(new Tile(readLines("/Bin/map.txt")));
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/Bin/unit.dat"));
        for (int n = 0, count = in.readShort(); n < count; n++) {
            Creature creature = new Creature();
            creature.load(in);
            if (n == 0) {
                hero = creature;
                // The keys drive the hero, and move() reads a null goal as no script to tell.
                hero.goal = null;
            } else {
                // Each script is bound to its own creature before the unit joins the world.
                creature.goal.attach(creature);
                world.units.addElement(creature);
            }
        }
        // The hero is not in units, so it is placed on its own.
        place(hero);
        for (int i = 0; i < world.units.size(); i++) {
            place((Creature) world.units.elementAt(i));
            // The copy is taken right after placing, so unitById hands out units in their placed
            // state.
            world.records.addElement(((Creature) world.units.elementAt(i)).copy());
        }
        saves = new RecordStoreManager();
        // Restoring comes after placing, so saved stats replace the placed ones and not the
        // reverse.
        restore(saves.readRecords());
        // Last, because start reads the hero and starts the frame thread over the finished units.
        world.start();
    }

    /** The text table, the HUD, the inventory screen, the item templates and the AI templates. */
    static void loadTables() throws IOException {
        strings = readLines("/Bin/text.txt");
        hud = new Hud();
        menu = new Inventory();
        DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/Bin/item.dat"));
        itemTemplates = new Item[in.readShort()];
        for (int i = 0; i < itemTemplates.length; i++) {
            itemTemplates[i] = new Item();
            itemTemplates[i].load(in);
        }
        in = new DataInputStream(Game.class.getResourceAsStream("/Bin/ai.dat"));
        aiTemplates = new MonsterAi[in.readShort()];
        for (int i = 0; i < aiTemplates.length; i++) {
            aiTemplates[i] = new MonsterAi();
            aiTemplates[i].load(in);
        }
    }

    private static void place(Creature creature) {
        creature.respawn(false, true);
        creature.applyEquipment(itemTemplates);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (null != world) {
            world.stop();
        }
    }

    /**
     * Record n + 1 holds stat row n (a short length, then the values as ints), the next one the
     * items (a short count, then id and count as shorts), the next the equipment slots as ints.
     */
    public static byte[][] saveRecords() throws IOException {
        // One record per stat row, then items, then equipment: 36 stat rows give 38 records,
        // 0..35, 36 and 37.
        byte[][] records = new byte[hero.stats.length + 2][];
        for (int row = 0; row <= hero.stats.length + 1; row++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (row < hero.stats.length) {
                out.writeShort(hero.stats[row].length);
                for (int i = 0; i < hero.stats[row].length; i++) {
                    out.writeInt(hero.stats[row][i]);
                }
            } else if (row == hero.stats.length) {
                out.writeShort(hero.items.length);
                for (int i = 0; i < hero.items.length; i++) {
                    out.writeShort(hero.items[i][0]);
                    out.writeShort(hero.items[i][1]);
                }
            } else {
                // No count is written; restore reads equipSlots.length ints, so the slot count
                // must match between saving and loading.
                for (int i = 0; i < hero.equipSlots.length; i++) {
                    out.writeInt(hero.equipSlots[i]);
                }
            }
            records[row] = bytes.toByteArray();
        }
        return records;
    }

    public static void save() {
        try {
            if (saves.writeRecords(saveRecords())) {
                // The HUD line shows only when the store reports the write succeeded.
                hud.show(strings[125]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the saved state back on the hero, unless the first record is still the one-byte
     * placeholder of a new store; the sprite is loaded again for the saved stats.
     */
    public static void restore(byte[][] records) throws IOException {
        // No store, no first record, or a record of one byte or less leaves the placed hero as it
        // is.
        if (null == records || null == records[0] || records[0].length <= 1) {
            return;
        }
        for (int row = 0; row < hero.stats.length; row++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(records[row]));
            // The row length comes from the record, so a saved row may differ in length from the
            // placed one.
            hero.stats[row] = new int[in.readShort()];
            for (int i = 0; i < hero.stats[row].length; i++) {
                hero.stats[row][i] = in.readInt();
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(records[hero.stats.length]));
        // The item list is replaced whole, not merged with the placed items.
        hero.items = new short[in.readShort()][2];
        for (int i = 0; i < hero.items.length; i++) {
            hero.items[i][0] = in.readShort();
            hero.items[i][1] = in.readShort();
        }
        in = new DataInputStream(new ByteArrayInputStream(records[hero.stats.length + 1]));
        for (int i = 0; i < hero.equipSlots.length; i++) {
            hero.equipSlots[i] = in.readInt();
        }
        // Placed again and its equipment worked out again, so derived stats follow the restored
        // rows.
        hero.respawn(false, true);
        hero.updateEquipment();
    }

    /** A UTF-8 text resource, split into lines. */
    public static String[] readLines(String path) throws IOException {
        InputStream in = Game.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Byte by byte until read returns -1 at the end of the stream.
        for (int b = in.read(); b > -1; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        // Lines split on '\n' only, so a '\r' stays at a line's end. Empty lines in the middle
        // stay as "" and keep later indices such as 125 in place; a final newline adds no empty
        // entry, and an empty file gives no lines.
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end));
        }
        String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }
}
