/*
 * Publishes groups of attribute resource ids as int arrays, plus one index constant into one of
 * them, for reading styled attributes by position. The final array fields are filled once, in the
 * static initializer, when the class first loads. Callers then read entries by index, so the order
 * of elements in each array must stay in step with any index constant that points into it.
 */
package androidx.drawerlayout;

public final class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] DrawerLayout;
    /**
     * Position of the elevation entry inside DrawerLayout; the value 0 selects that array's only
     * element.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;





    static {
        // Each group is first built in a local array and then assigned to its final field, because
        // a static final field can be set only once and only in this initializer.
        int[] colorStateListItem = new int[]{
                16843173, 16843551, 16844359, 2130968620, 2130969219};

        ColorStateListItem = colorStateListItem;
        // This array has one element, so the only valid index is 0, which matches
        // DrawerLayout_elevation.
        int[] drawerLayout = new int[]{2130968987};

        DrawerLayout = drawerLayout;
        int[] fontFamily = new int[]{
                2130969097,
                2130969098,
                2130969099,
                2130969100,
                2130969101,
                2130969102,
                2130969103};

        FontFamily = fontFamily;
        int[] fontFamilyFont = new int[]{
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969094,
                2130969104,
                2130969105,
                2130969106,
                2130969808};

        FontFamilyFont = fontFamilyFont;
        int[] gradientColor = new int[]{
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051};

        GradientColor = gradientColor;
        // This array has two entries, so any index into GradientColorItem must be 0 or 1.
        int[] gradientColorItem = new int[]{16843173, 16844052};

        GradientColorItem = gradientColorItem;
    }
}
