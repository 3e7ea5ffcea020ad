/*
 * Checks Motion against the shipped hero sprite: loading into a shared sprite slot and the image
 * atlas, stepping through a sequence and the one queued after it, and drawing a frame. A last test
 * builds its own SpriteAtlas to check drawPart's turned regions pixel by pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The shipped hero sprite (id 1: a 16 x 24 image), loaded inside the host. */
public class MotionTest {
    private Motion motion = new Motion();

    @Before
    public void load() throws Exception {
        Host.device();
        Game.strings = Game.readLines("/Bin/text.txt");
        Game.hero = new Creature();
        assertTrue(motion.load(1, false, true));
    }

    /**
     * Finds the sequence in the sprite's slot that has the given type code; an unknown code fails
     * the test with the code as its message.
     */
    private int sequenceOf(int code) {
        byte[] types = Game.spriteSlots[motion.slot].sequenceTypes;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == code) {
                return i;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void aSpriteIsLoadedOnceIntoASlotAndTheAtlas() {
        SpriteSlot slot = Game.spriteSlots[motion.slot];
        assertEquals(1, slot.typeId);
        assertEquals(16, slot.sequences.length);
        int image = Game.atlas.indexOf("hero.png");
        assertEquals(16, Game.atlas.getImage(image).getWidth());
        assertEquals(24, Game.atlas.getImage(image).getHeight());

        // A second Motion for the same id gets the same slot, and the atlas keeps a single
        // hero.png entry, so the sprite is loaded only once.
        Motion again = new Motion();
        assertTrue(again.load(1, false, true));
        assertEquals(motion.slot, again.slot);
        assertEquals(image, Game.atlas.indexOf("hero.png"));
        assertEquals(-1, Game.atlas.indexOf("slime.png"));
    }

    @Test
    public void aMissingSpriteIsRefused() {
        assertFalse(new Motion().load(99, false, true));
        assertFalse("asked again, it is read again", new Motion().load(99, false, true));
    }

    @Test
    public void aSequencePlaysItsStepsThenTheQueuedOne() {
        // walk facing 0: frame 1 for 4 calls, then frame 0 for 4 calls
        motion.setSequence(sequenceOf(1));
        // The attack is queued, not started: the walk's 8 calls all keep type 1, and the ninth
        // call switches to the queued sequence at once.
        motion.pushSequence(sequenceOf(4));
        for (int call = 0; call < 8; call++) {
            assertTrue(motion.advanceFrame(true));
            assertEquals(1, motion.getTypeId());
        }
        assertTrue("the queued attack follows at once", motion.advanceFrame(true));
        assertEquals(4, motion.getTypeId());
        for (int call = 0; call < 7; call++) {
            assertTrue(motion.advanceFrame(true));
        }
        // Once the attack's 8 calls are done and nothing is queued, advanceFrame returns false and
        // the frame goes back to 0.
        assertFalse("the attack ends with nothing queued", motion.advanceFrame(true));
        assertEquals(0, motion.frameIndex);
    }

    @Test
    public void aMirroredFrameIsDrawnFromTheAtlasAtItsOffset() {
        Image screen = Image.createImage(40, 40);
        Graphics graphics = screen.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 40, 40);
        // Sequence 3 * 17 is the first of facing 3's group. 16 by 24 is the image's size, so the
        // part starts at x 20 - 8 and its bottom row is 29, just above the y given.
        motion.setSequence(sequenceOf(3 * 17));
        motion.draw(graphics, 20, 30, 0, false);
        int[] pixels = new int[40 * 40];
        screen.getRGB(pixels, 0, 40, 0, 0, 40, 40);
        // The part spans x 12..27 and y 6..29: the hero's colour inside, black outside.
        assertEquals(0x2850DC, pixels[10 * 40 + 12] & 0xFFFFFF);
        assertEquals(0x2850DC, pixels[29 * 40 + 27] & 0xFFFFFF);
        assertEquals(0, pixels[10 * 40 + 28] & 0xFFFFFF);
        assertEquals(0, pixels[30 * 40 + 20] & 0xFFFFFF);
        assertEquals(0, pixels[5 * 40 + 20] & 0xFFFFFF);
    }

    /**
     * Red rises with x and green with y, so every pixel of the 6 x 4 source has its own colour: x
     * 0 to 5 gives red 10 to 210.
     */
    private static int colour(int x, int y) {
        return (x * 40 + 10) << 16 | (y * 60 + 10) << 8;
    }

    @Test
    public void aTurnedPartIsDrawnFromItsOwnRegion() {
        Image source = Image.createImage(6, 4);
        Graphics paint = source.getGraphics();
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 4; y++) {
                paint.setColor(colour(x, y));
                paint.fillRect(x, y, 1, 1);
            }
        }
        SpriteAtlas atlas = new SpriteAtlas();
        atlas.addName("parts", 1);
        atlas.setImage(source);
        atlas.addPart((short) 1, (short) 0, (short) 3, (short) 2);
        // The 3 x 2 part at (1, 0), drawn 2 x 3: 4 swaps its columns and rows, 7 does the same
        // from the opposite corner.
        for (int rotation = 4; rotation <= 7; rotation += 3) {
            Image screen = Image.createImage(2, 3);
            atlas.drawPart(screen.getGraphics(), 0, 0, 0, 0, rotation);
            int[] pixels = new int[2 * 3];
            screen.getRGB(pixels, 0, 2, 0, 0, 2, 3);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 3; y++) {
                    // For example, with rotation 4 the screen pixel (0, 2) shows source (3, 0);
                    // with rotation 7 the screen pixel (1, 0) shows source (3, 0) too.
                    int expected = rotation == 4 ? colour(1 + y, x) : colour(3 - y, 1 - x);
                    // Pixels are read row by row, so (x, y) sits at index y * 2 + x.
                    assertEquals("rotation " + rotation + " at " + x + ", " + y, expected, pixels[y * 2 + x] & 0xFFFFFF);
                }
            }
        }
    }
}
