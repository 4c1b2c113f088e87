/*
 * Covers the field after a new story: leader movement and its edges, the shop reached by
 * confirming at a tile or by trigger 1, and the ending tile. walk steps one tile per key press,
 * fixing the column first and then the row. Positions are read from the field scene's col and row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Device.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FieldTest {
    static void walk(GameCore core, int col, int row) {
        // Scene 4 is the field, the screen shown at stage 4.
        FieldScreen field = (FieldScreen) core.scenes[4];
        while (field.col < col) keys(core, RIGHT);
        while (field.col > col) keys(core, LEFT);
        while (field.row < row) keys(core, DOWN);
        while (field.row > row) keys(core, UP);
    }

    @Test
    void newStoryPagesTheOpeningMessageThenShowsTheField() throws Exception {
        GameCore core = title();
        keys(core, CONFIRM);
        assertFalse(core.dialog.isClosed());
        assertTrue(((String) get(core.dialog, "text")).startsWith("很久以前"));
        int pages = 0;
        while (!core.dialog.isClosed()) {
            frames(core, 40);
            // The stage stays at the title until the last page of the opening message is read.
            assertEquals(0, core.stage);
            press(core, CONFIRM);
            pages++;
        }
        assertTrue(pages > 1);
        frames(core, 1);
        assertEquals(4, core.stage);
        assertEquals(2, core.party.size());
        assertEquals(100, core.gold);
        // The checked pixel tests that the field has been painted.
        assertEquals(0x2850dc, pixel(2, 2));
    }

    @Test
    void leaderMovesByArrowsAndNumbersAndStopsAtEdges() throws Exception {
        GameCore core = field();
        FieldScreen field = (FieldScreen) core.scenes[4];
        // The leader starts at 0, 0, so LEFT and UP are blocked.
        keys(core, LEFT, UP);
        assertEquals(0, field.col);
        assertEquals(0, field.row);
        // Both the fixed number codes and the canvas's own arrow codes move the leader.
        keys(core, RIGHT, DOWN, canvas().getKeyCode(Canvas.RIGHT), canvas().getKeyCode(Canvas.DOWN));
        assertEquals(2, field.col);
        assertEquals(2, field.row);
        // Eight steps right from column 2 would reach 10, but movement stops at 7.
        for (int i = 0; i < 8; i++) keys(core, RIGHT);
        assertEquals(7, field.col);
        // Confirming on an empty tile opens no dialog.
        keys(core, CONFIRM);
        assertTrue(core.dialog.isClosed());
        assertEquals(4, core.stage);
    }

    @Test
    void shopkeeperSellsAndBuysByChoice() throws Exception {
        GameCore core = field();
        walk(core, 3, 1);
        keys(core, CONFIRM);
        frames(core, 30);
        assertEquals("买|卖", get(core.dialog, "options"));
        // RIGHT then LEFT returns to the first option before it is chosen.
        keys(core, RIGHT, LEFT, CONFIRM);
        frames(core, 1);
        assertEquals(2, core.stage);
        ShopScreen shop = (ShopScreen) core.scenes[2];
        assertTrue(shop.buying);
        Item herb = AssetLoader.getItem(1);
        assertSame(herb, shop.inventory.elementAt(0));
        keys(core, CONFIRM, CONFIRM);
        // One item 1 costs 10 gold, so 100 becomes 90 and the count goes from 3 to 4.
        assertEquals(90, core.gold);
        assertEquals(4, herb.count);

        // With 5 gold the purchase is refused and both gold and count stay unchanged.
        core.gold = 5;
        keys(core, CONFIRM);
        assertEquals("买不起了", get(core.dialog, "text"));
        frames(core, 20);
        assertEquals(5, core.gold);
        assertEquals(4, herb.count);
        keys(core, CANCEL);
        assertEquals(4, core.stage);
    }

    @Test
    void sellingPaysSeventyPercentAndSkipsFullyEquippedItems() throws Exception {
        GameCore core = field();
        core.runCommand(new String[] {"item", "10", "1"}, false);
        ((Character) core.party.elementAt(0)).equip(AssetLoader.getItem(10), true);
        core.runCommand(new String[] {"trigger", "1"}, false);
        frames(core, 30);
        keys(core, RIGHT, CONFIRM);
        frames(core, 1);
        ShopScreen shop = (ShopScreen) core.scenes[2];
        assertFalse(shop.buying);
        assertFalse(shop.inventory.contains(AssetLoader.getItem(10)));
        Item herb = AssetLoader.getItem(1);
        assertSame(herb, shop.inventory.elementAt(0));
        keys(core, CONFIRM, CONFIRM);
        // Seventy percent of the price of 10 pays 7, so 100 becomes 107 and the count drops from 3
        // to 2.
        assertEquals(107, core.gold);
        assertEquals(2, herb.count);
        keys(core, CANCEL);
        assertEquals(4, core.stage);
    }

    @Test
    void endingShowsClearedOrOverThenRestarts() throws Exception {
        GameCore core = field();
        walk(core, 1, 6);
        keys(core, CONFIRM);
        assertEquals(5, core.stage);
        assertEquals(1, get(core.scenes[5], "state"));
        frames(core, 30);
        // After 30 frames the canvas has dropped its game context, which starts the game over.
        assertNull(get(canvas(), "gameContext"));

        core = field();
        ((Character) core.party.elementAt(0)).dead = true;
        core.runCommand(new String[] {"trigger", "6"}, false);
        frames(core, 1);
        assertEquals(0, get(core.scenes[5], "state"));
    }
}
