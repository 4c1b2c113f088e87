package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing helpers: text widths from GameCanvas.font, panels, wrapped text, numbers, menu
 * entries and random numbers. buffer holds the bytes of an image being decoded; images[0] is the
 * battle background that buffers[0] draws into.
 */
public final class Painter {
    public static byte[] buffer = new byte[32768];
    public static Image[] images = {Image.createImage(128, 160)};
    public static Graphics[] buffers = {images[0].getGraphics()};
    private static Random rand = new Random();

    public static int stringWidth(String text) {
        return GameCanvas.font.stringWidth(text);
    }

    public static int charWidth(char c) {
        return GameCanvas.font.charWidth(c);
    }

    /**
     * A dark box with a light edge, reaching border pixels beyond x, y, width and height.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, int border) {
        g.setColor(0x102a6e);
        g.fillRect(x - border, y - border, width + border * 2, height + border * 2);
        g.setColor(0xd8d8d8);
        g.drawRect(x - border, y - border, width + border * 2 - 1, height + border * 2 - 1);
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xffffff);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Draws text in 18-pixel lines that wrap at width and at '|'; \b turns yellow and \c white.
     * Returns the number of lines.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int width) {
        int lines = 1;
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char cmd = text.charAt(++i);
                if (cmd == 'b') g.setColor(0xffff00);
                if (cmd == 'c') g.setColor(0xffffff);
                continue;
            }
            if (c == '|' || drawX + charWidth(c) > x + width) {
                lines++;
                drawX = x;
                y += 18;
                if (c == '|') continue;
            }
            g.drawChar(c, drawX, y, 0);
            drawX += charWidth(c);
        }
        return lines;
    }

    /**
     * Align 0 puts the number's left edge at x, 2 its right edge.
     */
    public static void drawNumber(Graphics g, int x, int y, int value, int align, boolean flag) {
        String text = String.valueOf(value);
        g.drawString(text, align == 2 ? x - stringWidth(text) : x, y, 0);
    }

    /**
     * Draws the number with the digit frames of the named sprite.
     */
    public static void drawNumber(Graphics g, String font, int x, int y, int value, boolean flag, int align) {
        Sprite digits = AssetLoader.getSprite(font);
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            digits.drawFrame(g, text.charAt(i) - '0', x + i * digits.getFrameWidth(), y);
        }
    }

    /**
     * Adds one entry per name; submenus gives the list each opens, -1 for all where it is null.
     */
    public static void addEntries(Vector into, String[] names, String[] descriptions, int[] submenus) {
        for (int i = 0; i < names.length; i++) {
            Item entry = new Item(0, (byte) 0, names[i], descriptions == null ? null : descriptions[i], (short) 0, null, null);
            entry.submenu = submenus == null ? -1 : submenus[i];
            into.addElement(entry);
        }
    }

    public static int random(int bound) {
        return rand.nextInt(bound);
    }

    /**
     * The experience a character at this level needs for the next one.
     */
    public static int nextExp(int level) {
        return level * level * 10 + 20;
    }
}
