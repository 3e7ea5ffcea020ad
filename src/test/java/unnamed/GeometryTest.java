/*
 * Checks the angle helper and the 256-scaled sine and cosine that steps are built from, rectangle
 * overlap, reading named pack entries, and how updateEquipment fills a creature's stats from the
 * level tables or, with the variant flag set, from a monster base row.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The maths and tables that movement, the scripts and the stats rest on. */
public class GeometryTest {

    @Test
    public void anglesTurnCounterClockwiseWithScreenYDown() {
        // The angle runs from the point given last to the point given first, and a negative y
        // difference counts as up, so (0, -10) from the origin gives 90.
        assertEquals(0, Geometry.angle(10, 0, 0, 0));
        assertEquals(90, Geometry.angle(0, -10, 0, 0));
        assertEquals(180, Geometry.angle(-10, 0, 0, 0));
        assertEquals(270, Geometry.angle(0, 10, 0, 0));
        assertEquals(45, Geometry.angle(10, -10, 0, 0));
        assertEquals(225, Geometry.angle(-10, 10, 0, 0));
        assertEquals(315, Geometry.angle(15, 25, 5, 15));
        assertEquals("the same point", -1, Geometry.angle(3, 4, 3, 4));
    }

    @Test
    public void aStepAlongAnAngleGoesTowardThePoint() {
        int angle = Geometry.angle(100, 40, 20, 100);
        // One is 256, so times 50 shifted right by 8 is a 50-pixel step; y is subtracted because
        // screen y grows downward.
        int x = 20 + (Geometry.cos(angle) * 50 >> 8);
        int y = 100 - (Geometry.sin(angle) * 50 >> 8);
        // The start lies 100 from the target (80 across, 60 up), so about 50 should remain; the
        // delta of 1 absorbs the rounding of the angle and of the shift.
        assertEquals(50, Geometry.distance(100, 40, 20, 100) - Geometry.distance(100, 40, x, y), 1);
        assertEquals(256, Geometry.sin(90));
        assertEquals(-256, Geometry.cos(180));
    }

    @Test
    public void rectanglesOverlapOnlyWhenTheyShareAPixel() {
        assertEquals(true, Geometry.rectsOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        // Edges that only touch do not overlap: the first rectangle covers x 0 to 9, and this one
        // starts at 10.
        assertEquals(false, Geometry.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertEquals(false, Geometry.rectsOverlap(0, 0, 10, 10, 0, 10, 5, 5));
    }

    @Test
    public void aPackGivesItsEntriesInTheOrderAsked() {
        byte[][] entries = Geometry.loadPack("/Bin/icon.pak", new String[] {"icon1.png", "none", "icon0.png"});
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, new byte[] {entries[0][0], entries[0][1], entries[0][2], entries[0][3]});
        assertNull(entries[1]);
        assertEquals(entries[2].length, Geometry.loadPack("/Bin/icon.pak", new String[] {"icon0.png"})[0].length);
        assertEquals("007", Geometry.fileNameFor(7));
        assertEquals(-1, Geometry.indexOf(null, "a"));
    }

    @Test
    public void statsComeFromTheLevelTablesOrTheMonsterBase() throws Exception {
        Host.world();
        Creature hero = Game.hero;
        hero.setStat(Creature.STAT_CURRENT_LEVEL, 3);
        hero.updateEquipment();
        assertEquals(160, hero.getStat(Creature.STAT_HEALTH_MOD));
        assertEquals(35, hero.getStat(Creature.STAT_MAX_MANA));
        assertEquals(6, hero.getStat(Creature.STAT_DEFENSE));
        assertEquals("5 less a quarter", 4, hero.getStat(Creature.STAT_K24));

        hero.setStat(Creature.STAT_VARIANT_FLAG, 1);
        // With the variant flag set the stats come from a monster base row, not the level tables;
        // a base past the table's end uses its last row.
        hero.setStat(Creature.STAT_MONSTER_BASE, 50);
        hero.updateEquipment();
        assertEquals(65, hero.getStat(Creature.STAT_HEALTH_MOD));
        assertEquals(0, hero.getStat(Creature.STAT_MAX_MANA));
        assertEquals("row 2", 4, hero.getStat(Creature.STAT_DEFENSE));
        assertEquals("no decay", 5, hero.getStat(Creature.STAT_K24));
        hero.setStat(Creature.STAT_MONSTER_BASE, 900);
        hero.updateEquipment();
        assertEquals("the last row", 25, hero.getStat(Creature.STAT_DEFENSE));
    }
}
