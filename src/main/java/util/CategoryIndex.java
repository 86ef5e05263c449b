package util;

/**
 * The app's enums are numbered from 1 and stored by their 0-based ordinal.
 */
public final class CategoryIndex {

    // The values of an enum of the given size: 1..size
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
