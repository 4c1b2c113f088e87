package unnamed;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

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
            // The started MIDlet's own canvas, read from the MIDlet rather than from a Display, which
            // a poll here could create in a race with the MIDlet's own; shown means showNotify is over.
            GameCanvas started = null;
            for (int i = 0; i < 400 && (started == null || !started.isShown() || get(started, "gameContext") == null); i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) started = (GameCanvas) get(MIDletBridge.getCurrentMIDlet(), "canvas");
            }
            started.hideNotify();
            Thread loop = null;
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : entry.getValue()) if (frame.getClassName().equals("unnamed.GameCanvas") && frame.getMethodName().equals("run")) loop = entry.getKey();
            }
            // The loop has finished its frame once it spins in its paused branch.
            for (int i = 0; i < 2000 && !loop.getStackTrace()[0].getMethodName().equals("yield"); i++) Thread.sleep(10);
            screen = Image.createImage(128, 128);
            canvas = started;
        }
        return canvas;
    }

    /** The started MIDlet, for another GameCanvas; the device must be up before one is built. */
    static GameMIDlet midlet() throws Exception {
        canvas();
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** A new game as the canvas loop builds it: the intro is current. */
    static GameCore newGame() throws Exception {
        return fresh(canvas());
    }

    /** A new game past the intro, with the title menu taking keys. */
    static GameCore title() throws Exception {
        return title(canvas());
    }

    static GameCore title(GameCanvas canvas) throws Exception {
        GameCore core = fresh(canvas);
        core.runCommand(new String[] {"stage", "0", "1"}, false);
        frames(core, 60);
        return core;
    }

    /** A new story: the opening message read, the field current. */
    static GameCore field() throws Exception {
        GameCore core = title();
        press(core, CONFIRM);
        while (!core.dialog.isClosed()) press(core, CONFIRM);
        frames(core, 2);
        return core;
    }

    /** A core on no held key and a draw of 99: no flee, no monster escape, only sure drops. */
    static GameCore fresh(GameCanvas canvas) throws Exception {
        Input.clear();
        draw(99);
        return new GameCore(canvas);
    }

    /** Puts a Random in Painter's place whose every draw is value modulo the bound. */
    static void draw(int value) throws Exception {
        Field rand = Painter.class.getDeclaredField("rand");
        rand.setAccessible(true);
        rand.set(null, new Random() {
            public int nextInt(int bound) {
                return value % bound;
            }
        });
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
