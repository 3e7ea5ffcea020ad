package unnamed;

/**
 * Level tables and formulas behind Creature.applyBaseStats and updateEquipment.
 */
public final class Stats {
    /** Defense by row, for creatures built from a monster base. */
    private static final int[] defenseTable = {0, 2, 4, 7, 10, 14, 19, 25};

    public static int baseHealth(int level) {
        // Level 5 gives 200.
        return 100 + level * 20;
    }

    public static int baseMana(int level) {
        return 20 + level * 5;
    }

    public static int baseDefense(int level) {
        return level * 2;
    }

    public static int baseSpeed(int level) {
        // Integer division: levels 0..9 give 3, 10..19 give 4.
        return 3 + level / 10;
    }

    /** The monster base is the health at level 0; each level adds a tenth of it. */
    public static int variantHealth(int level, int base) {
        // Base 50 at level 3 gives 50 * 13 / 10 = 65.
        return base * (10 + level) / 10;
    }

    public static int variantSpeed(int level, int base) {
        return 2 + (level + base / 10) / 10;
    }

    /** The defense row of a monster base: one row per 20, the last row for all above. */
    public static int variantBase(int base) {
        // Base 130 gives row 6; base 200 would give 10 and is held to row 7.
        return Math.min(base / 20, defenseTable.length - 1);
    }

    public static int defenseOf(int row) {
        return defenseTable[row];
    }

    /** A quarter of the value wears off. */
    public static int decayStat(int value) {
        // 10 gives 8, since 10 / 4 is 2; 3 stays 3.
        return value - value / 4;
    }
}
