/*
 * Drives battles on the shared headless device. Each test starts a battle with a script line or by
 * walking onto a field tile, presses keys, runs frames, and reads the battle's private fields
 * through reflection. nextTurn pages the log with CONFIRM until a party member waits for a command
 * or turnCounter reaches zero, so every assertion runs at a turn boundary. Device.draw fixes every
 * random draw; fresh sets it to 99 before each core. Flee, monster escape, heal targets and drops
 * all depend on that draw.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Device.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class BattleTest {
    /** A battle started by a script line, its opening log read. */
    static GameCore battle(String... command) throws Exception {
        GameCore core = field();
        // false runs the command at once rather than queuing it behind an open message;
        // TitleTest's queued-commands test shows the true case.
        core.runCommand(command, false);
        // Reading the opening log here leaves the first party member waiting on the command menu.
        nextTurn(core);
        return core;
    }

    static Character active(GameCore core) throws Exception {
        return (Character) get(core.battle, "activeUnit");
    }

    static ObjectQueue units(GameCore core) throws Exception {
        return (ObjectQueue) get(core.battle, "units");
    }

    static Character monster(GameCore core, int index) throws Exception {
        // The units queue holds the party first and the monsters after them, so monster 0 sits at
        // party.size().
        return (Character) units(core).get(core.party.size() + index);
    }

    /** Runs frames, paging the log, until a party member waits on the menu or the battle ends. */
    static Character nextTurn(GameCore core) throws Exception {
        // The 600-frame cap ends a battle that never reaches a command instead of hanging the
        // test. A non-empty log waits for CONFIRM, so it is paged; otherwise one frame lets the
        // turn order advance.
        for (int i = 0; i < 600 && core.turnCounter > 0 && active(core) == null; i++) {
            if (core.battle.log.size > 0) press(core, CONFIRM);
            else frames(core, 1);
        }
        return active(core);
    }

    @Test
    void monstersAppearWithMusicAndUnitsActByAgility() throws Exception {
        GameCore core = field();
        // The tile at column 5, row 3 starts an encounter when confirmed.
        FieldTest.walk(core, 5, 3);
        keys(core, CONFIRM);
        assertEquals(1, core.turnCounter);
        assertEquals(1, core.battleType);
        assertEquals("史莱姆出现了", core.battle.log.get(0));
        assertEquals("进入战斗", core.battle.log.get(2));
        assertEquals("2.mid", SoundPlayer.getInstance().current);
        // The leader acts first, then the mage, then the leader again; the monster's turn between
        // those rounds must have cost one of them some of their starting 60 or 40.
        assertSame(core.party.elementAt(0), nextTurn(core));
        // The first CONFIRM picks attack and the second picks the first target.
        keys(core, CONFIRM, CONFIRM);
        assertSame(core.party.elementAt(1), nextTurn(core));
        Character leader = (Character) core.party.elementAt(0);
        keys(core, CONFIRM, CONFIRM);
        assertSame(leader, nextTurn(core));
        assertTrue(leader.getStat(3, 0) < 60 || ((Character) core.party.elementAt(1)).getStat(3, 0) < 40);
    }

    @Test
    void attackHurtsByAttackAgainstDefenceAndTheDeadAreNotChosen() throws Exception {
        // Type 0 battle against two monsters of id 101.
        GameCore core = battle("battle", "0", "101", "101");
        keys(core, CONFIRM);
        Vector targets = (Vector) get(core.battle, "targetMenu");
        assertEquals(2, targets.size());
        keys(core, CONFIRM);
        frames(core, 5);
        // 3 / 2 is integer division, so the expected value is 30 - (14 - 1) = 17.
        assertEquals(30 - (14 - 3 / 2), monster(core, 0).getStat(3, 0));

        nextTurn(core);
        // One point left means the next attack kills the first monster.
        monster(core, 0).setStat(3, 0, 1, true);
        monster(core, 0).stats[7][3] = 100;
        keys(core, CONFIRM, CONFIRM);
        frames(core, 5);
        assertTrue(monster(core, 0).dead);
        nextTurn(core);
        keys(core, CONFIRM);
        // targets is the same Vector read earlier, refilled for this turn, so only the living
        // monster is offered.
        assertEquals(1, targets.size());
        assertSame(monster(core, 1), targets.elementAt(0));
    }

    @Test
    void magicListsWhatTheCasterCanPayAndGroupsHitTheWholeSide() throws Exception {
        GameCore core = battle("battle", "0", "101", "101");
        Character mage = (Character) core.party.elementAt(1);
        // The mage gets skill 25 ahead of the level RaceTable gives it.
        core.learnSkill(2, 25);
        keys(core, DOWN, CONFIRM);
        // On the leader's turn the magic list is empty.
        assertEquals(0, ((Vector) get(core.battle, "magicMenu")).size());
        // UP returns to attack, and the two CONFIRMs spend the leader's turn.
        keys(core, UP, CONFIRM, CONFIRM);
        assertSame(mage, nextTurn(core));
        // 9 is exactly the cost of the third skill, so casting it leaves 0.
        mage.setStat(5, 0, 9, true);
        keys(core, DOWN, CONFIRM);
        Vector skills = (Vector) get(core.battle, "magicMenu");
        assertEquals(3, skills.size());
        // A group skill needs no single target; one CONFIRM casts it on both monsters.
        keys(core, DOWN, DOWN, CONFIRM, CONFIRM);
        frames(core, 5);
        assertEquals(0, mage.getStat(5, 0));
        assertTrue(monster(core, 0).dead);
        assertTrue(monster(core, 1).dead);
    }

    @Test
    void itemsListOwnedUsablesAndSpendOne() throws Exception {
        GameCore core = battle("battle", "0", "101");
        Character leader = (Character) core.party.elementAt(0);
        // Item 1 restores 30, so 20 becomes 50.
        leader.setStat(3, 0, 20, true);
        keys(core, DOWN, DOWN, CONFIRM);
        Vector items = (Vector) get(core.battle, "itemMenu");
        assertEquals(1, items.size());
        assertSame(AssetLoader.getItem(1), items.elementAt(0));
        keys(core, CONFIRM, CONFIRM);
        frames(core, 5);
        assertEquals(50, leader.getStat(3, 0));
        // The party starts with three of item 1; one use leaves 2.
        assertEquals(2, AssetLoader.getItem(1).count);
    }

    @Test
    void fleeWorksInTypeOneBattlesOnly() throws Exception {
        GameCore core = battle("battle", "0", "102");
        Character leader = active(core);
        // Every draw is 0, the draw most in the player's favour, yet a type 0 battle still refuses
        // to flee: the turn stays with the leader and no message is logged.
        draw(0);
        keys(core, UP, CONFIRM);
        assertSame(leader, active(core));
        assertEquals(0, core.battle.messages.size);

        core = battle("battle", "1", "101");
        // A draw of 50 fails to flee and 49 succeeds, so the threshold lies between them.
        draw(50);
        keys(core, UP, CONFIRM);
        assertEquals("逃跑失败", get(core.battle, "banner"));
        assertSame(core.party.elementAt(1), nextTurn(core));
        draw(49);
        keys(core, UP, CONFIRM);
        assertEquals("逃离战斗", core.battle.log.get(0));
        nextTurn(core);
        frames(core, 2);
        assertEquals(0, core.turnCounter);
        // Stage 4 is the field, where the battle returns after it ends.
        assertEquals(4, core.stage);
    }

    @Test
    void typeOneMonstersEscapeOnADrawUnderSeven() throws Exception {
        GameCore core = battle("battle", "1", "101");
        // With a draw of 6 the monster escapes on its turn; the next case shows that 7 keeps it
        // fighting.
        draw(6);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        // The escape plays out over several frames, so the loop waits up to 60 of them for the
        // escaped flag.
        for (int i = 0; i < 60 && !monster(core, 0).escaped; i++) frames(core, 1);
        assertEquals("史莱姆逃走了", core.battle.messages.get(core.battle.messages.size - 1));

        core = battle("battle", "1", "101");
        draw(7);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        assertFalse(monster(core, 0).escaped);
        assertTrue(((Character) core.party.elementAt(1)).getStat(3, 0) < 40);
    }

    @Test
    void aMonsterHealsAnyOfItsOwnSideAsTheDrawSays() throws Exception {
        GameCore core = battle("battle", "0", "101", "101", "101");
        Character healer = monster(core, 0), last = monster(core, 2);
        // The first of three monsters is given only skill 21 and enough of stat 5 to cast it.
        healer.actions = new short[] {21};
        healer.setStat(5, 0, 40, true);
        last.setStat(3, 0, 10, true);
        // With three monsters on its side, draw 2 % 3 = 2 picks the last one as the heal target.
        draw(2);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        // Casting skill 21 costs 4.
        assertEquals(40 - 4, healer.getStat(5, 0));
        assertEquals(30, last.getStat(3, 0));

        core = battle("battle", "1", "101", "101");
        healer = monster(core, 1);
        healer.actions = new short[] {21};
        healer.setStat(5, 0, 40, true);
        healer.setStat(3, 0, 25, true);
        // An escaped monster is no longer a heal target, so the healer's draw of 7 % 1 = 0 picks
        // itself and 25 rises to 30.
        monster(core, 0).escaped = true;
        draw(7);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        assertEquals(30, healer.getStat(3, 0));
    }

    @Test
    void victoryGivesExperienceGoldDropsAndLevelsUpByRace() throws Exception {
        GameCore core = battle("battle", "0", "101", "101");
        // With the default draw of 99 only sure drops are given, and this one gives item 3.
        monster(core, 0).drops = new short[] {3, 100};
        monster(core, 0).setStat(3, 0, 1, true);
        monster(core, 1).setStat(3, 0, 1, true);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        for (int i = 0; i < 30 && core.battle.log.size == 0; i++) frames(core, 1);
        assertEquals("敌人全灭，战斗胜利", core.battle.log.get(0));
        assertEquals("3.mid", SoundPlayer.getInstance().current);
        Character leader = (Character) core.party.elementAt(0), mage = (Character) core.party.elementAt(1);
        assertEquals(2, leader.getStat(0, 0));
        assertEquals(2, leader.getStat(1, 4));
        // Level 2 raises the leader's max by 10%: (60 + 3) * 11 / 10 = 69. The next line shows the
        // current value refilled to it.
        assertEquals((60 + 3) * 11 / 10, leader.getStat(2, 3));
        assertEquals(leader.getStat(2, 3), leader.getStat(3, 0));
        // Traced: 43 * 108 / 100 = 46, 46 * 110 / 100 = 50, plus 2 gives 52.
        assertEquals((40 + 3) * 108 / 100 * 110 / 100 + 2, mage.getStat(4, 3));
        // RaceTable gives race 2 skill 23 at level 2, appended as the mage's last action.
        assertEquals(23, mage.actions[mage.actions.length - 1]);
        // The starting 100 gold plus 30 from the two monsters.
        assertEquals(130, core.gold);
        assertEquals(1, AssetLoader.getItem(3).count);
        nextTurn(core);
        frames(core, 2);
        assertEquals(0, core.turnCounter);
        assertEquals(4, core.stage);
        assertNull(SoundPlayer.getInstance().current);
    }

    @Test
    void defeatReturnsToTheTitle() throws Exception {
        GameCore core = battle("battle", "0", "102");
        // Marking every member dead makes the next round end in defeat.
        for (int k = 0; k < core.party.size(); k++) ((Character) core.party.elementAt(k)).dead = true;
        keys(core, CONFIRM, CONFIRM);
        for (int i = 0; i < 30 && core.battle.log.size == 0; i++) frames(core, 1);
        assertEquals("队伍全灭，战斗失败", core.battle.log.get(0));
        nextTurn(core);
        frames(core, 2);
        // Stage 0 is the title.
        assertEquals(0, core.stage);
    }

    @Test
    void monstersAttackOrCastFromTheirActionList() throws Exception {
        GameCore core = battle("battle", "0", "102");
        Character boss = monster(core, 0), leader = (Character) core.party.elementAt(0), mage = (Character) core.party.elementAt(1);
        // The boss has already taken one action during the opening, and the party's combined 100
        // points show the damage.
        assertEquals(1, boss.actionIndex);
        assertTrue(leader.getStat(3, 0) + mage.getStat(3, 0) < 100);
        // 300 points each keep the party alive through the boss's next action.
        leader.setStat(3, 0, 300, true);
        mage.setStat(3, 0, 300, true);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        keys(core, CONFIRM, CONFIRM);
        nextTurn(core);
        assertEquals(2, boss.actionIndex);
        // Its second action is a cast that costs 5.
        assertEquals(40 - 5, boss.getStat(5, 0));
        assertTrue(leader.getStat(3, 0) + mage.getStat(3, 0) < 600);
    }
}
