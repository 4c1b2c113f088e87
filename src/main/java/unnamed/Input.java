package unnamed;

/**
 * Logical keys 0 up, 1 right, 2 down, 3 left, 4 confirm, 5 cancel. A key reads as pressed while it
 * is held, until clear.
 */
public final class Input {
    private static boolean[] keys = new boolean[6];

    /**
     * The code is a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6) or a raw key code: the number
     * keys 2, 6, 5, 4, 3 and 1 and the soft keys -7 (confirm) and -6 (cancel).
     */
    public static void setKey(boolean down, int code) {
        int key = -1;
        if (code == 1 || code == '2') key = 0;
        if (code == 5 || code == '6') key = 1;
        if (code == 6 || code == '5') key = 2;
        if (code == 2 || code == '4') key = 3;
        if (code == -7 || code == '3') key = 4;
        if (code == -6 || code == '1') key = 5;
        if (key >= 0) keys[key] = down;
    }

    public static boolean isPressed(int key) {
        return keys[key];
    }

    public static void clear() {
        for (int i = 0; i < keys.length; i++) keys[i] = false;
    }
}
