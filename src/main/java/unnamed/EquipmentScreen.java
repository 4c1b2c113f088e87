/*
 * Runs an in-game menu on a NestedMenu of eight levels. The levels are a top list, a party detail
 * page, equipment slots with their replacement choices, usable items, skills, save/load slots and
 * a character picker for items and skills. update takes one input step from the menu, reads the
 * focused level's column, row and item, refills the list the next level will show, and applies
 * equipping, item use, skill casting, saving and loading to the party and stock. render clears a
 * black 128×128 screen and lets the menu call paintLevel, paintItem and isLevelVisible for
 * headers, row extras and which levels stay drawn. The four index fields persist between visits
 * and are cycled with keys 3 and 1 while their level is focused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends Scene {
    private Vector mainMenuLabels = new Vector();
    private Vector detailItems = new Vector();
    private Vector equippedItems = new Vector();
    private Vector categoryItems = new Vector();

    private Vector skillItems = new Vector();
    private Vector saveSlots = new Vector();
    private Vector equipChoices = new Vector();
    private Vector filteredCharacters = new Vector();

    /**
     * Party index of the character on the detail page (level 7); update case 7 wraps it within the
     * party size.
     */
    private int detailIndex;
    /**
     * Party index of the character whose slots level 1 lists; case 5 equips this character.
     */
    private int selectedIndex;
    /**
     * Index into both categoryIds and categoryNames, cycled in update case 2.
     */
    private int categoryIndex;
    /**
     * Party index of the character whose skills level 3 lists; case 6 takes the skill cost from
     * this character.
     */
    private int casterIndex;
    private NestedMenu menu;

    /**
     * Item type ids per category; category 1 holds the same types 10 to 14 that typeIds gives the
     * five equipment slots.
     */
    private short[][] categoryIds;
    /**
     * Parallel to categoryIds; paintLevel indexes it with categoryIndex, so both arrays need the
     * same length.
     */
    private String[] categoryNames;

    private short[][] typeIds;
    /**
     * One shared row object for every empty slot and for the level 7 placeholder, so the submenu
     * that showEquipment sets on it applies to all of them.
     */
    private Item emptyItem;
    /**
     * Inserted at row 0 of every equip choice list; paintItem recognises it by a name equal to the
     * one it is built with.
     */
    private Item unequipItem;
    /**
     * One label per slot row, indexed by row in paintItem column 1.
     */
    private String[] slotNames;

    /**
     * Frame counter for the arrow hint in render; reset on entry, and only its value mod 5 is
     * used.
     */
    private int animTick;

    /**
     * The eight lists below are the menu levels, and their positions (0 to 7) are the column
     * numbers that update, paintLevel, paintItem and isLevelVisible switch on. Reordering them
     * breaks every one of those switches.
     */
    public EquipmentScreen(GameCore game) {
        super(game);
        Vector[] arrayLists = new Vector[]{
                this.mainMenuLabels, 
                this.equippedItems, 
                this.categoryItems, 
                this.skillItems, 
                this.saveSlots, 
                this.equipChoices, 
                this.filteredCharacters, 
                detailItems};
        // layout settings for each menu level, in the order of the lists above
        short[][] levelSettings = new short[][]{new short[7], new short[7], 
                new short[7], new short[7], new short[7], new short[7], new short[7], new short[7]};
        // Seven values per level are handed to NestedMenu. Entries left unset stay 0 because new
        // short arrays are zero-filled, and every level sets entries 5 and 6 to -1.
        levelSettings[0][0] = 70;
        levelSettings[0][1] = 7;
        levelSettings[0][3] = 1;
        levelSettings[0][4] = 1;
        levelSettings[0][5] = -1;
        levelSettings[0][6] = -1;
        levelSettings[1][0] = 120;
        levelSettings[1][1] = 5;
        levelSettings[1][3] = 1;
        levelSettings[1][5] = -1;
        levelSettings[1][6] = -1;
        levelSettings[2][0] = 120;
        levelSettings[2][1] = 4;
        levelSettings[2][2] = 2;
        levelSettings[2][3] = 1;
        levelSettings[2][5] = -1;
        levelSettings[2][6] = -1;
        levelSettings[3][0] = 120;
        levelSettings[3][1] = 3;
        levelSettings[3][2] = 2;
        levelSettings[3][3] = 1;
        levelSettings[3][5] = -1;
        levelSettings[3][6] = -1;
        levelSettings[4][0] = 46;
        levelSettings[4][1] = 3;
        levelSettings[4][3] = 1;
        levelSettings[4][4] = 1;
        levelSettings[4][5] = -1;
        levelSettings[4][6] = -1;
        levelSettings[5][0] = 120;
        levelSettings[5][1] = 6;
        levelSettings[5][2] = 2;
        levelSettings[5][5] = -1;
        levelSettings[5][6] = -1;
        levelSettings[6][0] = 44;
        levelSettings[6][1] = 4;
        levelSettings[6][4] = 1;
        levelSettings[6][5] = -1;
        levelSettings[6][6] = -1;
        levelSettings[7][1] = 1;
        levelSettings[7][5] = -1;
        levelSettings[7][6] = -1;
        this.menu = new NestedMenu(arrayLists, levelSettings);
        this.categoryIds = new short[][]{{0, 1, 2, 3}, {10, 11, 12, 13, 14}, {30}};
        this.categoryNames = new String[]{"\u4f7f\u7528\u7c7b", "\u88c5\u5907\u7c7b", "\u7279\u6b8a\u7c7b"};
        // One entry per equipment slot row, kept in the same order as slotNames. loadEquipChoices
        // picks the entry by the slot row, so slot row i lists items of type 10 + i.
        this.typeIds = new short[][]{
            {10}, 
            {11}, 
            {12}, 
            {13}, 
            {14}};
        this.emptyItem = new Item(0, (byte) 0, 
                "\u65e0", "", (short)0, null, null);
        this.unequipItem = new Item(0, (byte) 0, 
                "\u5378\u4e0b\u5f53\u524d\u88c5\u5907", "", (short)0, null, null);
        this.slotNames = new String[]{"\u6b66\u5668", "\u5934\u90e8", "\u8eab\u4f53", "\u624b\u90e8", "\u9970\u54c1"};
        // The last array lines up with what update does for each row. Row 0 leads to level 7 and
        // rows 1 to 3 to levels 1 to 3. Rows 4 and 5 both reach the save slots of level 4. Row 6
        // carries -1 and quits the game when selected.
        Painter.addEntries(this.mainMenuLabels, new String[]{
                "\u4eba\u7269\u5c5e\u6027", 
                "\u6b66\u5668\u88c5\u5907", 
                "\u7269\u54c1\u9053\u5177", 
                "\u9b54\u6cd5\u6280\u80fd", 
                "\u4fdd\u5b58\u8fdb\u5ea6", 
                "\u8bfb\u53d6\u8fdb\u5ea6", 
                "\u9000\u51fa\u6e38\u620f"}, null, new int[]{7, 1, 2, 3, 4, 4, -1});
        Painter.addEntries(this.saveSlots, new String[]{
                "\u8bb0\u5f55\u4e00", 
                "\u8bb0\u5f55\u4e8c", 
                "\u8bb0\u5f55\u4e09"}, null, null);
        // Level 7 has a single placeholder row. Its content is drawn entirely by paintLevel,
        // which returns true for that column.
        this.detailItems.addElement(this.emptyItem);
        this.menu.border = 2;
        this.active = false;
    }

    /**
     * Entering resets the menu and restarts the arrow animation. Leaving changes nothing, so the
     * index fields keep their values and the next visit lists the same characters and category.
     */
    public final void setActive(boolean entering) {
        if (entering) {
            this.menu.reset();
            this.animTick = 0;
        }
    }

    /**
     * Rebuilds the slot list from the character's equipment ids, using the shared emptyItem for
     * ids of 0 or less. paintItem indexes slotNames by row, so equipment must not have more
     * entries than slotNames.
     */
    private void showEquipment(Character character) {
        this.equippedItems.removeAllElements();
        // One slot row per entry of equipIds, in slot order.
        for (int i = 0; i < character.equipIds.length; ++i) {
            Item item = this.emptyItem;
            if (character.equipIds[i] > 0) {
                item = AssetLoader.getItem(character.equipIds[i]);
            }
            // Each slot row opens level 5, whose choices update case 1 loads for that row.
            item.submenu = 5;
            this.equippedItems.addElement(item);
        }
    }

    /**
     * Fills categoryItems with the items of the category's types, passing 6, the level that update
     * case 2 fills with characters. Items whose count equals used are removed, and i is stepped
     * back after each removal so the element shifted into position i is still checked.
     */
    private void loadCategory(int category) {
        AssetLoader.trimItems(this.categoryIds[category], this.categoryItems, 6);
        for (int i = 0; i < this.categoryItems.size(); ++i) {
            Item item = (Item) this.categoryItems.elementAt(i);
            if (item.count == item.used) {
                this.categoryItems.removeElementAt(i--);
                continue;
            }
            // Only types above 4 get submenu -1; lower types keep the submenu they already had.
            if (item.type <= 4) {
                continue;
            }
            item.submenu = -1;
        }
    }

    /**
     * Fills skillItems from the character's actions and removes the ones the character can't pay
     * for. Example: a skill with stats[2] 8 stays while getStat(5, 0) is 8 or more and disappears
     * at 7.
     */
    private void loadSkills(Character character) {
        AssetLoader.collectSkills(character.actions, this.skillItems, 6);
        for (int i = 0; i < this.skillItems.size(); ++i) {
            Item item = (Item) this.skillItems.elementAt(i);
            // stats[2] is the amount case 6 subtracts from stat (5, 0) when a skill is cast, so
            // skills the character can't currently pay for are hidden.
            if (item.stats[2] > character.getStat(5, 0)) {
                this.skillItems.removeElementAt(i--);
                continue;
            }
            // Skill types up to 23 keep the submenu they came with; higher types get -1, the value
            // filterCharacters gives the character rows of level 6.
            if (item.type <= 23) {
                continue;
            }
            item.submenu = -1;
        }
    }

    /**
     * Lists the items of the slot's type that this character may wear and that have some left,
     * passing -1 where loadCategory passes 6. categoryRow must be below typeIds.length (5).
     * Example: slot row 2 loads type 12. An item with stats[1] 0 stays for any race, and a
     * non-zero stats[1] keeps the item only when it equals character.race.
     */
    private void loadEquipChoices(Character character, int categoryRow) {
        AssetLoader.trimItems(this.typeIds[categoryRow], this.equipChoices, -1);
        for (int i = 0; i < this.equipChoices.size(); ++i) {
            Item item = (Item) this.equipChoices.elementAt(i);
            short race = item.stats[1];
            // && binds tighter than ||. An item is dropped when its stats[1] names a different race
            // (0 means any race) or when it has none left.
            if ((race != 0) && (race != character.race) || item.count == item.used) {
                this.equipChoices.removeElementAt(i--);
            }
        }
        // Row 0 is always the unequip entry. Case 5 relies on row 0 to mean "remove what is
        // in the slot".
        this.equipChoices.insertElementAt(this.unequipItem, 0);
    }

    /**
     * Rebuilds level 6 from the party: flag 0 keeps every member, 1 only members not dead, 2 only
     * dead ones, and any other flag leaves the list empty.
     */
    private void filterCharacters(int flag) {
        this.filteredCharacters.removeAllElements();
        for (int i = 0; i < this.game.party.size(); ++i) {
            Character character = (Character) this.game.party.elementAt(i);
            if ((flag == 0) || (flag == 1 && !character.dead) || 
                    (flag == 2 && character.dead)) {
                character.submenu = -1;
                this.filteredCharacters.addElement(character);
            }
        }
    }

    /**
     * Nothing runs while game.dialog is open, so the messages shown after saving or loading hold
     * up menu input until they close.
     */
    public final void update() {
        if (!this.game.dialog.isClosed()) {
            return;
        }
        int action = this.menu.handleInput();
        // The cases below are the list positions (columns) of the focused level.
        int column = this.menu.getLevelColumn(this.menu.depth);
        int row = this.menu.getLevelRow(this.menu.depth);
        Object selected = this.menu.getLevelItem(this.menu.depth);
        switch (column) {
            // A selection (action 2) on the top list refreshes the list the chosen row opens,
            // using the index last used on that level, so the sub-level shows current party data.
            // Rows 0, 4 and 5 need no refresh: level 7 draws live each frame and the save slots
            // never change. Action 3 switches to scene 4 instead.
            case 0: {
                if (action == 2) {
                    switch (row) {
                        case 1: {
                            this.showEquipment((Character) this.game.party.elementAt(this.selectedIndex));
                            break;
                        }
                        case 2: {
                            this.loadCategory(this.categoryIndex);
                            break;
                        }
                        case 3: {
                            this.loadSkills((Character) this.game.party.elementAt(this.casterIndex));
                            break;
                        }
                        case 6: {
                            this.game.quit();
                        }
                    }
                }
                if (action != 3) break;
                this.game.switchScene(4, 0);
                break;
            }
            // Keys 3 and 1 step selectedIndex back and forward through the party with wrap-around.
            // With 3 members, 0 steps back to 2 and 2 steps forward to 0. Pressing both in one
            // update cancels out but still reloads the slots.
            case 1: {
                boolean changed = false;
                if (Input.isPressed(3)) {
                    if (--this.selectedIndex < 0) {
                        this.selectedIndex = this.game.party.size() - 1;
                    }
                    changed = true;
                }
                if (Input.isPressed(1)) {
                    if (++this.selectedIndex >= this.game.party.size()) {
                        this.selectedIndex = 0;
                    }
                    changed = true;
                }
                if (changed) {
                    Input.clear();
                    this.menu.setSavedRow(column, 0);
                    this.showEquipment((Character) this.game.party.elementAt(this.selectedIndex));
                }
                if (action != 2) break;
                // row is the slot row, which selects the typeIds entry.
                this.loadEquipChoices((Character) this.game.party.elementAt(this.selectedIndex), row);
                break;
            }
            // Keys cycle categoryIndex over the three categories. On selection, the item's type
            // decides how level 6 is set up. An odd type passes true to setExpanded, the same test
            // case 6 uses for a group use. A type mod 4 of 2 or 3 lists dead characters, and any
            // other lists living ones. Example: type 3 is odd and 3 % 4 = 3, so it expands and
            // lists the dead; type 0 lists only the living without expanding.
            case 2: {
                boolean changed = false;
                if (Input.isPressed(3)) {
                    if (--this.categoryIndex < 0) {
                        this.categoryIndex = this.categoryIds.length - 1;
                    }
                    changed = true;
                }
                if (Input.isPressed(1)) {
                    if (++this.categoryIndex >= this.categoryIds.length) {
                        this.categoryIndex = 0;
                    }
                    changed = true;
                }
                if (changed) {
                    Input.clear();
                    this.menu.setSavedRow(column, 0);
                    this.loadCategory(this.categoryIndex);
                }
                if (action != 2) break;
                Item item = (Item) selected;
                this.menu.setExpanded(this.menu.depth + 1, item.type % 2 > 0);
                if (item.type % 4 > 1) {
                    this.filterCharacters(2);
                    return;
                }
                this.filterCharacters(1);
                break;
            }
            // Same rules as case 2, applied to casterIndex and the chosen skill's type.
            case 3: {
                boolean changed = false;
                if (Input.isPressed(3)) {
                    if (--this.casterIndex < 0) {
                        this.casterIndex = this.game.party.size() - 1;
                    }
                    changed = true;
                }
                if (Input.isPressed(1)) {
                    if (++this.casterIndex >= this.game.party.size()) {
                        this.casterIndex = 0;
                    }
                    changed = true;
                }
                if (changed) {
                    Input.clear();
                    this.menu.setSavedRow(column, 0);
                    this.loadSkills((Character) this.game.party.elementAt(this.casterIndex));
                }
                if (action != 2) break;
                Item item = (Item) selected;
                this.menu.setExpanded(this.menu.depth + 1, item.type % 2 > 0);
                if (item.type % 4 > 1) {
                    this.filterCharacters(2);
                    return;
                }
                this.filterCharacters(1);
                break;
            }
            case 4: {
                if (action != 2) break;
                // The parent row decides save (row 4) or load (row 5). Save slots are numbered
                // from 1, so row 0 is slot 1.
                if (this.menu.getLevelRow(this.menu.depth - 1) == 4) {
                    // A successful save queues a message and runs the stage command with 4 and 0;
                    // a failed save shows a different message.
                    if (this.game.save(row + 1)) {
                        this.game.showMessage(-1, "\u5b58\u6863\u5b8c\u6210", null, true);
                        this.game.runCommand(new String[]{
                                "stage", 
                                "4", "0"}, true);
                        break;
                    }
                    this.game.showMessage(-1, "\u6b64\u5904\u4e0d\u884c", null, true);
                    break;
                }
                // A successful load shows nothing here; only a failed load shows a message.
                if (this.game.load(row + 1)) break;
                this.game.showMessage(-1, "\u65e0\u6548\u5b58\u6863", null, true);
                break;
            }
            // The slot being changed is the parent level's row. Row 0 (unequipItem) passes the
            // item already in that slot with false. Any other row passes the chosen item with
            // true. Either way the slot list is rebuilt from the character's new equipIds.
            case 5: {
                Character character = (Character) this.game.party.elementAt(this.selectedIndex);
                if (action == 2) {
                    Item item = (Item) selected;
                    Item newItem = item;
                    boolean replaceExisting = true;
                    if (row <= 0) {
                        replaceExisting = false;
                        newItem = AssetLoader.getItem(character.equipIds[
                                this.menu.getLevelRow(this.menu.depth - 1)]);
                    }
                    character.equip(newItem, replaceExisting);
                    this.showEquipment(character);
                    this.menu.pendingBack = 1;
                }
                // Action 3 on this level rebuilds the slot list as well.
                if (action != 3) break;
                this.showEquipment(character);
                break;
            }
            // The parent level holds the item or skill, and its column tells which: 2 means an
            // item, anything else a skill. Odd types apply to every character in
            // filteredCharacters, even types only to the picked one.
            case 6: {
                if (action != 2) break;
                int categoryCol = this.menu.getLevelColumn(this.menu.depth - 1);
                Item item = (Item) this.menu.getLevelItem(this.menu.depth - 1);
                if (categoryCol == 2) {
                    boolean isGroup = item.type % 2 > 0;
                    if (!isGroup) {
                        ((Character) selected).useItem(item);
                    } else {
                        for (int i = 0; i < this.filteredCharacters.size(); ++i) {
                            ((Character) this.filteredCharacters.elementAt(i)).useItem(item);
                        }
                    }
                    // Stock drops by exactly one per use, however many characters a group item
                    // reached; reloading the category then removes the item once none are left.
                    AssetLoader.changeStock(item.id, -1);
                    this.loadCategory(this.categoryIndex);
                } else {
                    boolean isGroup = item.type % 2 > 0;
                    if (!isGroup) {
                        ((Character) selected).castSkill(item);
                    } else {
                        for (int i = 0; i < this.filteredCharacters.size(); ++i) {
                            ((Character) this.filteredCharacters.elementAt(i)).castSkill(item);
                        }
                    }
                    // The cost comes from the character whose skills are listed (casterIndex), not
                    // from the characters it was cast on. Reloading drops skills that are no
                    // longer affordable.
                    Character character = (Character) this.game.party.elementAt(this.casterIndex);
                    character.setStat(5, 0, -item.stats[2], false);
                    this.loadSkills(character);
                }
                this.menu.pendingBack = 1;
                break;
            }
            // Keys step detailIndex through the party with wrap-around; paintLevel redraws the
            // page from it every frame.
            case 7: {
                if (Input.isPressed(3)) {
                    --this.detailIndex;
                    if (this.detailIndex < 0) {
                        this.detailIndex = this.game.party.size() - 1;
                    }
                }
                if (!Input.isPressed(1)) break;
                ++this.detailIndex;
                if (this.detailIndex < this.game.party.size()) break;
                this.detailIndex = 0;
            }
        }
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        this.menu.paint(this, g);
        int focusedCol = this.menu.getLevelColumn(this.menu.depth);
        // Arrows appear only on the levels whose update case cycles with keys 3 and 1, namely
        // columns 1, 2, 3 and 7.
        if (focusedCol == 1 || focusedCol == 2 || focusedCol == 3 || focusedCol == 7) {
            Sprite image = AssetLoader.getSprite("harrow");
            int arrowY = (128 - image.getFrameHeight()) / 2;
            ++this.animTick;
            // offset runs 0 to 4, so the left arrow slides from x 4 to x 0 and the right one moves
            // outward by the same amount; at tick 7 the offset is 2.
            int offset = this.animTick % 5;
            image.drawFrame(g, 0, 4 - offset, arrowY);
            image.drawFrame(g, 1, 128 - image.getFrameWidth() - 4 + offset, arrowY);
            // Restores the full-screen clip so later drawing is not cut by whatever clip the frame
            // calls left.
            g.setClip(0, 0, 128, 128);
        }
        // The gold count shows only at the top level, at the bottom right, with the number 14
        // pixels right of the icon.
        if (this.menu.depth == 0) {
            AssetLoader.getSprite("gold").drawAt(g, 82, 114);
            g.setColor(16777215);
            Painter.drawNumber(g, 82 + 14, 114, this.game.gold, 0, false);
        }
    }

    /**
     * Column 7 draws the whole detail page and returns true. Columns 1 to 3 draw a header panel
     * above the list, set menu.y below it and return false.
     */
    public final boolean paintLevel(Graphics g, int level) {
        int column = this.menu.getLevelColumn(level);
        // Column 7 uses fixed positions on the 128-pixel screen instead of menu.x and menu.y.
        if (column == 7) {
            int anchorX = 0;
            int anchorY = 0;
            Painter.drawPanel(g, anchorX + 4, anchorY + 4, 128 - 8, 24, 2);
            Painter.drawPanel(g, anchorX + 4, anchorY + 38, 128 - 8, 86, 2);
            Character character = (Character) this.game.party.elementAt(this.detailIndex);
            g.setColor(16776960);
            g.drawString("\u4eba\u7269", anchorX + 7, anchorY + 9, 0);
            g.setColor(16777215);
            g.drawString(character.name, anchorX + 35, anchorY + 9, 0);
            g.setColor(16776960);
            // character.race indexes RaceTable.names here and in the headers of columns 1 and 3,
            // so it must be a valid index.
            g.drawString(RaceTable.names[character.race], 98, anchorY + 9, 0);
            g.setColor(16776960);
            g.drawString("\u7b49\u7ea7", anchorX + 7, anchorY + 38, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 55 + 4, anchorY + 38, character.getStat(0, 0), 2, false);
            g.setColor(16776960);
            g.drawString("\u654f\u6377", anchorX + 65 + 4, anchorY + 38, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 117 + 4, anchorY + 38, character.getStat(8, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u653b\u51fb", anchorX + 7, anchorY + 52, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 55 + 4, anchorY + 52, character.getStat(6, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u9632\u5fa1", anchorX + 65 + 4, anchorY + 52, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 117 + 4, anchorY + 52, character.getStat(7, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u751f\u547d", anchorX + 7, anchorY + 66, 0);
            g.setColor(16777215);
            // The rows with a slash pair getStat (3,0) with (2,3), (5,0) with (4,3) and (1,4) with
            // (1,0); (5,0) is also the value skill costs are checked against.
            Painter.drawNumber(g, anchorX + 55 + 4, anchorY + 66, character.getStat(3, 0), 2, false);
            g.drawString("/", anchorX + 58 + 4, anchorY + 66, 0);
            Painter.drawNumber(g, anchorX + 81 + 4, anchorY + 66, character.getStat(2, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u9b54\u6cd5", anchorX + 7, anchorY + 80, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 55 + 4, anchorY + 80, character.getStat(5, 0), 2, false);
            g.drawString("/", anchorX + 58 + 4, anchorY + 80, 0);
            Painter.drawNumber(g, anchorX + 81 + 4, anchorY + 80, character.getStat(4, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u7ecf\u9a8c", anchorX + 7, anchorY + 94, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, anchorX + 55 + 4, anchorY + 94, character.getStat(1, 4), 2, false);
            g.drawString("/", anchorX + 58 + 4, anchorY + 94, 0);
            Painter.drawNumber(g, anchorX + 93 + 4, anchorY + 94, character.getStat(1, 0), 2, false);
            return true;
        }
        if (column == 1) {
            int width = this.menu.width;
            int x = this.menu.x;
            // The header is centred vertically from the menu height. With menu.height 14: y = (88 -
            // 32) / 2 + 4 = 32, textY = 31, and menu.y = 31 + 28 + 25 = 84.
            int y = (88 - this.menu.height - 18) / 2 + 4;
            Painter.drawPanel(g, x, y, width, 40, 2);
            Character character = (Character) this.game.party.elementAt(this.selectedIndex);
            int baseX = x + 3;
            int nameX = baseX + 28;
            int valueX = baseX + 52;
            int rightX = baseX + 62;
            int rightValueX = rightX + 52;
            // Column 1's text starts one pixel above its panel top, while columns 2 and 3 start
            // level with it.
            int textY = y - 3 + 2;
            g.setColor(16776960);
            g.drawString("\u4eba\u7269", baseX, textY, 0);
            g.setColor(16777215);
            g.drawString(character.name, nameX, textY, 0);
            g.setColor(16776960);
            g.drawString(RaceTable.names[character.race], 98, textY, 0);
            textY += 14;
            g.setColor(16776960);
            g.drawString("\u653b\u51fb", baseX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, valueX, textY, character.getStat(6, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u9632\u5fa1", rightX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, rightValueX, textY, character.getStat(7, 3), 2, false);
            textY += 14;
            g.setColor(16776960);
            g.drawString("\u751f\u547d", baseX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, valueX, textY, character.getStat(2, 3), 2, false);
            g.setColor(16776960);
            g.drawString("\u9b54\u6cd5", rightX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, rightValueX, textY, character.getStat(4, 3), 2, false);
            this.menu.y = textY + 14 + 11;
        }
        if (column == 2) {
            int width = this.menu.width;
            int x = this.menu.x;
            // With menu.height 14: y = (114 - 14 - 18) / 2 + 4 = 45, and menu.y = 45 + 14 + 12 =
            // 71.
            int y = (114 - this.menu.height - 18) / 2 + 4;
            Painter.drawPanel(g, x, y, width, 14, 2);
            int baseX = x + 3;
            int nameX = baseX + 24 + 4;
            int textY = y;
            g.setColor(16776960);
            g.drawString("\u7c7b\u578b", baseX, textY, 0);
            g.setColor(16777215);
            g.drawString(this.categoryNames[this.categoryIndex], nameX, textY, 0);
            this.menu.y = textY + 14 + 12;
        }
        if (column == 3) {
            int width = this.menu.width;
            int x = this.menu.x;
            // With menu.height 14: y = (100 - 14 - 18) / 2 + 4 = 38, the second line sits at 52,
            // and menu.y = 52 + 26 = 78.
            int y = (100 - this.menu.height - 18) / 2 + 4;
            Painter.drawPanel(g, x, y, width, 28, 2);
            // The header shows the caster and the stat (5, 0) that loadSkills compares each
            // skill's cost with.
            Character character = (Character) this.game.party.elementAt(this.casterIndex);
            int baseX = x + 3;
            int nameX = baseX + 28;
            int valueX = baseX + 52;
            int rightX = baseX + 62;
            int rightValueX = rightX + 52;
            int textY = y;
            g.setColor(16776960);
            g.drawString("\u4eba\u7269", baseX, textY, 0);
            g.setColor(16777215);
            g.drawString(character.name, nameX, textY, 0);
            g.setColor(16776960);
            g.drawString(RaceTable.names[character.race], 98, textY, 0);
            textY += 14;
            g.setColor(16776960);
            g.drawString("\u751f\u547d", baseX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, valueX, textY, character.getStat(3, 0), 2, false);
            g.setColor(16776960);
            g.drawString("\u9b54\u6cd5", rightX, textY, 0);
            g.setColor(16777215);
            Painter.drawNumber(g, rightValueX, textY, character.getStat(5, 0), 2, false);
            this.menu.y = textY + 14 + 12;
        }
        return false;
    }

    /**
     * Column 1 draws the whole row, with the slot label from slotNames by row and then the item
     * name, and returns true. Columns 2, 3 and 5 only add a number at the right and return false.
     */
    public final boolean paintItem(Graphics g, int level, Object value, int row, int x, int y) {
        int column = this.menu.getLevelColumn(level);
        if (column == 1) {
            Item slotItem = (Item) value;
            g.setColor(16776960);
            g.drawString(this.slotNames[row], x, y, 0);
            g.setColor(16777215);
            g.drawString(slotItem.name, x + 24 + 6, y, 0);
            return true;
        }
        if (column == 2 || column == 3 || column == 5) {
            Item item = (Item) value;
            // The spare count is capped at 99. Example: count 150 and used 20 give 130, drawn as
            // 99.
            int available = item.count - item.used > 99 ? 99 : item.count - item.used;
            // Numbers sit at the menu width less the scroll bar width less 6, so they stay left of
            // the scroll bar.
            int priceOffset = this.menu.width - this.menu.scrollBarWidth - 6;
            // The skill list (column 3) shows the cost in stats[2] instead of a count.
            if (column != 2 && column != 5) {
                Painter.drawNumber(g, x + priceOffset, y, item.stats[2], 2, false);
                return false;
            }
            // The unequip row, found by a name equal to unequipItem's, gets neither a count nor
            // the marker drawn beside it.
            if (!item.name.equals("\u5378\u4e0b\u5f53\u524d\u88c5\u5907")) {
                Painter.drawNumber(g, x + priceOffset, y, available, 2, false);
                g.drawString("\u00d7", x + priceOffset - 12 - 12 + 4, y, 0);
            }
        }
        return false;
    }

    /**
     * Keeps the item or skill list drawn behind the character picker (column 6) and the top list
     * behind the save slots (column 4). Every other level is drawn only while it is the focused
     * one, a check made by level index, not column.
     */
    public final boolean isLevelVisible(int level) {
        int focusedCol = this.menu.getLevelColumn(this.menu.depth);
        int levelCol = this.menu.getLevelColumn(level);
        if ((levelCol == 2 || levelCol == 3) && focusedCol == 6) {
            return true;
        }
        if (levelCol == 0 && focusedCol == 4) {
            return true;
        }
        if (level == this.menu.depth) {
            return true;
        }
        return false;
    }
}
