package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** The Java ME host, headless, with its record store in memory, and the game's shipped data. */
final class Host {
    /**
     * The host is set up once per JVM and is shared by every test class.
     */
    private static boolean started;

    /** The host's device alone, for images and records. */
    static synchronized void device() throws Exception {
        if (!started) {
            // Headless keeps its Common in a private field, so reflection is the only way to call
            // initParams with these arguments.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            // The records live in memory for the JVM's life, so a store written by one test is
            // still there for later ones.
            emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            started = true;
        }
    }

    /** The shipped text table, items and scripts, a map of the given rows and a hero at tile (3, 3). */
    static World world(String... map) throws Exception {
        device();
        Game.loadTables();
        Game.world = new World(new Tile(map));
        // Clearing the hero makes the unit placed next become the hero.
        Game.hero = null;
        // Rows 25 and 26 are the tile column and row (3, 3). A null goal leaves the hero undriven
        // by a script.
        unit(rows(4, 1, 9, 3, 23, 1, 25, 3, 26, 3, 34, 1)).goal = null;
        return Game.world;
    }

    static World world() throws Exception {
        return world("##########", "#........#", "#........#", "#........#", "#........#", "#........#", "##########");
    }

    /** 36 rows of one zero each, but for the given index, value pairs. */
    static int[][] rows(int... pairs) {
        int[][] rows = new int[36][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new int[] {0};
        }
        for (int i = 0; i < pairs.length; i += 2) {
            rows[pairs[i]] = new int[] {pairs[i + 1]};
        }
        return rows;
    }

    /** A unit record as Creature.load reads it. */
    static DataInputStream record(int script, String name, int[][] rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeShort keeps only 16 bits and writeByte only 8, so values and counts past those
        // ranges are cut.
        out.writeShort(script);
        out.writeUTF(name);
        out.writeUTF("");
        out.writeByte(rows.length);
        for (int[] row : rows) {
            out.writeByte(row.length);
            for (int value : row) {
                out.writeShort(value);
            }
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * A unit placed as the game places one: loaded, its sprite loaded, its items given. The first
     * one after world() is the hero.
     */
    static Creature unit(int[][] rows) throws IOException {
        Creature creature = new Creature();
        assertTrue(creature.load(record(0, "Unit", rows)));
        creature.goal.attach(creature);
        // Only the first unit since world() cleared the hero becomes the hero.
        if (null == Game.hero) {
            Game.hero = creature;
        }
        creature.respawn(false, true);
        creature.applyEquipment(Game.itemTemplates);
        return creature;
    }
}
