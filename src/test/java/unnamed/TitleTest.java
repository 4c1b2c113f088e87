/*
 * Covers startup and the title screen: the busy screen, intro paging, title music and painting,
 * the help, volume and continue choices, exit, key mapping, message paging, text wrapping,
 * NestedMenu's return codes, and queued script commands. Tests that end the game build their own
 * GameCanvas so the shared one keeps running. Pixel checks read the 128 by 128 image that frames
 * paints.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Device.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class TitleTest {
    @Test
    void startShowsLoadingThenIntroPagesThenTitle() throws Exception {
        GameCanvas canvas = canvas();
        canvas.setBusy(true, 0);
        canvas.paint(screen.getGraphics());
        canvas.setBusy(false, 0);
        // The busy screen paints black at the corner.
        assertEquals(0, pixel(2, 2));

        GameCore core = newGame();
        assertEquals(1, core.stage);
        Object intro = core.scenes[1];
        frames(core, 30);
        // Pages advance every 29 or 30 frames. After 117 frames in all the intro gives way to
        // stage 0, the title, and its music.
        assertEquals(1, get(intro, "pageIndex"));
        frames(core, 29);
        assertEquals(2, get(intro, "pageIndex"));
        frames(core, 58);
        assertEquals(0, core.stage);
        assertEquals("0.mid", SoundPlayer.getInstance().current);
        assertEquals(0xc83c28, pixel(64, 64));
        frames(core, 56);
        // The title keeps animating, so a later frame shows a different colour.
        assertEquals(0xbdb300, pixel(30, 30));
    }

    @Test
    void helpPageScrollsAndCancelCloses() throws Exception {
        GameCore core = title();
        Object menuScreen = core.scenes[0];
        NestedMenu menu = (NestedMenu) get(menuScreen, "menu");
        // Row 2 of the title list opens the help page.
        keys(core, DOWN, DOWN, CONFIRM);
        assertEquals(2, menu.getLevelColumn(menu.depth));
        keys(core, DOWN, DOWN);
        // Each DOWN scrolls one step more negative and UP takes one back.
        assertEquals(-2, get(menuScreen, "helpScroll"));
        keys(core, UP);
        assertEquals(-1, get(menuScreen, "helpScroll"));
        keys(core, CANCEL);
        assertEquals(0, menu.depth);
    }

    @Test
    void volumeChoiceIsKeptAcrossRestarts() throws Exception {
        // A canvas of its own, because quit ends it.
        GameCore core = title(new GameCanvas(midlet()));
        NestedMenu menu = (NestedMenu) get(core.scenes[0], "menu");
        int before = GameCanvas.savedLevel;
        keys(core, DOWN, DOWN, DOWN, CONFIRM);
        // The volume list opens with its cursor on the saved level.
        assertEquals(before, menu.getLevelRow(menu.depth));
        keys(core, UP, CONFIRM);
        frames(core, 1);
        assertEquals(0, menu.depth);
        // UP wraps upward through four levels, so from 0 it lands on 3.
        int chosen = (before + 3) % 4;
        assertEquals(chosen, GameCanvas.savedLevel);
        core.quit();

        // The static is overwritten, yet the new canvas still opens on chosen, so the level comes
        // from what quit kept rather than from the field.
        GameCanvas.savedLevel = 3;
        core = title(new GameCanvas(midlet()));
        menu = (NestedMenu) get(core.scenes[0], "menu");
        keys(core, DOWN, DOWN, DOWN, CONFIRM);
        assertEquals(chosen, menu.getLevelRow(menu.depth));
    }

    @Test
    void continueWithoutSaveShowsInvalidThenTakesKeys() throws Exception {
        GameCore core = title();
        NestedMenu menu = (NestedMenu) get(core.scenes[0], "menu");
        // Continue, then the third slot, which holds no save.
        keys(core, DOWN, CONFIRM, DOWN, DOWN, CONFIRM);
        assertFalse(core.dialog.isClosed());
        assertEquals("无效存档", get(core.dialog, "text"));
        // The message closes on its own within 20 frames and keys reach the menu again.
        frames(core, 20);
        assertTrue(core.dialog.isClosed());
        keys(core, CANCEL);
        assertEquals(0, menu.depth);
    }

    @Test
    void titleCardKeepsItsTextInsideItsBox() throws Exception {
        GameCore core = newGame();
        // -1 with true shows the message as a title card.
        core.showMessage(-1, "SAVED OK", null, true);
        frames(core, 2);
        for (int y = 76; y < 92; y++) {
            // No pixel in the band x 30 to 97, y 76 to 91 is white.
            for (int x = 30; x < 98; x++) assertNotEquals(0xffffff, pixel(x, y));
        }
    }

    @Test
    void aLastCharacterThatDoesNotFitGetsAPageOfItsOwn() throws Exception {
        GameCore core = newGame();
        String line = "";
        while (Painter.stringWidth(line) <= 96) line += "一";
        core.showMessage(-1, line + line + "二", null, false);
        frames(core, 40);
        press(core, CONFIRM);
        assertFalse(core.dialog.isClosed());
        // After the first page the index stands past both copies of line, leaving only the last
        // character for a second page.
        assertEquals(line.length() * 2, get(core.dialog, "charIndex"));
        frames(core, 5);
        press(core, CONFIRM);
        assertTrue(core.dialog.isClosed());
    }

    @Test
    void imagesAreReadWholeFromStreamsThatGiveFewBytesAtATime() throws Exception {
        canvas();
        DataInputStream in = trickle("/other.bin");
        in.readUTF();
        in.readByte();
        // The int read before the image gives its byte length for Sprite; the test then checks
        // that the stream is positioned at the next string.
        Sprite page = new Sprite(in, in.readInt());
        assertEquals(96, page.getFrameWidth());
        assertEquals("other_1", in.readUTF());
        // A length of 0 reads a standalone image file.
        assertEquals(96, new Sprite(trickle("/other/3.png"), 0).getFrameWidth());
    }

    /** A resource stream whose every read gives at most 7 bytes, as a jar's stream may. */
    static DataInputStream trickle(String path) {
        return new DataInputStream(new FilterInputStream(TitleTest.class.getResourceAsStream(path)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping each read at 7 bytes makes a reader that takes one short read as the
                // whole image come up short.
                return super.read(b, off, Math.min(len, 7));
            }
        });
    }

    @Test
    void exitEndsTheGame() throws Exception {
        GameCanvas canvas = new GameCanvas(midlet());
        GameCore core = title(canvas);
        // UP from the first row wraps to exit, which stops the canvas loop.
        keys(core, UP, CONFIRM);
        assertEquals(false, get(canvas, "running"));
    }

    @Test
    void keysMapArrowsNumbersAndSoftKeys() throws Exception {
        GameCanvas canvas = canvas();
        // Each pair maps a key code to an Input index. The canvas's arrow codes and the fixed
        // number codes both map to 0 to 3; the soft keys and '3' and '1' map to 4 and 5.
        int[][] pairs = {{canvas.getKeyCode(Canvas.UP), 0}, {canvas.getKeyCode(Canvas.RIGHT), 1}, {canvas.getKeyCode(Canvas.DOWN), 2},
            {canvas.getKeyCode(Canvas.LEFT), 3}, {UP, 0}, {RIGHT, 1}, {DOWN, 2}, {LEFT, 3}, {CONFIRM, 4}, {'3', 4}, {CANCEL, 5}, {'1', 5}};
        for (int[] pair : pairs) {
            canvas.keyPressed(pair[0]);
            assertTrue(Input.isPressed(pair[1]), "key " + pair[0]);
            canvas.keyReleased(pair[0]);
            assertFalse(Input.isPressed(pair[1]));
        }
        canvas.keyPressed(DOWN);
        // clear drops a key that is still held.
        Input.clear();
        assertFalse(Input.isPressed(2));
    }

    @Test
    void wrappedTextCountsBreaksAndWidth() throws Exception {
        canvas();
        // The text draws as 4 lines: the bars break lines, and two in a row leave one line empty.
        assertEquals(4, Painter.drawWrappedText(screen.getGraphics(), "\\b上：\\c方向键|下||贴心", 0, 0, 120));
        String line = "一二三四五六七八九十";
        // One pixel less than the line's width forces a second line.
        assertEquals(2, Painter.drawWrappedText(screen.getGraphics(), line, 0, 0, Painter.stringWidth(line) - 1));
    }

    @Test
    void menuOpensChosenListAndPendingBackClosesIt() throws Exception {
        canvas();
        Input.clear();
        java.util.Vector top = new java.util.Vector(), sub = new java.util.Vector();
        // The -1 and 1 in the last array decide what each top entry opens; row 1 leads to level 1,
        // as the following steps show.
        Painter.addEntries(top, new String[] {"a", "b"}, null, new int[] {-1, 1});
        Painter.addEntries(sub, new String[] {"x", "y"}, null, null);
        NestedMenu menu = new NestedMenu(new java.util.Vector[] {top, sub}, new short[][] {{50, 2, 0, 1, 0, -1, -1}, {50, 2, 0, 1, 0, -1, -1}});
        Input.setKey(true, DOWN);
        // DOWN reports 1, CONFIRM reports 2, and the next call opens the sub level.
        assertEquals(1, menu.handleInput());
        Input.clear();
        Input.setKey(true, CONFIRM);
        assertEquals(2, menu.handleInput());
        menu.handleInput();
        assertEquals(1, menu.depth);
        assertEquals(1, menu.getLevelColumn(1));
        Input.setKey(true, CONFIRM);
        menu.handleInput();
        // pendingBack closes the sub level on the next call and keeps the top cursor on row 1.
        menu.pendingBack = 1;
        menu.handleInput();
        assertEquals(0, menu.depth);
        assertEquals(1, menu.getLevelRow(0));
        Input.setKey(true, CANCEL);
        // CANCEL at depth 0 returns 3 and leaves depth at 0.
        assertEquals(3, menu.handleInput());
        assertEquals(0, menu.depth);
    }

    @Test
    void queuedCommandsWaitForTheMessageAndRunInOrder() throws Exception {
        GameCore core = title();
        core.showMessage(-1, "一", null, false);
        // true queues each command behind the open message, so gold stays 0 until CONFIRM closes
        // it.
        core.runCommand(new String[] {"gold", "5"}, true);
        core.runCommand(new String[] {"message", "-1", "二"}, true);
        core.runCommand(new String[] {"gold", "7"}, true);
        frames(core, 3);
        assertEquals(0, core.gold);
        press(core, CONFIRM);
        assertEquals(5, core.gold);
        // Only commands before the queued message run; the gold of 7 waits until that message is
        // read, giving 5 + 7 = 12.
        assertEquals("二", get(core.dialog, "text"));
        frames(core, 3);
        press(core, CONFIRM);
        assertEquals(12, core.gold);
    }
}
