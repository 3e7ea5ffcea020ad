/*
 * Starts the real MIDlet in a headless emulator and drives it through the world's key handlers.
 * The tests wait on Game.frameCounter, which the frame loop raises once per tick. They check
 * walking and walls, the camera following the hero, the scripted units acting, items used from the
 * inventory, and the save written by key 0. All the tests share the one world that start loads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The MIDlet started by the host, as a player starts it. */
public class GameTest {

    private static World world;

    @BeforeClass
    public static void start() throws Exception {
        // Runs the Game MIDlet with the system class loader, so the tests see the same static
        // fields.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.Game"});
        // Polls for up to about ten seconds, 100 times 100 ms, until the world exists and five
        // frames have run.
        for (int wait = 0; wait < 100 && (null == Game.current() || Game.frameCounter < 5); wait++) {
            Thread.sleep(100);
        }
        assertNotNull("the world is loaded", world = Game.current());
    }

    private static void frames(int count) throws InterruptedException {
        // Waits until the counter has gone up by count; at 50 ms a frame, 40 frames take about two
        // seconds.
        for (int end = Game.frameCounter + count; Game.frameCounter < end; ) {
            Thread.sleep(20);
        }
    }

    @Test(timeout = 60000)
    public void theHeroWalksOnTheKeysTheCameraFollowsAndTheMonstersActOnTheirScripts() throws Exception {
        int x = Game.hero.getStat(Creature.STAT_POS_X);
        int y = Game.hero.getStat(Creature.STAT_POS_Y);

        world.keyPressed(world.getKeyCode(Canvas.RIGHT));
        frames(40);
        world.keyReleased(world.getKeyCode(Canvas.RIGHT));
        frames(2);
        // Over 40 frames the hero must cover more than 60 pixels to the right, with no change in
        // y.
        assertTrue("walked right", Game.hero.getStat(Creature.STAT_POS_X) > x + 60);
        assertEquals(y, Game.hero.getStat(Creature.STAT_POS_Y));
        assertEquals("stopped on release", 0, Game.hero.getStat(Creature.STAT_VELOCITY_X));

        world.keyPressed(world.getKeyCode(Canvas.UP));
        frames(40);
        world.keyReleased(world.getKeyCode(Canvas.UP));
        // The top wall is row 0; the hero's feet stop below it.
        int top = Game.hero.getStat(Creature.STAT_POS_Y);
        // With tiles 16 high, the position must end between 16 and 40.
        assertTrue("stopped at the wall", top >= Tile.tileHeight && top < 2 * Tile.tileHeight + 8);

        frames(60);
        assertEquals(Game.hero, world.controller.input);
        // The camera keeps the hero centred across the screen, so its x is the hero's x minus half
        // the screen width.
        assertEquals(Game.hero.getStat(Creature.STAT_POS_X) - Game.screenWidth / 2, world.controller.position[0]);
        // The watcher's script shouts, then a guard blinks in.
        assertTrue(Game.hud.messages.contains(Game.strings[10]));
        // The units are the two loaded ones plus the guard added by the script.
        assertEquals(3, world.units.size());
    }

    @Test(timeout = 60000)
    public void theInventoryOpensOnFireAndTheChosenItemIsUsed() throws Exception {
        world.keyPressed(world.getKeyCode(Canvas.FIRE));
        // Each entry reads as the name, "×" and the count.
        assertEquals("Potion ×3", Game.menu.getString(0));
        assertEquals("Mirror ×1", Game.menu.getString(2));
        Game.menu.setSelectedIndex(2, true);
        Game.menu.commandAction(List.SELECT_COMMAND, Game.menu);
        assertEquals("the mirror gave the hero the guards' sprite", 2, Game.spriteSlots[Game.hero.motion.slot].typeId);
        frames(2);
        assertTrue(world.isShown());
    }

    @Test(timeout = 60000)
    public void zeroSavesTheHero() throws Exception {
        world.keyPressed(Canvas.KEY_NUM0);
        // Reads back the records that the save just wrote; each stat row has its own record.
        byte[][] records = new RecordStoreManager().readRecords();
        DataInputStream x = new DataInputStream(new ByteArrayInputStream(records[Creature.STAT_POS_X]));
        // The position row holds one value: a short length of 1 followed by the int.
        assertEquals(1, x.readShort());
        assertEquals(Game.hero.getStat(Creature.STAT_POS_X), x.readInt());
    }
}
