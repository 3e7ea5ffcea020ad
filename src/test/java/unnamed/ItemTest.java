/*
 * Checks that Item.isInView slides the 100-wide window around centerX back inside 0 to 1000 before
 * testing a position, keeping its width.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {

    @Test
    public void theViewWindowIsShiftedInsideTheBounds() {
        Item item = new Item();
        item.centerX = 20;
        item.centerY = 900;
        // -30..70 becomes 0..100
        assertTrue(item.isInView(0, 1));
        assertTrue(item.isInView(100, 1));
        assertFalse(item.isInView(101, 1));
        item.centerX = 980;
        // 930..1030 becomes 900..1000
        assertTrue(item.isInView(900, 1));
        assertFalse(item.isInView(899, 1));
    }
}
