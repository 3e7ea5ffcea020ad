/*
 * Holds one item's data as read from a binary stream and applies it to a Creature. load fills
 * every field in a fixed order, and copy and copyWithCount make deep copies whose condition tables
 * are separate arrays. tryUse and checkConditions test rows of three shorts against the owner
 * through applyCondition. tryUse also spends stock or respawns the owner, depending on effectType.
 * isInView tests an x position against a window centred on centerX.
 */
package unnamed;

import java.io.DataInputStream;

public final class Item {

    public short requirements[][];
    public short restrictions[][];
    public short value;
    public short count;
    public byte group;
    public byte effectType;
    public byte kind;
    public short price;
    public short duration;
    public short width;
    public short centerX;
    public short centerY;
    public byte level;
    public String name;
    public String description;
    /**
     * These empty defaults let checkConditions and copy work before load has run. requirements and
     * restrictions have no default, so copying an item that was never loaded throws
     * NullPointerException.
     */
    public short itemConditions[][] = new short[0][3];
    public short extras[][] = new short[0][2];

    /**
     * Narrows to short, so values outside the short range wrap.
     */
    public final void setCount(int n) {
        count = (short) n;
    }

    /**
     * Keeps only the low eight bits, so 300 is stored as 44.
     */
    public final void setLevel(short value) {
        level = (byte) value;
    }

    public final short getLevel() {
        return level;
    }

    /**
     * Returns -1 when no stock is left or when any restriction or requirement row fails;
     * restrictions are checked first. Otherwise it applies the effect and returns the count left,
     * which is unchanged for effect types other than 9, 10, 12 and 15. Each row goes to
     * applyCondition as (byte, byte, short), and applyCondition runs for every row up to the first
     * failure.
     */
    public final int tryUse(Creature owner) {
        if (count <= 0) {
            return -1;
        }
        for (int i = 0; i < restrictions.length; i++) {
            if (owner.applyCondition((byte) restrictions[i][0], (byte) restrictions[i][1], restrictions[i][2]) == false) {
                return -1;
            }
        }
        for (int i = 0; i < requirements.length; i++) {
            if (owner.applyCondition((byte) requirements[i][0], (byte) requirements[i][1], requirements[i][2]) == false) {
                return -1;
            }
        }
        switch (effectType) {
            case 9:
            case 10:
            case 12:
            case 15:
                // For these effect types one item is spent and taken off the owner's stack of the
                // item that value names.
                count--;
                if (count == 0) {
                    // Shown only when the last unit has just been spent; the message ends with
                    // Game.strings[124].
                    Game.showMessage("[^" + name.length() + "FF0000" + name + Game.strings[124]);
                }
                owner.removeItem(value, 1);
                break;
            case 14:
                Game.menu.close();
                // The owner's sprite slot is cleared only when the current game holds no unit in
                // that slot.
                if (!Game.current().hasUnit(owner.motion.slot)) {
                    Game.spriteSlots[owner.motion.slot] = null;
                }
                owner.respawn(true, true);
                break;
        }
        return count;
    }

    /**
     * Makes a deep copy first and then overrides count, so the source's stock is not touched.
     */
    public static Item copyWithCount(Item source, short count) {
        Item dest = copy(source);
        dest.count = count;
        return dest;
    }

    public static Item copy(Item source) {
        Item dest = new Item();
        // Each row gets a new array, so edits to the copy's tables never show in the source. The
        // name and description strings are shared, which is harmless because String is immutable.
        dest.requirements = new short[source.requirements.length][];
        for (int i = 0; i < source.requirements.length; i++) {
            dest.requirements[i] = new short[source.requirements[i].length];
            System.arraycopy(source.requirements[i], 0, dest.requirements[i], 0, source.requirements[i].length);
        }
        dest.itemConditions = new short[source.itemConditions.length][];
        for (int i = 0; i < source.itemConditions.length; i++) {
            dest.itemConditions[i] = new short[source.itemConditions[i].length];
            System.arraycopy(source.itemConditions[i], 0, dest.itemConditions[i], 0, source.itemConditions[i].length);
        }
        dest.extras = new short[source.extras.length][];
        for (int i = 0; i < source.extras.length; i++) {
            dest.extras[i] = new short[source.extras[i].length];
            System.arraycopy(source.extras[i], 0, dest.extras[i], 0, source.extras[i].length);
        }
        dest.restrictions = new short[source.restrictions.length][];
        for (int i = 0; i < source.restrictions.length; i++) {
            dest.restrictions[i] = new short[source.restrictions[i].length];
            System.arraycopy(source.restrictions[i], 0, dest.restrictions[i], 0, source.restrictions[i].length);
        }
        dest.value = source.value;
        dest.count = source.count;
        dest.group = source.group;
        dest.effectType = source.effectType;
        dest.price = source.price;
        dest.kind = source.kind;
        dest.name = source.name;
        dest.description = source.description;
        dest.duration = source.duration;
        dest.level = source.level;
        dest.centerY = source.centerY;
        dest.centerX = source.centerX;
        dest.width = source.width;
        return dest;
    }

    /**
     * The window reaches radii*50 on each side of centerX and is shifted, not cut, to stay within
     * 0..1000. Example: centerX 20 with radii 1 gives -30..70, which moves to 0..100, so begx 90
     * is in view. Both ends are inclusive.
     */
    public final boolean isInView(int begx, int radii) {
        int xbeg = centerX - radii * 50;
        int xend = centerX + radii * 50;
        if (xbeg < 0) {
            xend += 0 - xbeg;
            xbeg = 0;
        }
        if (xend > 1000) {
            xbeg -= xend - 1000;
            xend = 1000;
        }
        if (begx < xbeg || begx > xend) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean load(DataInputStream is) {
        try {
            // Counts are signed bytes. A negative count makes array creation throw; that is
            // caught, so load returns false with the fields filled up to that point.
            int len = is.readByte();
            requirements = new short[len][3];
            for (int i = 0; i < len; i++) {
                requirements[i][0] = is.readShort();
                requirements[i][1] = is.readShort();
                requirements[i][2] = is.readShort();
            }
            name = is.readUTF();
            description = is.readUTF();
            len = is.readByte();
            restrictions = new short[len][3];
            for (int i = 0; i < len; i++) {
                restrictions[i][0] = is.readShort();
                restrictions[i][1] = is.readShort();
                restrictions[i][2] = is.readShort();
            }
            value = is.readShort();
            count = is.readShort();
            duration = is.readShort();
            price = is.readShort();
            // These four values are stored as shorts in the stream but kept as bytes, so only
            // their low eight bits survive.
            group = (byte) is.readShort();
            effectType = (byte) is.readShort();
            kind = (byte) is.readShort();
            // One short in the record is read and dropped so the fields after it stay aligned.
            is.readShort();
            width = is.readShort();
            centerX = is.readShort();
            centerY = is.readShort();
            level = (byte) is.readShort();
            len = is.readByte();
            itemConditions = new short[len][3];
            for (int i = 0; i < itemConditions.length; i++) {
                for (int j = 0; j < itemConditions[i].length; j++) {
                    itemConditions[i][j] = is.readShort();
                }
            }
            len = is.readByte();
            extras = new short[len][2];
            for (int i = 0; i < extras.length; i++) {
                for (int j = 0; j < extras[i].length; j++) {
                    extras[i][j] = is.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True when every itemConditions row passes applyCondition, including when there are no rows;
     * it stops at the first failure.
     */
    public final boolean checkConditions(Creature owner) {
        for (int i = 0; i < itemConditions.length; i++) {
            if (owner.applyCondition((byte) itemConditions[i][0], (byte) itemConditions[i][1], itemConditions[i][2]) == false) {
                return false;
            }
        }
        return true;
    }
}
