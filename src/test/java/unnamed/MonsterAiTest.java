/*
 * Drives MonsterAi scripts, attacks and spawning on guards placed beside the hero. Each test gets
 * a fresh world; a guard is built from stat rows, given its script, added to the world's units,
 * and a copy of it is kept in the world's records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Scripts run on a guard beside the hero, who stands at tile (3, 3). */
public class MonsterAiTest {
    private World world;

    @Before
    public void setUp() throws Exception {
        world = Host.world();
    }

    private Creature guard(int col) throws Exception {
        // Row 25 is the tile column and row 26 the tile row, as for the hero at (3, 3); row 35
        // carries a COND_DAMAGE entry with 5, the damage an attack deals below.
        int[][] rows = Host.rows(4, 1, 9, 2, 19, 1, 17, 40, 23, 2, 25, col, 26, 3, 34, 2);
        rows[35] = new int[] {4, 1, Creature.STAT_HEALTH, Creature.COND_DAMAGE, 5, 0};
        Creature guard = Host.unit(rows);
        world.units.addElement(guard);
        world.records.addElement(guard.copy());
        return guard;
    }

    @Test(timeout = 5000)
    public void aSequentialScriptRunsTheFirstRowWhoseConditionsPass() throws Exception {
        MonsterAi script = guard(6).goal;
        script.mode = 1;
        script.actions = new short[][] {{3, 1, 7, 0}, {3, 1, 9, 0}};
        // Row 0 waits only if stat 16 equals 5, and row 1 has no conditions; a delay of 9 shows
        // that row 0's test failed and row 1 ran.
        script.conditions = new short[][][] {{{16, Creature.COND_EQUAL, 5}}, {}};
        script.worldConditions = new short[][][] {{}, {}};
        script.think();
        assertEquals("the second row's wait", 9, script.delay);
    }

    @Test
    public void aChaseStepsTowardTheHero() throws Exception {
        Creature guard = guard(6);
        MonsterAi script = guard.goal;
        script.mode = 1;
        script.actions = new short[][] {{1, 1, 120, 12}};
        script.conditions = new short[][][] {{}};
        script.worldConditions = new short[][][] {{}};
        script.think();
        // Tiles are 16 pixels with units at their centre, so the guard stands at x 104 and the
        // hero at 56; the chase target is 12 pixels toward the hero, 92, on the same row.
        assertEquals(6 * 16 + 8 - 12, script.patrolX);
        assertEquals(3 * 16 + 8, script.patrolY);
        assertEquals("walking west", 180, guard.getStat(Creature.STAT_MOVE_ANGLE));
    }

    @Test
    public void aStepAlongTheFacingGoesTheUnitsSpan() throws Exception {
        // Rows 11 and 20 are both 32 here, and the step below moves 32.
        Creature walker = Host.unit(Host.rows(4, 1, 9, 2, 11, 32, 20, 32, 23, 2, 25, 6, 26, 3, 34, 2));
        walker.setStat(Creature.STAT_MOVE_ANGLE, 0);
        MonsterAi script = walker.goal;
        script.mode = 1;
        script.actions = new short[][] {{2, 1, -1, -1}};
        script.conditions = new short[][][] {{}};
        script.worldConditions = new short[][][] {{}};
        script.reset();
        script.think();
        assertEquals("32 east of where it stood", 6 * 16 + 8 + 32, script.patrolX);
        assertEquals(3 * 16 + 8, script.patrolY);
    }

    @Test
    public void anAttackHurtsOnlyWhatItsBoxMeets() throws Exception {
        // The guard at column 4 stands next to the hero at column 3, while the one at column 8 is
        // out of reach; facing * 17 + 4 picks the attack in that facing's group of 17 sequences.
        Creature near = guard(4);
        Creature far = guard(8);
        int health = Game.hero.getStat(Creature.STAT_HEALTH);
        far.transition(far.getStat(Creature.STAT_FACING_DIR) * 17 + 4);
        assertEquals(health, Game.hero.getStat(Creature.STAT_HEALTH));
        near.transition(near.getStat(Creature.STAT_FACING_DIR) * 17 + 4);
        assertEquals(health - 5, Game.hero.getStat(Creature.STAT_HEALTH));
        assertEquals("the attacker is spared", near.getStat(Creature.STAT_HEALTH_MOD), near.getStat(Creature.STAT_HEALTH));
    }

    @Test
    public void aSpawnedUnitBlinksInForItsCount() throws Exception {
        // The guard moves only after its record copy was taken, so the unit rebuilt from record 0
        // stands where the guard was first placed, x 104, not at 40.
        guard(6).setStat(Creature.STAT_POS_X, 40);
        Creature spawned = world.unitById(0);
        assertEquals("placed where the guard was placed", 6 * 16 + 8, spawned.getStat(Creature.STAT_POS_X));
        // With the timer at 12 the unit stays channeling for 11 ticks; the twelfth tick clears the
        // spawn timer and sets the script's home.
        spawned.respawnTimer = 12;
        world.addUnit(spawned);
        assertEquals(2, world.units.size());
        for (int frame = 0; frame < 11; frame++) {
            spawned.updateTick();
            assertEquals(Creature.COMBAT_CHANNELING, spawned.getStat(Creature.STAT_ACTION_STATE));
        }
        spawned.updateTick();
        assertEquals(0, spawned.getStat(Creature.STAT_SPAWN_TIMER));
        assertEquals("its script's home is where it blinked in", 6 * 16 + 8, spawned.goal.homeX);
    }

    @Test
    public void aWalkStepsThroughItsSequenceAndAnAttackPlaysToItsEnd() throws Exception {
        world.start();
        world.stop();
        // Holding right walks the hero; frameIndex reaching 1 within 8 ticks shows that the walk
        // advances past its first step.
        world.keyPressed(world.getKeyCode(Canvas.RIGHT));
        boolean secondStep = false;
        for (int frame = 0; frame < 8; frame++) {
            world.tick();
            secondStep |= Game.hero.motion.frameIndex == 1;
        }
        assertTrue("the walk reached its second step", secondStep);

        Creature guard = guard(6);
        // With no script, nothing else changes the guard's sequence while the attack plays.
        guard.goal = null;
        int attack = guard.getStat(Creature.STAT_FACING_DIR) * 17 + 4;
        assertTrue(guard.transition(attack));
        int frames = 0;
        while (guard.getStat(Creature.STAT_ACTION_TYPE_IDX) == attack) {
            world.tick();
            assertTrue("the attack plays while it is shown", ++frames < 20);
        }
        assertEquals("it played to its end", false, guard.motion.playing);
        assertTrue("its last step lasts 4 frames", frames > 4);
        assertEquals("the stand pose returns", 0, guard.getStat(Creature.STAT_ACTION_TYPE_IDX) % 17);
    }
}
