/*
 * Writes item, script and unit records into an in-memory stream and reads them back through
 * Item.load, MonsterAi.load and Creature.load. It checks the fields each loader fills, that a
 * record with too little data is refused, and that the copies keep their own rows. The unit tests
 * first call Host.world.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Items, scripts and units read from records written here. */
public class DataTest {
    /**
     * JUnit makes a new instance for each test, so each test writes into an empty buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Gives a fresh reader over everything written so far.
     */
    private DataInputStream written() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private void shorts(int... values) throws IOException {
        for (int value : values) {
            out.writeShort(value);
        }
    }

    @Test
    public void anItemIsReadFieldByField() throws IOException {
        // The requirement rows come first, as a byte count and then three shorts per row. After
        // them come the name, the description and the restriction rows in the same form.
        out.writeByte(1);
        shorts(31, 6, 30);
        out.writeUTF("Potion");
        out.writeUTF("Heals.");
        out.writeByte(1);
        shorts(23, 4, 2);
        // value, count, duration, price, group, effect type, kind, a skipped short, width,
        // centre x, centre y, level
        shorts(7, 1, 9, 50, 0, 12, 1, 99, 3, 20, 40, 2);
        // After the twelve shorts come the condition rows of three shorts each, then the extra
        // rows of two shorts each.
        out.writeByte(1);
        shorts(31, 0, 50);
        out.writeByte(1);
        shorts(5, 6);
        Item item = new Item();
        assertTrue(item.load(written()));
        assertEquals("Potion", item.name);
        assertArrayEquals(new short[] {31, 6, 30}, item.requirements[0]);
        assertArrayEquals(new short[] {23, 4, 2}, item.restrictions[0]);
        assertEquals(7, item.value);
        assertEquals(12, item.effectType);
        assertEquals(3, item.width);
        assertEquals(20, item.centerX);
        assertEquals(40, item.centerY);
        assertEquals(2, item.level);
        assertArrayEquals(new short[] {31, 0, 50}, item.itemConditions[0]);
        assertArrayEquals(new short[] {5, 6}, item.extras[0]);

        // The copy takes the new count, and changing its rows leaves the template's rows as they
        // were.
        Item copy = Item.copyWithCount(item, (short) 4);
        copy.requirements[0][2] = 1;
        assertEquals(4, copy.count);
        assertEquals("the template keeps its rows", 30, item.requirements[0][2]);
    }

    @Test
    public void aTruncatedItemIsRefused() throws IOException {
        // The record says there are no requirement rows and gives the name, then ends, so load
        // returns false.
        out.writeByte(0);
        out.writeUTF("Half");
        assertFalse(new Item().load(written()));
    }

    @Test
    public void aScriptIsReadRowByRow() throws IOException {
        out.writeByte(2);
        out.writeUTF("guard");
        out.writeByte(5);
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(2);
        shorts(0, 1, 0, 0);
        out.writeByte(1);
        shorts(16, 2, 0);
        out.writeByte(0);
        shorts(4, 2, 0, 60);
        out.writeByte(0);
        out.writeByte(1);
        shorts(31, 3, 0);
        MonsterAi script = new MonsterAi();
        script.load(written());
        assertEquals("guard", script.name);
        assertEquals(1, script.mode);
        assertEquals(2, script.actions.length);
        assertArrayEquals(new short[] {4, 2, 0, 60}, script.actions[1]);
        assertArrayEquals(new short[] {16, 2, 0}, script.conditions[0][0]);
        assertEquals(0, script.worldConditions[0].length);
        assertArrayEquals(new short[] {31, 3, 0}, script.worldConditions[1][0]);

        // The copy's action and condition rows are separate arrays, so editing one leaves the
        // template's 60 unchanged.
        MonsterAi copy = script.copy();
        copy.actions[1][3] = 0;
        assertNotSame(script.conditions[0][0], copy.conditions[0][0]);
        assertEquals(60, script.actions[1][3]);
    }

    @Test
    public void aUnitOfThirtySixRowsStandsOnTheCentreOfItsTile() throws Exception {
        Host.world();
        int[][] rows = Host.rows(4, 2, 9, 2, 18, 1, 25, 4, 26, 2, 34, 2);
        rows[22] = new int[] {0, 2, 1, 1};
        Creature unit = new Creature();
        assertTrue(unit.load(Host.record(1, "Watcher", rows)));
        assertEquals("Watcher", unit.name);
        assertEquals("watcher", unit.goal.name);
        // A unit stands on the centre of its tile: column 4 gives 4 * 16 + 8 = 72, and row 2 gives
        // 2 * 16 + 8 = 40.
        assertEquals(4 * 16 + 8, unit.getStat(Creature.STAT_POS_X));
        assertEquals(2 * 16 + 8, unit.getStat(Creature.STAT_POS_Y));
        assertEquals(2, unit.velocity);
        // A state id is facing * 17 + action, so facing 2 with action 1 gives 35.
        assertEquals("action 1 facing 2", 35, unit.stateId);
        // The action type index stays -1 until respawn sets it to the state id.
        assertEquals(-1, unit.getStat(Creature.STAT_ACTION_TYPE_IDX));
        assertArrayEquals(new int[] {0, 2, 1, 1}, unit.getStatArray(Creature.STAT_LOOT_ITEMS));

        unit.respawn(false, true);
        unit.applyEquipment(Game.itemTemplates);
        assertEquals(35, unit.getStat(Creature.STAT_ACTION_TYPE_IDX));
        assertEquals(2, unit.getItems().length);
        assertEquals(2, unit.getItems()[0].count);
        // After respawn and applyEquipment, the health equals its modified value.
        assertEquals(unit.getStat(Creature.STAT_HEALTH_MOD), unit.getStat(Creature.STAT_HEALTH));
    }

    @Test
    public void aUnitWithTooFewRowsIsRefused() throws Exception {
        Host.world();
        // Twenty rows are fewer than the thirty-six that a unit needs.
        assertFalse(new Creature().load(Host.record(0, "Short", new int[20][1])));
    }
}
