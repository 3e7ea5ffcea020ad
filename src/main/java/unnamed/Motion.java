/*
 * Plays the animation of a sprite whose frames, collision boxes and sequences are kept in the
 * shared SpriteSlot at Game.spriteSlots[slot], so Motions loaded with the same id share one slot.
 * load reads a sprite resource once per id, registers any image files it needs in Game.atlas and
 * fills the slot's tables. setSequence, pushSequence and advanceFrame choose and step through a
 * sequence, and draw and the box getters read its current frame. Each sequence is a byte array of
 * pairs: a frame number minus indexBase, then a duration in updates. Sequences queued with
 * pushSequence play in turn each time a non-looping sequence ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite state referring to a loaded sprite slot.
 */
public final class Motion {
    public int slot;
    public int resourceId;
    /**
     * Queue of waiting sequences, two ints per entry with the sequence number in the even slot;
     * new entries go at the end and advanceFrame takes them from the front.
     */
    public int[] stack = new int[0];
    public int sequence;
    /**
     * Index of a pair in the current sequence, not a frame number.
     */
    public int frameIndex = 0;
    /**
     * Updates spent on the current frame so far.
     */
    public int frameTime = 0;
    public boolean looping = false;
    public boolean playing = false;
    public int offsetX;
    public int offsetY;
    /**
     * Frame numbers are stored as a byte minus this value, so frames 0 to 254 fit the signed byte
     * range; for example, frame 200 is stored as 73 and frame 0 as -127.
     */
    public static byte indexBase = 127;

    /**
     * The queue is not copied, so the copy starts with an empty stack but uses the same shared
     * slot.
     */
    public final Motion copy() {
        Motion copy = new Motion();
        copy.resourceId = this.resourceId;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.slot = this.slot;
        copy.sequence = this.sequence;
        copy.frameIndex = this.frameIndex;
        copy.frameTime = this.frameTime;
        copy.looping = this.looping;
        copy.playing = this.playing;
        return copy;
    }

    public final byte getTypeId() {
        return Game.spriteSlots[this.slot].sequenceTypes[this.sequence];
    }

    /**
     * Appends to the end of the queue; a sequence equal to the last queued one is not added again.
     */
    public final void pushSequence(int sequence) {
        int[] stack;
        if (this.stack.length == 0) {
            stack = new int[2];
            this.stack = stack;
            this.stack[0] = sequence;
        } else {
            if (this.stack[this.stack.length - 2] != sequence) {
                stack = new int[this.stack.length];
                System.arraycopy(this.stack, 0, stack, 0, this.stack.length);
                this.stack = new int[stack.length + 2];
                System.arraycopy(stack, 0, this.stack, 0, stack.length);
                this.stack[stack.length + 0] = sequence;
            }
        }
    }

    /**
     * Clears the queue and rewinds to the first frame but keeps the current sequence.
     */
    public final void reset() {
        this.stack = new int[0];
        this.playing = false;
        this.frameIndex = 0;
        this.frameTime = 0;
    }

    /**
     * Removes the front entry; the queue must not be empty, since a length of -2 would throw.
     */
    private void popSequence() {
        int[] rest = new int[this.stack.length - 2];
        System.arraycopy(this.stack, 2, rest, 0, rest.length);
        this.stack = new int[rest.length];
        System.arraycopy(rest, 0, this.stack, 0, rest.length);
    }

    /**
     * index is a frame number, and the four values are x, y, width and height.
     */
    private void setHitBox(int index, short hx, short hy, short hw, short hh) {
        // boxes of at most 1x1 become empty boxes placed far away
        if (hw <= 1 && hh <= 1) {
            hx = (short) Geometry.randomRange(1000, 32767);
            hy = (short) Geometry.randomRange(1000, 32767);
            hw = hh = 0;
        }

        Game.spriteSlots[this.slot].hitBoxes[index][0] = hx;
        Game.spriteSlots[this.slot].hitBoxes[index][1] = hy;
        Game.spriteSlots[this.slot].hitBoxes[index][2] = hw;
        Game.spriteSlots[this.slot].hitBoxes[index][3] = hh;
    }

    public final short[] getHitBox() {
        // The stored byte plus indexBase gives the frame number. The returned array belongs to the
        // slot, so writing to it changes the box for every Motion that shares the slot.
        return this.getHitBoxAt(Game.spriteSlots[this.slot].sequences[this.sequence][this.frameIndex * 2] + indexBase);
    }

    private short[] getHitBoxAt(int frame) {
        return Game.spriteSlots[this.slot].hitBoxes[frame];
    }

    /**
     * Uses the same empty-box rule as setHitBox.
     */
    private void setAttackBox(int index, short bx, short by, short bw, short bh) {
        if (bw <= 1 && bh <= 1) {
            bx = (short) Geometry.randomRange(1000, 32767);
            by = (short) Geometry.randomRange(1000, 32767);
            bw = bh = 0;
        }

        Game.spriteSlots[this.slot].attackBoxes[index][0] = bx;
        Game.spriteSlots[this.slot].attackBoxes[index][1] = by;
        Game.spriteSlots[this.slot].attackBoxes[index][2] = bw;
        Game.spriteSlots[this.slot].attackBoxes[index][3] = bh;
    }

    public final short[] getAttackBox() {
        return this.getAttackBoxAt(Game.spriteSlots[this.slot].sequences[this.sequence][this.frameIndex * 2] + indexBase);
    }

    private short[] getAttackBoxAt(int frame) {
        return Game.spriteSlots[this.slot].attackBoxes[frame];
    }

    private void setBodyBox(int index, short bx, short by, short bw, short bh) {
        if (bw <= 1 && bh <= 1) {
            bx = (short) Geometry.randomRange(1000, 32767);
            by = (short) Geometry.randomRange(1000, 32767);
            bw = bh = 0;
        }

        Game.spriteSlots[this.slot].bodyBoxes[index][0] = bx;
        Game.spriteSlots[this.slot].bodyBoxes[index][1] = by;
        Game.spriteSlots[this.slot].bodyBoxes[index][2] = bw;
        Game.spriteSlots[this.slot].bodyBoxes[index][3] = bh;
    }

    public final short[] getBodyBox() {
        return this.getBodyBoxAt(Game.spriteSlots[this.slot].sequences[this.sequence][this.frameIndex * 2] + indexBase);
    }

    private short[] getBodyBoxAt(int frame) {
        return Game.spriteSlots[this.slot].bodyBoxes[frame];
    }

    /**
     * An index at or past the slot's sequence count is ignored; a valid one restarts from the
     * first frame even when it equals the current sequence.
     */
    public final void setSequence(int sequence) {
        if (sequence < Game.spriteSlots[this.slot].sequences.length) {
            this.sequence = sequence;
            this.frameIndex = 0;
            this.frameTime = 0;
        }
    }

    public final boolean advance() {
        return this.advanceFrame(true);
    }

    /**
     * atStart chooses where a finished sequence with an empty queue rests: its first frame when
     * true, its last when false.
     */
    public final boolean advanceFrame(boolean atStart) {
        this.playing = true;
        int frameCount = Game.spriteSlots[this.slot].sequences[this.sequence].length / 2;
        // The modulo keeps frameIndex inside the current sequence; a sequence with no steps would
        // divide by zero.
        this.frameIndex = this.frameIndex % frameCount;
        // A frame stays current for its duration in calls. With duration 3 and frameTime 0, three
        // calls raise frameTime to 3, and the fourth call moves to the next frame and counts 1
        // again.
        if (this.frameTime >= Game.spriteSlots[this.slot].sequences[this.sequence][this.frameIndex * 2 + 1]) {
            ++this.frameIndex;
            this.frameTime = 0;
            if (this.looping) {
                this.frameIndex = this.frameIndex % frameCount;
            } else if (this.frameIndex >= frameCount) {
                // At the end of a non-looping sequence, the oldest queued sequence starts; with
                // none queued, playback stops.
                if (this.stack.length > 0) {
                    this.sequence = this.stack[0];
                    this.frameIndex = 0;
                    this.popSequence();
                } else {
                    this.playing = false;
                    if (atStart) {
                        this.frameIndex = 0;
                    } else {
                        this.frameIndex = frameCount - 1;
                    }
                }
            }
        }

        ++this.frameTime;
        return this.playing;
    }

    public final void draw(Graphics graphics, int x, int y, int anchor, boolean drawShadow) {
        // The shadow is a 28 by 10 ellipse spanning x - 14 to x + 14 and y - 7 to y + 3.
        if (drawShadow) {
            graphics.setColor(0x555555);
            graphics.fillArc(-14 + x, -7 + y, 28, 10, 0, 360);
        }

        int frame = Game.spriteSlots[this.slot].sequences[this.sequence][this.frameIndex * 2] + indexBase;

        // parts are drawn from last to first
        for (int part = (Game.spriteSlots[this.slot].partData[frame].length - 1) / 3; part >= 0 && Game.spriteSlots[this.slot].partData[frame].length > 0; part--) {
            Game.atlas.drawPart(graphics, Game.spriteSlots[this.slot].partData[frame][part * 3], Game.spriteSlots[this.slot].partData[frame][part * 3 + 2] + 128,
                    x + Game.spriteSlots[this.slot].partOffsets[frame][part * 2 + 0] + this.offsetX, y + Game.spriteSlots[this.slot].partOffsets[frame][part * 2 + 1] + this.offsetY + anchor,
                    Game.spriteSlots[this.slot].partData[frame][part * 3 + 1]);
        }
    }

    /**
     * Returns true when a slot already holds this id or the whole resource is read, and false for
     * id -1 or on any exception.
     */
    public final boolean load(int id, boolean unloadOtherPending, boolean loadImages) {
        try {
            int freeSlot = -1;
            for (int slotIndex = 0; slotIndex < SpriteSlot.slotCount; slotIndex++) {
                // A slot already loaded with this id is shared and nothing is read again.
                if (null != Game.spriteSlots[slotIndex] && Game.spriteSlots[slotIndex].typeId == id) {
                    this.slot = slotIndex;
                    // When the shared slot is the hero's, pendingRemoval is cleared, so
                    // unloadPending keeps the hero's atlas images.
                    if (null != Game.hero.motion && this.slot == Game.hero.motion.slot) {
                        Game.atlas.pendingRemoval = null;
                    }

                    return true;
                }

                // Remembers the first empty slot in case no slot holds the id.
                if (freeSlot == -1 && null == Game.spriteSlots[slotIndex]) {
                    freeSlot = slotIndex;
                }
            }

            if (freeSlot != -1) {
                this.slot = freeSlot;
                Game.spriteSlots[this.slot] = new SpriteSlot(id, true);
            } else {
                Game.spriteSlots[SpriteSlot.slotCount] = new SpriteSlot(id);
                this.slot = SpriteSlot.slotCount - 1;
            }

            // The slot stays claimed even though nothing is read.
            if (id == -1) {
                return false;
            }

            DataInputStream dataIn = new DataInputStream(this.getClass().getResourceAsStream(Game.strings[145] + Geometry.fileNameFor(id) + Game.strings[150]));
            // The resource begins with a byte count of image files, then one UTF name for each.
            byte fileCount = dataIn.readByte();
            Vector missing = new Vector();
            int[] isMissing = new int[fileCount];
            String[] names = new String[fileCount];

            for (int index = 0; index < fileCount; index++) {
                String name = dataIn.readUTF();
                names[index] = name;

                int found;
                // When other pending images are kept, names that this sprite needs are taken out
                // of pendingRemoval so unloadPending does not free them.
                if (!unloadOtherPending && (found = Geometry.indexOf(Game.atlas.pendingRemoval, name)) > -1) {
                    Game.atlas.pendingRemoval[found] = null;
                }

                // Files not yet in the atlas are marked and later get new atlas entries.
                if ((found = Game.atlas.indexOf(name)) < 0) {
                    missing.addElement(name);
                    isMissing[index] = 1;
                }
            }

            String[] missingNames = new String[missing.size()];
            for (int index = 0; index < missing.size(); index++) {
                missingNames[index] = (String) missing.elementAt(index);
            }

            // Otherwise the newly added names become the pending list that a later unloadPending
            // frees.
            if (unloadOtherPending) {
                Game.atlas.pendingRemoval = missingNames;
            }

            Image[] images = new Image[missingNames.length];
            if (loadImages) {
                // Image bytes are read from the pack in the order of missingNames, the order
                // missingIndex follows below.
                byte[][] imageData = Geometry.loadPack("/Bin/sprimage.pak", missingNames);

                for (int index = 0; index < missingNames.length; index++) {
                    images[index] = Image.createImage(imageData[index], 0, imageData[index].length);
                    // Each byte array is released once its image has been built.
                    imageData[index] = null;
                }
            }

            short[][][] parts = new short[fileCount][][];
            int missingIndex = 0;

            // For each file the stream holds a short part count, then five shorts per part.
            for (int file = 0; file < fileCount; file++) {
                short partTotal = dataIn.readShort();
                if (isMissing[file] == 1) {
                    // addName must come before setImage and addPart, because both write into the
                    // entry that addName has just made current.
                    Game.atlas.addName(missingNames[missingIndex], partTotal);
                    Game.atlas.setImage(loadImages ? images[missingIndex] : null);
                    parts[file] = new short[partTotal][5];

                    for (int part = 0; part < partTotal; part++) {
                        parts[file][part][0] = dataIn.readShort();
                        parts[file][part][1] = dataIn.readShort();
                        parts[file][part][2] = dataIn.readShort();
                        parts[file][part][3] = dataIn.readShort();
                        parts[file][part][4] = dataIn.readShort();
                        // The first short of each part is read to stay aligned in the stream but
                        // is not passed to the atlas.
                        Game.atlas.addPart(parts[file][part][1], parts[file][part][2], parts[file][part][3], parts[file][part][4]);
                    }

                    missingIndex++;
                } else {
                    // Files already in the atlas skip their part records: 5 shorts of 2 bytes each
                    // per part.
                    dataIn.skipBytes(partTotal * 2 * 5);
                }
            }

            System.gc();
            // Next come the frames: a byte part count, then attack, body and hit boxes of four
            // shorts each, then the parts.
            short frameTotal = dataIn.readShort();
            Game.spriteSlots[this.slot].partData = new byte[frameTotal][];
            Game.spriteSlots[this.slot].partOffsets = new short[frameTotal][];
            Game.spriteSlots[this.slot].hitBoxes = new short[frameTotal][4];
            Game.spriteSlots[this.slot].attackBoxes = new short[frameTotal][4];
            Game.spriteSlots[this.slot].bodyBoxes = new short[frameTotal][4];

            for (int frame = 0; frame < frameTotal; frame++) {
                byte framePartCount = dataIn.readByte();
                Game.spriteSlots[this.slot].partData[frame] = new byte[framePartCount * 3];
                Game.spriteSlots[this.slot].partOffsets[frame] = new short[framePartCount * 2];
                this.setAttackBox(frame, dataIn.readShort(), dataIn.readShort(), dataIn.readShort(), dataIn.readShort());
                this.setBodyBox(frame, dataIn.readShort(), dataIn.readShort(), dataIn.readShort(), dataIn.readShort());
                this.setHitBox(frame, dataIn.readShort(), dataIn.readShort(), dataIn.readShort(), dataIn.readShort());

                for (int part = 0; part < framePartCount; part++) {
                    // Each part begins with a byte index into this resource's file names, which
                    // becomes that file's atlas index.
                    int atlasIndex = Game.atlas.indexOf(names[dataIn.readByte()]);
                    short mixIndex = dataIn.readShort();
                    Game.spriteSlots[this.slot].partData[frame][part * 3 + 0] = (byte) atlasIndex;
                    Game.spriteSlots[this.slot].partOffsets[frame][part * 2 + 0] = dataIn.readShort();
                    Game.spriteSlots[this.slot].partOffsets[frame][part * 2 + 1] = dataIn.readShort();
                    Game.spriteSlots[this.slot].partData[frame][part * 3 + 1] = dataIn.readByte();
                    // The mix index is stored minus 128 so values from 0 to 255 fit a byte; draw
                    // adds 128 back.
                    Game.spriteSlots[this.slot].partData[frame][part * 3 + 2] = (byte) (mixIndex - 128);
                }
            }

            // Last come the sequences: a byte step count and a type byte, then for each step a
            // short frame number and a byte duration.
            byte sequenceTotal = dataIn.readByte();
            Game.spriteSlots[this.slot].sequences = new byte[sequenceTotal][];
            Game.spriteSlots[this.slot].sequenceTypes = new byte[sequenceTotal];

            for (int seq = 0; seq < sequenceTotal; seq++) {
                byte stepCount = dataIn.readByte();
                Game.spriteSlots[this.slot].sequenceTypes[seq] = dataIn.readByte();
                Game.spriteSlots[this.slot].sequences[seq] = new byte[stepCount * 2];

                for (int step = 0; step < stepCount; step++) {
                    Game.spriteSlots[this.slot].sequences[seq][step * 2 + 0] = (byte) (dataIn.readShort() - indexBase);
                    Game.spriteSlots[this.slot].sequences[seq][step * 2 + 1] = dataIn.readByte();
                }
            }

            dataIn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The slot claimed for this id is freed, so a later load of the id reads it again.
            if (null != Game.spriteSlots[this.slot] && Game.spriteSlots[this.slot].typeId == id) {
                Game.spriteSlots[this.slot] = null;
            }
            return false;
        }
    }
}
