/*
 * Holds up to capacity named atlas entries in the parallel arrays names, frames and frameData;
 * each entry is one image plus a table of rectangular parts within it. addName claims the first
 * free entry and makes it current, and setImage and addPart, or sliceImage, then fill that entry,
 * so they must come after its addName call. drawPart draws one part, flipped or rotated if asked,
 * by clipping to the part and drawing the whole image shifted. Entries are freed by name through
 * pendingRemoval and unloadPending, or all together by clear.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite atlas for sprites and bundles of sprites
 */
public final class SpriteAtlas {
    public boolean showBounds = false;
    public Image[] frames;
    /**
     * For each entry, one record of 5 bytes per part: entry index, x, y, width and height, the
     * last four stored minus 128.
     */
    public byte[][][] frameData;
    /**
     * Number of parts already added to the current entry.
     */
    public short partCount;
    public String[] names;
    public int capacity = 128;
    /**
     * Names that unloadPending will free.
     */
    public String[] pendingRemoval;
    /**
     * One past the index of the current entry.
     */
    public short count = 0;
    public static DirectGraphics directGraphics;

    /**
     * Linear search that skips freed (null) entries; returns -1 when the name is absent or no
     * arrays exist yet.
     */
    public final int indexOf(String name) {
        int r = 0;
        try {
            if (null == names) {
                return -1;
            }
            while (r < names.length) {
                if (null != names[r] && names[r].equals(name)) {
                    return r;
                }

                r++;
            }

            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The arrays are created on first use with capacity entries each.
     */
    public final void addName(String name, int amount) {
        if (null == names) {
            names = new String[capacity];
            frames = new Image[capacity];
            frameData = new byte[capacity][][];
        }

        count = 0;
        short r = 0;

        // Finds the first null name. With entries 0 and 1 in use and 2 free, the name goes to
        // entry 2 and count becomes 3.
        while (true) {
            if (r < capacity) {
                if (null != names[r]) {
                    r = (short) (r + 1);
                    continue;
                }

                count = r;
            }

            names[count] = name;
            // amount limits the parts this entry can hold; adding more throws.
            frameData[count] = new byte[amount][5];
            ++count;
            partCount = 0;
            return;
        }
    }

    /**
     * Cuts the image into a row-major grid of whole cells and drops any partial cells at the right
     * or bottom; a 100 by 40 image cut into 32 by 32 cells gives 3 parts. addName must come first
     * with room for every cell.
     */
    public final void sliceImage(Image image, int partWidth, int partHeight) {
        setImage(image);

        int r = image.getWidth();
        int c = image.getHeight();

        for (int row = 0; row < (c / partHeight); row++) {
            for (int col = 0; col < (r / partWidth); col++) {
                addPart((short) (col * partWidth), (short) (row * partHeight), (short) partWidth, (short) partHeight);
            }
        }
    }

    public final void addPart(short x, short y, short width, short height) {
        // values are stored shifted by -128 so that 0..255 fits into a byte
        frameData[count - 1][partCount][0] = (byte) (count - 1);
        frameData[count - 1][partCount][1] = (byte) ((x + Byte.MIN_VALUE));
        frameData[count - 1][partCount][2] = (byte) ((y + Byte.MIN_VALUE));
        frameData[count - 1][partCount][3] = (byte) ((width + Byte.MIN_VALUE));
        frameData[count - 1][partCount][4] = (byte) ((height + Byte.MIN_VALUE));
        ++partCount;
    }

    public final void setImage(Image image) {
        frames[count - 1] = image;
    }

    public final Image getImage(int index) {
        // Only the upper bound is checked, so a negative index throws.
        return index < frames.length ? frames[index] : null;
    }

    /**
     * Freed entries lose their name and image, so addName can reuse them; their frameData stays
     * until that entry is used again.
     */
    public final void unloadPending() {
        if (null != pendingRemoval) {
            for (int r = 0; r < pendingRemoval.length; r++) {
                if (null != pendingRemoval[r]) {
                    int c;
                    if ((c = indexOf(pendingRemoval[r])) >= 0) {
                        names[c] = null;
                        frames[c] = null;
                    }
                }
            }

            pendingRemoval = null;
        }
    }

    /**
     * Drops every entry; the next addName creates the arrays again.
     */
    public final void clear() {
        frames = null;
        names = null;
        frameData = null;
        count = 0;
        partCount = 0;
        pendingRemoval = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Turns a stored part into its source rectangle within the transformed image. Flips mirror the
     * position, for example atlas width 64 with x 10 and width 20 gives 64 - 30 = 34; the rotation
     * codes swap width and height.
     */
    private static short[] decodeFrame(int atlasWidth, int atlasHeight, byte[] framePart, int flipType) {
        short[] decodedFrame = new short[5];
        decodedFrame[0] = framePart[0];
        decodedFrame[1] = (short) ((framePart[1] + 128));
        decodedFrame[2] = (short) ((framePart[2] + 128));
        decodedFrame[3] = (short) ((framePart[3] + 128));
        decodedFrame[4] = (short) ((framePart[4] + 128));

        switch (flipType) {
            case 1:
                decodedFrame[2] = (short) (atlasHeight - ((framePart[2] + 128) + (framePart[4] + 128)));
                break;
            case 2:
                decodedFrame[1] = (short) (atlasWidth - ((framePart[1] + 128) + (framePart[3] + 128)));
                break;
            case 3:
                decodedFrame[1] = (short) (atlasWidth - ((framePart[1] + 128) + (framePart[3] + 128)));
                decodedFrame[2] = (short) (atlasHeight - ((framePart[2] + 128) + (framePart[4] + 128)));
                break;
            case 4:
                decodedFrame[1] = (short) ((framePart[2] + 128));
                decodedFrame[2] = (short) ((framePart[1] + 128));
                decodedFrame[3] = (short) ((framePart[4] + 128));
                decodedFrame[4] = (short) ((framePart[3] + 128));
                break;
            case 5:
                decodedFrame[1] = (short) (atlasHeight - ((framePart[2] + 128) + (framePart[4] + 128)));
                decodedFrame[2] = (short) ((framePart[1] + 128));
                decodedFrame[3] = (short) ((framePart[4] + 128));
                decodedFrame[4] = (short) ((framePart[3] + 128));
                break;
            case 6:
                decodedFrame[1] = (short) ((framePart[2] + 128));
                decodedFrame[2] = (short) (atlasWidth - ((framePart[1] + 128) + (framePart[3] + 128)));
                decodedFrame[3] = (short) ((framePart[4] + 128));
                decodedFrame[4] = (short) ((framePart[3] + 128));
                break;
            case 7:
                decodedFrame[1] = (short) (atlasHeight - ((framePart[2] + 128) + (framePart[4] + 128)));
                decodedFrame[2] = (short) (atlasWidth - ((framePart[1] + 128) + (framePart[3] + 128)));
                decodedFrame[3] = (short) ((framePart[4] + 128));
                decodedFrame[4] = (short) ((framePart[3] + 128));
                break;
        }

        return decodedFrame;
    }

    /**
     * Does nothing for an out-of-range image index; a negative mixIndex or any other exception is
     * caught and printed, so only that part is skipped.
     */
    public final void drawPart(Graphics graphics, int imageIndex, int mixIndex, int x, int y, int rotation) {
        try {
            if (imageIndex >= 0 && imageIndex < frames.length && mixIndex < frameData[imageIndex].length) {
                // Skips parts lying wholly left of or above the screen, or starting more than one
                // tile past its right or bottom edge.
                if (x + frameData[imageIndex][mixIndex][3] + 128 >= 0 && x <= Game.screenWidth + Tile.tileWidth) {
                    if (y + frameData[imageIndex][mixIndex][4] + 128 >= 0 && y <= Game.screenHeight + Tile.tileHeight) {
                        // The caller's clip is saved here and restored after drawing.
                        int clipX = graphics.getClipX();
                        int clipY = graphics.getClipY();
                        int clipWidth = graphics.getClipWidth();
                        int clipHeight = graphics.getClipHeight();
                        directGraphics = DirectUtils.getDirectGraphics(graphics);
                        if (rotation > 0) {
                            // Indexed by the rotation code. The entries are DirectGraphics flip
                            // flags (16384 vertical, 8192 horizontal), rotation degrees or a
                            // rotation then a flip (4 and 7, which swap width and height),
                            // matching the cases of decodeFrame.
                            int[] transforms = new int[]{0, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL, 180, DirectGraphics.FLIP_VERTICAL | 90, 270, 90, DirectGraphics.FLIP_HORIZONTAL | 90};
                            short[] decodedFrame = decodeFrame(frames[frameData[imageIndex][mixIndex][0]].getWidth(), frames[frameData[imageIndex][mixIndex][0]].getHeight(), frameData[imageIndex][mixIndex], rotation);
                            // The clip limits drawing to the part. The whole atlas image is drawn
                            // shifted so the part lands at x, y.
                            graphics.setClip(x, y, decodedFrame[3], decodedFrame[4]);
                            directGraphics.drawImage(frames[decodedFrame[0]], x - decodedFrame[1], y - decodedFrame[2], Graphics.TOP | Graphics.LEFT, transforms[rotation]);
                        } else {
                            // With no rotation, plain Graphics draws the stored rectangle without
                            // any transform.
                            graphics.setClip(x, y, frameData[imageIndex][mixIndex][3] + 128, frameData[imageIndex][mixIndex][4] + 128);
                            graphics.drawImage(frames[frameData[imageIndex][mixIndex][0]], x - (frameData[imageIndex][mixIndex][1] + 128), y - (frameData[imageIndex][mixIndex][2] + 128), Graphics.TOP | Graphics.LEFT);
                        }

                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        // The outline uses the size of the image at imageIndex, not the size of
                        // the part.
                        if (showBounds) {
                            graphics.setColor(0xFF00FF);
                            graphics.drawRect(x, y, frames[imageIndex].getWidth(), frames[imageIndex].getHeight());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
