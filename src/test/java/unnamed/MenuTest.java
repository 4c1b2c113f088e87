/*
 * Covers the in-game menu, opened with CANCEL from the field at stage 3. The top list's rows 0 to
 * 4 lead to the character page, equipment, items, magic and save. Tests reach a row with DOWN
 * presses from menu, then read the menu scene's private lists and indexes through reflection to
 * see which choices are offered.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Device.*;

import org.junit.jupiter.api.Test;

class MenuTest {
    /** The in-game menu opened from the field, its cursor on the given row of the top list. */
    static GameCore menu(int row) throws Exception {
        GameCore core = field();
        // CANCEL on the field opens the menu, and a further CANCEL from the top list returns to
        // the field.
        keys(core, CANCEL);
        assertEquals(3, core.stage);
        for (int i = 0; i < row; i++) keys(core, DOWN);
        return core;
    }

    static NestedMenu nested(GameCore core) throws Exception {
        return (NestedMenu) get(core.scenes[3], "menu");
    }

    static Character member(GameCore core, int index) {
        return (Character) core.party.elementAt(index);
    }

    @Test
    void characterPageCyclesThroughTheParty() throws Exception {
        GameCore core = menu(0);
        keys(core, CONFIRM);
        assertEquals(7, nested(core).getLevelColumn(nested(core).depth));
        keys(core, RIGHT);
        // With two members, RIGHT moves detailIndex from 0 to 1 and then wraps back to 0.
        assertEquals(1, get(core.scenes[3], "detailIndex"));
        keys(core, RIGHT);
        assertEquals(0, get(core.scenes[3], "detailIndex"));
        keys(core, CANCEL, CANCEL);
        assertEquals(4, core.stage);
    }

    @Test
    void equipmentChangesAttackAndKeepsTheRaceLimit() throws Exception {
        GameCore core = menu(1);
        // Items 10 and 11 go to the bag, but only one of them is offered to the leader.
        core.runCommand(new String[] {"item", "10", "1"}, false);
        core.runCommand(new String[] {"item", "11", "1"}, false);
        keys(core, CONFIRM, CONFIRM);
        java.util.Vector choices = (java.util.Vector) get(core.scenes[3], "equipChoices");
        assertEquals("卸下当前装备", ((Item) choices.elementAt(0)).name);
        // The first entry is always the unequip choice; the one other entry is item 10.
        assertEquals(2, choices.size());
        Character leader = member(core, 0);
        int attack = leader.getStat(6, 3);
        keys(core, DOWN, CONFIRM);
        // Item 10 adds 5 attack, and its used count shows the copy is worn.
        assertEquals(attack + 5, leader.getStat(6, 3));
        assertEquals(10, leader.equipIds[0]);
        assertEquals(1, AssetLoader.getItem(10).used);
        keys(core, CONFIRM);
        // With its only copy worn, item 10 is no longer offered, leaving just the unequip entry.
        assertEquals(1, choices.size());
        keys(core, CONFIRM);
        // Unequipping restores the attack and frees the copy.
        assertEquals(attack, leader.getStat(6, 3));
        assertEquals(0, AssetLoader.getItem(10).used);

        keys(core, RIGHT, CONFIRM);
        // The mage's list has three entries: unequip plus both items.
        assertEquals(3, choices.size());
    }

    @Test
    void itemsHealOneOrAllAndReviveOnlyTheDead() throws Exception {
        GameCore core = menu(2);
        core.runCommand(new String[] {"item", "2", "1"}, false);
        core.runCommand(new String[] {"item", "3", "1"}, false);
        Character leader = member(core, 0), mage = member(core, 1);
        leader.setStat(3, 0, 10, true);
        // Item 1 restores 30, so 10 becomes 40, and the count drops from 3 to 2.
        keys(core, CONFIRM, RIGHT, LEFT, CONFIRM, CONFIRM);
        assertEquals(40, leader.getStat(3, 0));
        assertEquals(2, AssetLoader.getItem(1).count);

        leader.setStat(3, 0, 10, true);
        mage.setStat(3, 0, 5, true);
        // Item 2 restores 30 to each member. Its single copy is spent, so it leaves the bag list.
        keys(core, DOWN, CONFIRM, CONFIRM);
        assertEquals(40, leader.getStat(3, 0));
        assertEquals(35, mage.getStat(3, 0));
        java.util.Vector bag = (java.util.Vector) get(core.scenes[3], "categoryItems");
        assertFalse(bag.contains(AssetLoader.getItem(2)));

        mage.dead = true;
        mage.setStat(3, 0, 0, true);
        // Item 3 offers only dead members, here just the mage, and revives it at 20.
        keys(core, CONFIRM);
        java.util.Vector targets = (java.util.Vector) get(core.scenes[3], "filteredCharacters");
        assertEquals(1, targets.size());
        assertSame(mage, targets.elementAt(0));
        keys(core, CONFIRM);
        assertFalse(mage.dead);
        assertEquals(20, mage.getStat(3, 0));
    }

    @Test
    void magicCostIsPaidByTheCasterUntilItCannotPay() throws Exception {
        GameCore core = menu(3);
        Character leader = member(core, 0), mage = member(core, 1);
        leader.setStat(3, 0, 10, true);
        keys(core, CONFIRM, RIGHT);
        java.util.Vector skills = (java.util.Vector) get(core.scenes[3], "skillItems");
        assertEquals(2, skills.size());
        // The mage's second skill restores 40 to the leader (10 to 50) and costs 4, taking the
        // mage from 30 to 26.
        keys(core, DOWN, CONFIRM, CONFIRM);
        assertEquals(50, leader.getStat(3, 0));
        assertEquals(26, mage.getStat(5, 0));
        // Exactly the cost is left, so one more cast takes it to 0 and the list empties because
        // nothing is affordable.
        mage.setStat(5, 0, 4, true);
        keys(core, CONFIRM, CONFIRM);
        assertEquals(0, mage.getStat(5, 0));
        assertEquals(0, skills.size());
    }

    @Test
    void saveThenContinueRestoresTheGame() throws Exception {
        GameCore core = menu(4);
        Character leader = member(core, 0);
        core.runCommand(new String[] {"item", "10", "1"}, false);
        leader.equip(AssetLoader.getItem(10), true);
        leader.setStat(3, 0, 33, true);
        core.gold = 77;
        ((FieldScreen) core.scenes[4]).col = 5;
        keys(core, CONFIRM, CONFIRM);
        assertEquals("存档完成", get(core.dialog, "text"));
        frames(core, 20);
        assertEquals(4, core.stage);

        GameCore next = title();
        // From the title, DOWN and CONFIRM choose continue, and CONFIRM loads the first slot.
        keys(next, DOWN, CONFIRM, CONFIRM);
        assertEquals(4, next.stage);
        Character restored = member(next, 0);
        assertEquals(33, restored.getStat(3, 0));
        // 19 is the attack with item 10 worn, so equipment effects come back with the save.
        assertEquals(19, restored.getStat(6, 3));
        assertEquals(10, restored.equipIds[0]);
        assertEquals(77, next.gold);
        assertEquals(1, AssetLoader.getItem(10).used);
        assertEquals(3, AssetLoader.getItem(1).count);
        assertEquals(5, ((FieldScreen) next.scenes[4]).col);
    }

    @Test
    void failedSaveAndEmptySlotAreReported() throws Exception {
        GameCore core = menu(4);
        // With the leader's action list removed, saving to the second slot fails and reports it.
        member(core, 0).actions = null;
        keys(core, CONFIRM, DOWN, CONFIRM);
        assertEquals("此处不行", get(core.dialog, "text"));
        frames(core, 20);
        // The third slot has never been written, so loading it reports an invalid save and the
        // menu stays open.
        keys(core, CANCEL, DOWN, CONFIRM, DOWN, CONFIRM);
        assertEquals("无效存档", get(core.dialog, "text"));
        assertEquals(3, core.stage);
    }

    @Test
    void exitEndsTheGameAndCancelReturnsToTheField() throws Exception {
        GameCore core = menu(0);
        keys(core, CANCEL);
        assertEquals(4, core.stage);

        // A canvas of its own, so ending the game leaves the shared canvas running.
        GameCanvas canvas = new GameCanvas(midlet());
        core = fresh(canvas);
        core.runCommand(new String[] {"party", "1", "2"}, false);
        // The party and stage commands jump straight to the menu; UP from row 0 wraps to exit.
        core.runCommand(new String[] {"stage", "3", "0"}, false);
        keys(core, UP, CONFIRM);
        assertEquals(false, get(canvas, "running"));
    }
}
