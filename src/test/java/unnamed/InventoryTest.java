/*
 * Runs the hero's potion and shield through Inventory.use and a save round trip. Each test
 * rebuilds the world and hero through Host.world, then gives the hero three of item template 0 and
 * one of template 1. The assertions show that 0 heals 30 and is used up, and that 1 is worn
 * equipment worth 5 defence.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

/** The hero's items used as the inventory screen uses them, and the hero saved and restored. */
public class InventoryTest {
    private Creature hero;

    @Before
    public void setUp() throws Exception {
        Host.world();
        hero = Game.hero;
        hero.addItem(Item.copyWithCount(Game.itemTemplates[0], (short) 3), 2);
        hero.addItem(Item.copyWithCount(Game.itemTemplates[1], (short) 1), 2);
    }

    /**
     * Looks an item up by id among the hero's items; the result is null once none is held.
     */
    private Item held(int id) {
        return Creature.findItem(hero.items, id);
    }

    @Test
    public void aPotionHealsAndIsSpent() {
        hero.setStat(Creature.STAT_HEALTH, 50);
        Inventory.use(held(0));
        assertEquals(80, hero.getStat(Creature.STAT_HEALTH));
        // One potion is spent, but three became two, so the stack stays and the hero still holds
        // two kinds of item.
        assertEquals(2, held(0).count);
        assertEquals(2, hero.getItems().length);
    }

    @Test
    public void aPotionAtFullHealthIsKept() {
        // At full health, where health equals STAT_HEALTH_MOD, the potion does nothing and is not
        // spent.
        Inventory.use(held(0));
        assertEquals(hero.getStat(Creature.STAT_HEALTH_MOD), hero.getStat(Creature.STAT_HEALTH));
        assertEquals(3, held(0).count);
    }

    @Test
    public void theLastPotionLeavesTheBagWithAMessage() {
        // Leaves a single potion, so this use empties the stack and removes the item.
        hero.removeItem((short) 0, 2);
        hero.setStat(Creature.STAT_HEALTH, 10);
        Inventory.use(held(0));
        assertEquals(null, held(0));
        assertTrue(Game.hud.messages.contains("[^6FF0000Potion" + Game.strings[124]));
    }

    @Test
    public void wornEquipmentAddsToTheComputedStats() {
        int defense = hero.getStat(Creature.STAT_DEFENSE);
        Inventory.use(held(1));
        assertEquals(1, hero.equipSlots[0]);
        assertEquals(defense + 5, hero.getStat(Creature.STAT_DEFENSE));
        // Recomputing the stats applies the worn shield again to fresh values, so its 5 is not
        // counted twice.
        hero.updateEquipment();
        assertEquals("applied once on fresh stats", defense + 5, hero.getStat(Creature.STAT_DEFENSE));
        assertTrue(Game.hud.messages.contains("Shield" + Game.strings[112]));
    }

    @Test
    public void equipmentAboveTheHerosLevelIsRefused() {
        hero.setStat(Creature.STAT_CURRENT_LEVEL, 0);
        // Recompute at level 0 first, so the defence compared below is the level-0 value and the
        // shield's level is not met.
        hero.updateEquipment();
        int defense = hero.getStat(Creature.STAT_DEFENSE);
        Inventory.use(held(1));
        assertEquals(-1, hero.equipSlots[0]);
        assertTrue(Game.hud.messages.contains(Game.strings[114]));
        assertEquals(defense, hero.getStat(Creature.STAT_DEFENSE));
    }

    @Test
    public void aSaveReadBackRestoresTheHero() throws Exception {
        RecordStoreManager store = new RecordStoreManager();
        Game.restore(store.readRecords());
        assertEquals("a new store's placeholders change nothing", 3, held(0).count);

        Inventory.use(held(1));
        hero.setStat(Creature.STAT_HEALTH, 42);
        hero.setStat(Creature.STAT_POS_X, 77);
        store.writeRecords(Game.saveRecords());

        // Change everything that was saved, then read back through a new manager, so the restored
        // values must come from the record store, not from the manager that wrote them.
        hero.setStat(Creature.STAT_HEALTH, 1);
        hero.setStat(Creature.STAT_POS_X, 20);
        hero.removeItem((short) 0, 3);
        hero.equipSlots[0] = -1;
        hero.updateEquipment();
        Game.restore(new RecordStoreManager().readRecords());
        assertEquals(42, hero.getStat(Creature.STAT_HEALTH));
        assertEquals(77, hero.getStat(Creature.STAT_POS_X));
        assertEquals(3, held(0).count);
        assertEquals(1, hero.equipSlots[0]);
        // Recomputed with the restored shield, whose 5 is part of this 7.
        assertEquals(7, hero.getStat(Creature.STAT_DEFENSE));
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 0}, hero.getStatArray(Creature.STAT_ACTIVE_ITEM));
    }

    @Test
    public void eachSaveSlotKeepsItsOwnRecords() throws Exception {
        try {
            // Clears earlier records so that each slot below holds only what this test writes; a
            // store that does not exist yet throws, and that is ignored.
            RecordStore.deleteRecordStore("rms_ymws");
        } catch (RecordStoreException e) {
            // no store yet
        }
        // slotCount and slotIndex are static and shared by every manager, so the finally block
        // puts them back for the other tests.
        RecordStoreManager.slotCount = 1;
        try {
            RecordStoreManager store = new RecordStoreManager();
            hero.setStat(Creature.STAT_HEALTH, 42);
            assertTrue(store.writeRecords(Game.saveRecords()));
            // Same manager, other slot: this second write must not overwrite the 42 kept in slot
            // 0.
            RecordStoreManager.slotIndex = 1;
            hero.setStat(Creature.STAT_HEALTH, 7);
            assertTrue(store.writeRecords(Game.saveRecords()));

            RecordStoreManager.slotIndex = 0;
            Game.restore(store.readRecords());
            assertEquals(42, hero.getStat(Creature.STAT_HEALTH));
            RecordStoreManager.slotIndex = 1;
            Game.restore(store.readRecords());
            assertEquals(7, hero.getStat(Creature.STAT_HEALTH));
        } finally {
            RecordStoreManager.slotCount = 0;
            RecordStoreManager.slotIndex = 0;
        }
    }
}
