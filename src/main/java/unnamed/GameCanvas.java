/*
 * Hosts the game on a full-screen canvas. A separate thread runs a loop that updates the GameCore
 * and repaints about every 71 ms, creates the core on first use and again after releaseResources
 * drops it, and stops only after stop clears running. Key events become game actions for Input,
 * and hiding the canvas pauses the loop and stops sound. The volume level is the only persisted
 * setting: it is read from a one-byte record when the canvas is built and written back by stop.
 */
package unnamed;

import engine.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private GameMIDlet midlet;
    private GameCore gameContext;
    
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean soundOn = false;
    /**
     * Volume level 0 to 3; stays 3 when no config record exists.
     */
    public static int savedLevel = 3;

    private volatile boolean running;
    private volatile boolean paused;
    private boolean busy;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        this.running = true;
        loadConfig();
        SoundPlayer.getInstance().setVolume(savedLevel * 33);
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // MIDP game actions UP, LEFT, RIGHT and DOWN are the directions; 0 means no action and
        // FIRE and the game keys are passed on as the raw key code instead.
        if (action == 0 || action >= FIRE) {
            action = keyCode;
        }
        Input.setKey(true, action);
    }

    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == 0 || action >= FIRE) {
            action = keyCode;
        }
        Input.setKey(false, action);
    }

    public final void hideNotify() {
        this.paused = true;
        // Input is cleared so a key held while the canvas was hidden does not stay pressed.
        Input.clear();
        SoundPlayer.getInstance().stop();
    }

    public final void showNotify() {
        this.paused = false;
        Input.clear();
    }

    public final void run() {
        long startTime;
        long sleepTime;

        while (this.running) {
            if (!this.paused) {
                startTime = System.currentTimeMillis();
                
                if (this.gameContext == null) {
                    // Built on the loop thread, so the core is rebuilt on the next frame after
                    // releaseResources sets it to null.
                    this.gameContext = new GameCore(this);
                }
                
                try {
                    this.gameContext.update();
                    repaint();
                } catch (Exception e) {
                    // An exception from one frame is printed and the loop continues with the next
                    // frame.
                    e.printStackTrace();
                }
                
                serviceRepaints();
                // If a frame took 20 ms, sleepTime is 51 and the thread sleeps 44 ms; frames of 64
                // ms or longer do not sleep at all.
                sleepTime = 71L - System.currentTimeMillis() + startTime;
                
                if (sleepTime - 7L > 0L) {
                    try {
                        Thread.sleep(sleepTime - 7L);
                    } catch (Exception ignored) {}
                }
            } else {
                // While paused the loop spins on yield rather than sleeping.
                Thread.yield();
            }
        }
        
        midlet.notifyDestroyed();
        midlet.destroyApp(true);
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        // While busy or before the core exists, a black screen with a loading label is shown
        // instead of the game.
        if (this.busy || this.gameContext == null) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0xffffff);
            g.drawString("读取中...", 64, 128 - 14 - 8, 0);
        } else {
            this.gameContext.render(g);
        }
    }

    public final void setBusy(boolean busy, int unused) {
        this.busy = busy;
        // Repaints at once so the loading screen appears before the caller's long work blocks the
        // loop thread.
        if (this.busy) {
            repaint();
            serviceRepaints();
        }
    }

    public final void releaseResources() {
        AssetLoader.clearAll();
        this.gameContext = null;
        System.gc();
    }

    public final void stop() {
        this.running = false;
        saveConfig();
    }

    /**
     * Record id 1 holds one byte with savedLevel; it is created on the first save and overwritten
     * afterwards.
     */
    private static void saveConfig() {
        try {
            RecordStore rs = RecordStore.openRecordStore("config", true);
            byte[] data = {(byte) savedLevel};
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ignored) {}
    }

    private static void loadConfig() {
        try {
            // Opening with false fails when no store exists yet; the exception is ignored and
            // savedLevel keeps its default.
            RecordStore rs = RecordStore.openRecordStore("config", false);
            byte[] data = rs.getRecord(1);
            savedLevel = data[0];
            rs.closeRecordStore();
        } catch (Exception ignored) {}
    }
}
