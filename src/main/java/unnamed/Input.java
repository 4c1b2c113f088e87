package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Logical keys 0 up, 1 right, 2 down, 3 left, 4 confirm, 5 cancel. A key reads as pressed while it
 * is held, until clear.
 */
public final class Input {
    private static boolean[] keys = new boolean[6];

    /**
     * The code is a MIDP game action or a raw key code: the number keys and the soft keys -7
     * (confirm) and -6 (cancel).
     */
    public static void setKey(boolean down, int code) {
        int key = -1;
        if (code == Canvas.UP || code == Canvas.KEY_NUM2) key = 0;
        if (code == Canvas.RIGHT || code == Canvas.KEY_NUM6) key = 1;
        if (code == Canvas.DOWN || code == Canvas.KEY_NUM5) key = 2;
        if (code == Canvas.LEFT || code == Canvas.KEY_NUM4) key = 3;
        if (code == -7 || code == Canvas.KEY_NUM3) key = 4;
        if (code == -6 || code == Canvas.KEY_NUM1) key = 5;
        if (key >= 0) keys[key] = down;
    }

    public static boolean isPressed(int key) {
        return keys[key];
    }

    public static void clear() {
        for (int i = 0; i < keys.length; i++) keys[i] = false;
    }
}
