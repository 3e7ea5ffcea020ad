package unnamed;

/**
 * One loaded sprite, filled by Motion.load: its frames (parts and boxes) and its sequences with
 * their action codes.
 */
public final class SpriteSlot {
    /**
     * Game.spriteSlots holds slotCount pooled slots and one more for a sprite loaded while all are
     * taken.
     */
    public static int slotCount = 8;

    /**
     * The id of the sprite loaded here; Game.spriteSlots[slot].typeId tells which sprite a
     * creature shows.
     */
    public int typeId;
    /** Per frame, 3 bytes a part: atlas slot, transform, mix index minus 128. */
    public byte[][] partData;
    /** Per frame, 2 shorts a part: x and y offset. */
    public short[][] partOffsets;
    /** Per frame, x, y, width and height relative to the creature's position. */
    public short[][] hitBoxes;
    public short[][] attackBoxes;
    public short[][] bodyBoxes;
    /** Per sequence, pairs of frame number (minus Motion.indexBase) and duration. */
    public byte[][] sequences;
    /** Per sequence, its action code: facing * 17 + action. */
    public byte[] sequenceTypes;

    public SpriteSlot(int id) {
        this.typeId = id;
    }

    /**
     * pooled tells a slot taken from the pool from the extra one; nothing reads it.
     */
    public SpriteSlot(int id, boolean pooled) {
        // Same as the one-argument constructor.
        this(id);
    }
}
