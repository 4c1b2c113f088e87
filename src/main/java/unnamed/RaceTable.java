package unnamed;

/**
 * Race names, indexed by Character.race, and what each race learns: (level, skill item id) pairs.
 */
public final class RaceTable {
    public static String[] names = {"", "剑士", "法师"};
    public static short[][] learnTable = {
        {},
        {3, 21},
        {2, 23, 3, 25}
    };
}
