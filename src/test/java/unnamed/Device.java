package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import engine.GameMIDlet;

/**
 * Starts the game once on MicroEmulator's headless device, as its start command does, then pauses
 * the canvas loop so that each test drives a GameCore of its own frame by frame.
 */
final class Device {
    static final int UP = 50, DOWN = 53, LEFT = 52, RIGHT = 54, CONFIRM = -7, CANCEL = -6;
    static GameCanvas canvas;
    static Image screen;

    static synchronized GameCanvas canvas() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "engine.GameMIDlet"})).start();
            for (int i = 0; i < 400 && (canvas == null || get(canvas, "gameContext") == null); i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() != null) canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            canvas.hideNotify();
            Thread.sleep(300);
            screen = Image.createImage(128, 128);
        }
        return canvas;
    }

    static GameMIDlet midlet() {
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** A new game as the canvas loop builds it: the intro is current. */
    static GameCore newGame() throws Exception {
        return new GameCore(canvas());
    }

    /** A new game past the intro, with the title menu taking keys. */
    static GameCore title() throws Exception {
        return title(canvas());
    }

    static GameCore title(GameCanvas canvas) throws Exception {
        GameCore core = new GameCore(canvas);
        core.changeScene(new String[] {"stage", "0", "1"}, false);
        frames(core, 60);
        return core;
    }

    /** A new story: the opening message read, the field current. */
    static GameCore field() throws Exception {
        GameCore core = title();
        press(core, CONFIRM);
        while (!core.dialog.isActive()) press(core, CONFIRM);
        frames(core, 2);
        return core;
    }

    static void frames(GameCore core, int count) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < count; i++) {
            core.update();
            core.render(g);
        }
    }

    /** Holds the key for one frame, releases it and runs one more. */
    static void press(GameCore core, int keyCode) {
        canvas.keyPressed(keyCode);
        frames(core, 1);
        canvas.keyReleased(keyCode);
        frames(core, 1);
    }

    static void keys(GameCore core, int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            press(core, keyCodes[i]);
            frames(core, 2);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
