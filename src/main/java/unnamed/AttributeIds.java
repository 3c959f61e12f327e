/*
 * Holds fixed tables of integer attribute ids, one public static final array per group, with no
 * methods; each array lists its ids in ascending order, and several groups share ids with one
 * another.
 */
package unnamed;

/** Attribute id arrays used when reading styled attributes. */
public abstract class AttributeIds {
    /**
     * This is the widest group here, and its last ids include the pair that switchAttrs holds,
     * which also appear in textAppearanceAttrs and menuAttrs.
     */
    public static final int[] commonAttrs = {16843039, 16843040, 16843840, 2130968662, 2130968688, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968699, 2130968700, 2130968701, 2130968702,
            2130969182, 2130969423, 2130969424, 2130969425, 2130969597, 2130969599, 2130969600, 2130969604, 2130969701,
            2130969712, 2130969724};
    public static final int[] rangeAttrs = {2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758,
            2130968759, 2130968760, 2130968761, 2130968762};
    public static final int[] pairAttrs = {2130968689, 2130968690};
    /**
     * Holds only the first id of pairAttrs, so index 0 of this array and index 0 of pairAttrs name
     * the same id.
     */
    public static final int[] singleAttrs = {2130968689};
    public static final int[] tabAttrs = {2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161};
    public static final int[] inputAttrs = {16843296, 16843916, 2130969028, 2130969749, 2130969750, 2130969751, 2130969752};
    public static final int[] textAppearanceAttrs = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662,
            2130968663, 2130968956, 2130969036, 2130969225, 2130969227, 2130969229, 2130969230, 2130969232, 2130969233,
            2130969588, 2130969672, 2130969691, 2130969692, 2130969693, 2130969694, 2130969701, 2130969712, 2130969799,
            2130969800, 2130969988};
    public static final int[] sliderAttrs = {16843015, 2130968732, 2130968734, 2130968736, 2130968737, 2130968742, 2130968763,
            2130968779, 2130969055, 2130969062, 2130969672, 2130970042};
    /**
     * Every id here also appears in sliderAttrs in the same relative order, at slider positions 5,
     * 10 and 11.
     */
    public static final int[] progressAttrs = {2130968742, 2130969672, 2130970042};
    public static final int[] switchAttrs = {2130969701, 2130969712};
    public static final int[] buttonAttrs = {2130968983, 2130969798};
    public static final int[] cardAttrs = {16843958, 16844144, 16844159, 2130969173, 2130969386};
    /**
     * Shares its second and third ids with cardAttrs and its first id with textStyleAttrs.
     */
    public static final int[] dialogAttrs = {16842804, 16844159, 2130969386};
    public static final int[] fabAttrs = {2130968698};
    public static final int[] snackbarAttrs = {2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958,
            2130968959, 2130968960, 2130968961};
    public static final int[] menuAttrs = {16843039, 16843040, 16843840, 2130968662, 2130968691, 2130968950, 2130969701,
            2130969712};
    public static final int[] textStyleAttrs = {16842804, 2130969052, 2130969053};
}
