/*
 * Runs a shop in one of two modes chosen by buying. When buying is true it lists the items named
 * by itemIds at full price and buying subtracts gold and adds stock. When it is false it lists
 * owned items of the types in itemTypes with spare copies, and selling adds 70% of the price and
 * removes one. List 0 holds the items and lists 1 and 2 are the two-entry confirm menus. The
 * NestedMenu calls paintLevel and paintItem back so prices, counts and the sell price
 * box can be drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Scene {
    /**
     * True for the buying list, false for the selling list; must be set before setActive(true),
     * which reads it.
     */
    public boolean buying;
    /**
     * Item ids offered when buying is true; must be set before setActive(true) in that mode.
     */
    public int[] itemIds;
    
    public Vector inventory = new Vector();
    private Vector buyConfirm = new Vector();
    private Vector sellConfirm = new Vector();
    
    private NestedMenu menu;

    /**
     * Item types that refreshSellable keeps when building the sell list.
     */
    private short[] itemTypes;

    public ShopScreen(GameCore core) {
        super(core);
        this.buying = true;
        this.menu = new NestedMenu(
            new Vector[] {this.inventory, this.buyConfirm, this.sellConfirm},
            new short[][] {
                new short[] {123, 6, 2, 0, 0, -1, -1},
                new short[] {51, 2, 0, 0, 1, -1, -1},
                new short[] {51, 2, 0, 0, 1, -1, -1}
            });
            
        this.itemTypes = new short[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14};
        Painter.addEntries(this.buyConfirm, new String[] {"购买", "取消"}, null, null);
        Painter.addEntries(this.sellConfirm, new String[] {"卖出", "取消"}, null, null);
    }

    public final void setActive(boolean active) {
        if (active) {
            this.menu.reset();
            if (this.buying) {
                refreshInventory();
            } else {
                refreshSellable();
            }
        }
    }

    /**
     * Rebuilds list 0 from itemIds and marks each item with submenu 1.
     */
    private void refreshInventory() {
        this.inventory.removeAllElements();
        for (int i = 0; i < this.itemIds.length; i++) {
            Item item = AssetLoader.getItem(this.itemIds[i]);
            item.submenu = 1;
            this.inventory.addElement(item);
        }
    }

    private void refreshSellable() {
        AssetLoader.trimItems(this.itemTypes, this.inventory, 2);
        
        // Removes items whose whole count is equipped; i-- makes the loop recheck the index that
        // now holds the next item, so none is skipped.
        for (int i = 0; i < this.inventory.size(); i++) {
            Item item = (Item) this.inventory.elementAt(i);
            // Drop items that have nothing left to sell
            if (item.count == item.used) {
                this.inventory.removeElementAt(i--);
            }
        }
    }

    public final void update() {
        // Returns while a message dialog is open.
        if (!this.game.dialog.isClosed()) return;
        
        int action = this.menu.handleInput();
        int list = this.menu.getLevelColumn(this.menu.depth);
        int selection = this.menu.getLevelRow(this.menu.depth);
        // The item under the cursor in list 0; the confirm lists act on it.
        Item item = (Item) this.menu.getLevelItem(0);
        
        switch (list) {
            case 0:
                // In buying mode a too-expensive item shows a message and sets pendingBack to 1
                // instead of going on to confirm.
                if (action == 2 && this.buying && this.game.gold < item.price) {
                    this.menu.pendingBack = 1;
                    this.game.showMessage(-1, "买不起了", null, true);
                }
                if (action == 3) {
                    this.game.switchScene(4, 0);
                    return;
                }
                break;
                
            case 1: // Buy
            case 2: // Sell
                if (action == 2) {
                    // Entry 0 is the first entry of either confirm list.
                    if (selection == 0) { // Confirm
                        if (this.buying) {
                            this.game.gold -= item.price;
                            AssetLoader.changeStock(item.id, 1);
                        } else {
                            // Integer math truncates the sale price: price 45 gives 3150 / 100 =
                            // 31 gold.
                            this.game.gold += (item.price * 70 / 100);
                            AssetLoader.changeStock(item.id, -1);
                            // Rebuilds the sell list so an item sold down to its equipped count
                            // disappears.
                            refreshSellable();
                        }
                    }
                    // Resets the cursor to the first item, which also keeps it inside list 0 after
                    // refreshSellable removes an entry.
                    this.menu.setSavedRow(0, 0);
                    this.menu.pendingBack = 1;
                }
                break;
        }
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        
        this.menu.paint(this, g);
        
        Sprite gold = AssetLoader.getSprite("gold");
        gold.drawAt(g, 72, 128 - 14 - 4);
        g.setColor(0xffffff);
        Painter.drawNumber(g, 72 + 14, 128 - 14 - 4, this.game.gold, 0, false);
    }

    public final boolean paintLevel(Graphics g, int level) {
        Item item = (Item) this.menu.getLevelItem(level);
        int list = this.menu.getLevelColumn(level);
        
        // In selling mode list 0 gets a box at y 28 showing 70% of the selected item's price, and
        // the list is pushed down to y 56.
        if (!this.buying && list <= 0) {
            int width = this.menu.width;
            int x = this.menu.x;
            
            // Sell price box above the list, which is moved down to make room
            Painter.drawPanel(g, x, 28, width, 14, 4);
            if (item != null) {
                int sellPrice = item.price * 70 / 100;
                g.setColor(0xffffff);
                g.drawString("卖出价格", x, 26, 0);
                Painter.drawNumber(g, x + 72, 26, sellPrice, 0, false);
            }
            this.menu.y = 56;
            return false;
        }
        return false;
    }

    public final boolean paintItem(Graphics g, int level, Object value, int row, int x, int y) {
        int list = this.menu.getLevelColumn(level);
        
        if (list == 0) {
            // The number is right-aligned inside the list row, past the indent.
            int priceX = this.menu.width - this.menu.scrollBarWidth - 2;
            Item item = (Item) value;
            if (this.buying) {
                Painter.drawNumber(g, x + priceX, y, item.price, 2, false);
            } else {
                // Draw quantity
                Painter.drawNumber(g, x + priceX, y, item.count - item.used, 2, false);
                // The × sign goes 28 pixels left of the count column.
                g.drawString("×", x + priceX - 16 - 16 + 4, y, 0);
            }
        }
        return false;
    }
}
