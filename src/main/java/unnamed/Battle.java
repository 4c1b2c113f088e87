/*
 * Runs a turn-based fight between party units and monster units. addUnit registers each unit, and
 * setActive(true) then places the monsters, resets every turn counter and starts the music. update
 * is called once per frame. It first shows queued banners and the paged log, then waits for busy
 * units. After that it picks the living unit with the highest (8,4) counter. A monster acts at
 * once through actUnit, while a party unit becomes activeUnit and drives the four-page battleMenu
 * through runTurn. When one side has no counted units, settleBattle hands out the result and
 * rewards, and setActive(false) empties the roster and restores the saved music.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * render passes this scene to battleMenu.paint; paintItem and isLevelVisible take a menu level and
 * answer from battleMenu's own state.
 */
public final class Battle extends Scene {
    /**
     * Passed to AssetLoader.trimItems each time the item page is opened from the command list.
     */
    public final short[] itemTypes = new short[] { 0, 1, 2, 3, 4, 5 };
    /**
     * Every combatant in the order added; a unit's queueIndex is its position here, and pickUnit
     * and act address targets by that index.
     */
    private ObjectQueue units = new ObjectQueue(10);
    /**
     * Counts of active units per side, kept by addUnit and by the sweep in update; partyCount
     * reaching zero (or being zeroed by a flee) ends the battle.
     */
    private int partyCount;
    private int monsterCount;
    private Vector commandMenu = new Vector();
    private Vector magicMenu = new Vector();
    private Vector itemMenu = new Vector();
    private Vector targetMenu = new Vector();
    private NestedMenu battleMenu;
    private short[] positions;
    /**
     * Party unit whose command is being chosen; null while monsters act, while actions play out,
     * and between turns.
     */
    private Character activeUnit;
    /**
     * Set after a monster acts and recomputed after each tick pass; true while any unit reports
     * isBusy, which blocks picking the next turn.
     */
    private boolean acting;
    private boolean fleeing;
    /**
     * Makes settleBattle run once; after it is set and the log is drained, update does nothing but
     * decrement game.turnCounter.
     */
    private boolean resultShown;
    /**
     * Short banners, each held for 9 update calls; nothing else in update runs while one is up.
     */
    public ObjectQueue messages;
    /**
     * Paged text; update blocks until key 4 has drained it four entries at a time.
     */
    public ObjectQueue log;
    private String banner;
    private int bannerTimer;
    private String savedMusic;
    /**
     * Last chosen row per [party slot][menu page], indexed by indexOfUnit, so the menu reopens
     * where that member left it; its size of four matches the four entries of barX.
     */
    private int[][] savedRows;
    /**
     * Counts render calls and is reset when a turn is picked; frameCount % 4 bobs the log arrow by
     * 0-3 pixels.
     */
    private int frameCount;
    /**
     * X of each party slot's status column, so at most four party members can be drawn.
     */
    private short[] barX;
    /**
     * Y offsets within a slot: [1] sprite, [2] first number, [3] first bar, [4] second number, [5]
     * second bar.
     */
    private short[] barOffsets;
    /**
     * When true, render ends by filling the whole screen white over everything.
     */
    public boolean fading;
    /**
     * Shift applied to the background image and the party status columns in render.
     */
    public int offsetX, offsetY;

    public Battle(GameCore game) {
        super(game);
        // Page order matters. runTurn treats page 0 as the command list, 1 as magicMenu, 2 as
        // itemMenu, and 3 as targetMenu, which collectTargets fills with target units.
        this.battleMenu = new NestedMenu(new Vector[] { this.commandMenu, this.magicMenu, this.itemMenu, this.targetMenu }, new short[][] { { 36, 4, 0, 1, 1, 4, 68 }, { 120, 4, 0, 1, 0, 4, 68 }, { 120, 4, 0, 1, 0, 4, 68 }, { 120, 4, 0, 1, 0, 4, 68 } });
        // Six x,y pairs. The base pair index is n*(n-1) for n monsters: one monster uses pair
        // 0, two use pairs 1-2, and three use pairs 3-5 (n=3 gives base 6). At most three such
        // units fit.
        this.positions = new short[] { 64, 80 + 36, 42, 80 + 36, 86, 80 + 36, 22, 80 + 36, 64, 80 + 36, 106, 80 + 36 };
        this.messages = new ObjectQueue(30);
        this.log = new ObjectQueue(20);
        this.barX = new short[] { 5, 37, 68, 100 };
        this.barOffsets = new short[] { 2, 4, 19, 25, 29, 35 };
        // The ints {3,1,2,-1} match page numbers: attack opens the target page 3, magic page 1,
        // items page 2. runTurn reads an entry's submenu as a page and clamps the -1 of flee to 0.
        Painter.addEntries(this.commandMenu, new String[] { "攻击", "魔法", "物品", "逃跑" }, null, new int[] { 3, 1, 2, -1 });
        this.battleMenu.border = 2;
    }

    /**
     * true loads monster sprites, places monsters, resets counters and starts battle music; false
     * unloads sprites, empties the roster and restores the previous track.
     */
    public final void setActive(boolean start) {
        if (start) {
            // The track must be read before stop so that leaving the battle can resume it.
            this.savedMusic = SoundPlayer.getInstance().current;
            SoundPlayer.getInstance().stop();
        }
        for (int i = 0; i < this.units.size; i++) {
            Character unit = (Character) this.units.get(i);
            if (unit.isMonster) {
                if (start) {
                    // Each monster loads its own sprite by spriteId; the matching unload runs
                    // before units.clear below, since afterwards the roster is gone.
                    AssetLoader.load("/fighter.bin", unit.spriteId);
                } else {
                    AssetLoader.unload(unit.spriteId);
                }
            }
        }
        if (start) {
            this.game.turnCounter++;
            int pOrder = 0;
            for (int i = 0; i < this.units.size; i++) {
                Character unit = (Character) this.units.get(i);
                if (unit.isMonster) {
                    // the slot layout depends on how many of these units take part
                    int pos = this.monsterCount * (this.monsterCount - 1) + pOrder++ * 2;
                    // For two monsters pos is 2 then 4, giving (42,116) and (86,116). monsterCount
                    // must already include every monster, so all addUnit calls have to come before
                    // setActive(true).
                    unit.setPosition(this.positions[pos], this.positions[pos + 1]);
                    this.log.add(unit.name + "出现了");
                }
                // Every unit, not only monsters, gets its turn counter (8,4) reset to
                // initiative here.
                unit.prepare(true);
                unit.setStat(8, 4, getInitiative(unit), true);
            }
            this.log.add("进入战斗");
            // A fresh table each battle, so every menu opens at row 0 the first time.
            this.savedRows = new int[4][4];
            drawStatusBars();
        } else {
            this.units.clear();
            this.monsterCount = this.partyCount = 0;
            this.fleeing = false;
            this.resultShown = false;
        }
        // battleType 1 loops "2.mid", any other type loops "1.mid"; on leaving, the track read at
        // start is replayed, or sound stops if there was none.
        if (start) if (this.game.battleType == 1) SoundPlayer.getInstance().play("2.mid", -1); else SoundPlayer.getInstance().play("1.mid", -1);
        else if (this.savedMusic != null) SoundPlayer.getInstance().play(
                this.savedMusic, -1); else SoundPlayer.getInstance()
                .stop();
    }

    /**
     * Stat (8,3) plus bonuses[40] when flags[40] is set; for example 12 with a bonus of 5 gives
     * 17, the value a unit's turn counter is refilled to.
     */
    private static int getInitiative(Character unit) {
        int init = unit.getStat(8, 3);
        if (unit.flags[40] != 0) init += unit.bonuses[40];
        return init;
    }

    public final void addUnit(Character unit) {
        unit.active = true;
        // queueIndex is taken before the add, so it equals the unit's index in units.
        unit.queueIndex = this.units.size;
        if (unit.isMonster) this.monsterCount++; else
            this.partyCount++;
        unit.active = true;
        unit.escaped = false;
        this.units.add(unit);
    }

    /**
     * Refills targets with units of one side (enemy true means monsters) that match the dead state
     * and have not escaped.
     */
    private void collectTargets(Vector targets, boolean enemy, boolean dead) {
        targets.removeAllElements();
        for (int i = 0; i < this.units.size; i++) {
            Character unit = (Character) this.units.get(i);
            // submenu is zeroed here; runTurn later reads it as the row to restore when a target
            // is chosen.
            if (unit.isMonster == enemy && unit.dead == dead && !unit.escaped) {
                unit.submenu = 0;
                targets.addElement(unit);
            }
        }
    }

    /**
     * remaining counts down from a random draw over the side's count; a draw of 1 skips the first
     * living match and returns the second. Returns -1 when the loop ends without reaching zero.
     */
    private int pickUnit(boolean enemy) {
        int remaining = Painter.random(enemy ? this.monsterCount : this.partyCount);
        for (int i = 0; i < this.units.size; i++) {
            Character unit = (Character) this.units.get(i);
            if (unit.isMonster == enemy && !unit.dead && !unit.escaped) if (remaining-- <= 0) return unit.queueIndex;
        }
        return -1;
    }

    private void settleBattle() {
        // The first record runs on flee, on partyCount > 0, or on stage 0. The second runs only
        // when neither flee nor partyCount > 0 holds, so both can run.
        if (this.fleeing || this.partyCount > 0 || this.game.stage == 0) this.game.runCommand(
                new String[] { "stage", "4", "0" }, true);
        if (!this.fleeing && this.partyCount == 0) this.game.runCommand(
                new String[] { "stage", "0", "2" }, true);
        // result becomes 0 on flee or loss and 1 on victory; the victory branch returns early, so
        // msg is logged only for flee or loss.
        String msg;
        if (this.fleeing) {
            this.game.result = 0;
            msg = "逃离战斗";
        } else if (this.partyCount > 0) {
            this.game.result = 1;
            this.log.add("敌人全灭，战斗胜利");
            SoundPlayer.getInstance().play("3.mid", 1);
            int exp = 0;
            int gold = 0;
            IntList drops = new IntList(17);
            // Only monsters that did not escape give stats (1,0) and (11,0) as rewards.
            for (int i = 0; i < this.units.size; i++) {
                Character unit = (Character) this.units.get(i);
                if (unit.isMonster && !unit.escaped) {
                    exp += unit.getStat(1, 0);
                    gold += unit.getStat(11, 0);
                    // drops holds (item id, percent) pairs; with {7, 30}, item 7 is added when
                    // random(100) comes out below 30.
                    for (int d = 0; unit.drops != null && d < unit.drops.length; d += 2) if (Painter.random(100) < unit.drops[d + 1]) drops.add(unit.drops[d]);
                }
            }
            this.log.add("获得经验值 \\b" + exp + "\\c 点");
            for (int i = 0; i < this.units.size; i++) {
                Character unit = (Character) this.units.get(i);
                if (unit.isMonster) continue;
                // Called with false, setStat adds here, as level (0,0) grows by 1 below; calls
                // with true write the computed absolute values.
                unit.setStat(1, 4, exp, false);
                // At most one level per settle, and only below level 28. With need (1,0)=100 and
                // (1,4)=130, the level rises, (1,4) keeps 30 and (1,0) becomes nextExp of the new
                // level.
                if (unit.getStat(1, 4) >= unit.getStat(1, 0) && unit.getStat(0, 0) < 28) {
                    unit.setStat(0, 0, 1, false);
                    unit.setStat(1, 4, unit.getStat(1, 4) - unit.getStat(1, 0), true);
                    unit.setStat(1, 0, Painter.nextExp(unit.getStat(0, 0)), true);
                    // per-race stat growth on level up
                    switch (unit.race) {
                        case 1:
                            // Integer math: a stat 2 of 50 becomes 53*11/10 = 58, and stat 4 then
                            // becomes 58*3/10+2 = 19, so stat 4 derives from the already grown
                            // stat 2.
                            unit.setStat(2, 0, (unit.getStat(2, 0) + 3) * 11 / 10, true);
                            unit.setStat(4, 0, unit.getStat(2, 0) * 3 / 10 + 2, true);
                            unit.setStat(6, 0, (unit.getStat(6, 0) + 3) * 104 / 100, true);
                            unit.setStat(7, 0, unit.getStat(6, 0) * 6 / 10 + 3, true);
                            unit.setStat(8, 0, unit.getStat(6, 0) * 55 / 100 + 1, true);
                            break;
                        case 2:
                            unit.setStat(2, 0, (unit.getStat(2, 0) + 3) * 108 / 100, true);
                            unit.setStat(4, 0, unit.getStat(2, 0) * 110 / 100 + 2, true);
                            unit.setStat(6, 0, (unit.getStat(6, 0) + 2) * 104 / 100, true);
                            unit.setStat(7, 0, unit.getStat(6, 0) * 65 / 100 + 3, true);
                            unit.setStat(8, 0, unit.getStat(6, 0) * 90 / 100 + 1, true);
                            break;
                        case 4:
                            unit.setStat(2, 0, (unit.getStat(2, 0) + 3) * 11 / 10, true);
                            unit.setStat(4, 0, unit.getStat(2, 0) * 5 / 10 + 2, true);
                            unit.setStat(6, 0, (unit.getStat(6, 0) + 3) * 104 / 100, true);
                            unit.setStat(7, 0, unit.getStat(6, 0) * 6 / 10 + 3, true);
                            unit.setStat(8, 0, unit.getStat(6, 0) * 55 / 100 + 1, true);
                            break;
                        // Race 3 leaves stat 4 unchanged.
                        case 3:
                            unit.setStat(2, 0, (unit.getStat(2, 0) + 3) * 11 / 10, true);
                            unit.setStat(6, 0, (unit.getStat(6, 0) + 3) * 104 / 100, true);
                            unit.setStat(7, 0, unit.getStat(6, 0) * 6 / 10 + 3, true);
                            unit.setStat(8, 0, unit.getStat(6, 0) * 40 / 100 + 1, true);
                            break;
                    }

                    // Rebuilds the cap entry[3] = (entry[0]+entry[1])*entry[2]/100 for stats 2
                    // onward, e.g. (58+0)*100/100 = 58. It must run after the growth above and
                    // before the refill below, which reads these caps.
                    for (int i2 = 2; i2 < unit.stats.length; i2++) {
                        short[] entry = unit.stats[i2];
                        entry[3] = (short) ((entry[0] + entry[1]) * entry[2] / 100);
                    }
                    // Refills the values drawn by render to their (2,3) and (4,3) caps, and
                    // clears dead.
                    unit.setStat(3, 0, unit.getStat(2, 3), true);
                    unit.setStat(5, 0, unit.getStat(4, 3), true);
                    unit.dead = false;
                    this.log.add(unit.name + " 升级了");
                    // learnTable holds (level, item id) pairs per race; every pair whose level
                    // equals the new level teaches that skill.
                    short[] learns = RaceTable.learnTable[unit.race];
                    short level = unit.getStat(0, 0);
                    for (int i2 = 0; i2 < learns.length; i2 += 2) if (learns[i2] == level) {
                        Item learned = AssetLoader.getItem(learns[i2 + 1]);
                        this.game.learnSkill(unit.id, learned.id);
                        this.log.add(unit.name + " 学会 \\b" + learned.name);
                    }
                }
            }
            this.game.gold += gold;
            this.log.add("获得银币 \\b" + gold + "\\c 枚");
            for (int i = 0; i < drops.size; i++) {
                Item item = AssetLoader.getItem(drops.get(i));
                AssetLoader.changeStock(item.id, 1);
                this.log.add("获得物品 \\b" + item.name);
            }
            // Redraws the backdrop buffer once the rewards are applied, before returning past the
            // flee/loss message.
            drawStatusBars();
            return;
        } else {
            this.game.result = 0;
            msg = "队伍全灭，战斗失败";
        }
        this.log.add(msg);
    }

    /**
     * Position of the unit in game.party by identity, or -1; this is the row used in savedRows.
     */
    private int indexOfUnit(Character unit) {
        for (int i = 0; i < this.game.party.size(); i++) if (this.game.party.elementAt(i) == unit) return i;
        return -1;
    }

    /**
     * Runs only while the dialog is closed. result 2 is treated as a selection that acts or
     * prepares the next page, and result 3 only records the row.
     */
    private void runTurn() {
        if (this.game.dialog.isClosed()) {
            int result = this.battleMenu.handleInput();
            int depth = this.battleMenu.depth;
            int page = this.battleMenu.getLevelColumn(depth);
            int row = this.battleMenu.getLevelRow(depth);
            Object selected = this.battleMenu.getLevelItem(depth);
            // Captured before the switch, because choosing an action clears activeUnit but
            // savedRows is still indexed by this unit's party slot below.
            Character current = this.activeUnit;
            switch (page) {
                case 0:
                    switch (result) {
                        case 2:
                            switch (row) {
                                case 1:
                                    // With no actions the menu is asked to step back, so the magic
                                    // page never opens empty.
                                    if (this.activeUnit.actions.length < 1) {
                                        this.battleMenu.pendingBack = 1;
                                    } else {
                                        AssetLoader.collectSkills(this.activeUnit.actions, this.magicMenu, 3);
                                        // Drops skills whose cost stats[2] exceeds stat (5,0); i--
                                        // revisits the shifted slot. Costs 3 and 8 with 5 left
                                        // keep only the first.
                                        for (int i = 0; i < this.magicMenu.size(); i++) if (((Item) this.magicMenu.elementAt(i)).stats[2] > this.activeUnit.getStat(5, 0)) this.magicMenu.removeElementAt(i--);
                                    }
                                    break;
                                case 2:
                                    AssetLoader.trimItems(this.itemTypes, this.itemMenu, 3);
                                    break;
                                case 3:
                                    // Flee only works in battleType 1; otherwise row 3 does
                                    // nothing and the unit keeps its turn.
                                    if (this.game.battleType == 1) {
                                        this.activeUnit = null;
                                        if (Painter.random(100) < 50) {
                                            this.fleeing = true;
                                            // Zeroing partyCount makes the next update call
                                            // settleBattle, which reports the flee.
                                            this.partyCount = 0;
                                        } else {
                                            this.messages.add("逃跑失败");
                                        }
                                    }
                                    break;
                                case 0:
                                    // Attack lists living, non-escaped monsters as targets.
                                    collectTargets(this.targetMenu, true, false);
                                    break;
                            }
                            break;
                    }
                    break;
                case 1:
                case 2:
                    switch (result) {
                        case 2:
                            Item item = (Item) selected;
                            // Magic kinds are offset by 20. t > 3 targets monsters, and t
                            // of 2 or 3 lists dead units; for example magic kind 23 gives t=3.
                            int t = page == 1 ? item.type - 20 : item.type;
                            collectTargets(this.targetMenu, t > 3, t == 2 || t == 3);
                            // Odd types mark the target level expanded, and case 3 turns them into
                            // the group targets -1 or -2; the offset of 20 is even, so parity is
                            // the same on both pages.
                            this.battleMenu.setExpanded(this.battleMenu.depth + 1, item.type % 2 > 0);
                            break;
                    }
                    break;
                case 3:
                    switch (result) {
                        case 2:
                            // Row chosen on the command page: 0 attacks with act command 1, 1
                            // (magic) and 2 (item) become commands 2 and 3.
                            int primary = this.battleMenu.getLevelRow(0);
                            if (primary == 0) this.activeUnit.act(1, this.units, ((Character) selected).queueIndex, false, (short) 0);
                            if (primary > 0) {
                                Item item = (Item) this.battleMenu.getLevelItem(depth - 1);
                                int variant = primary == 1 ? item.type - 20 : item.type;
                                int tgt = ((Character) selected).queueIndex;
                                // Odd variants target a group: variant 1 gives -1, variants 3, 5
                                // and so on give -2. The revive flag below is set for variants 2
                                // and 3, which matches the dead-unit lists built above.
                                if (variant % 2 == 1) tgt = variant > 1 ? -2 : -1;
                                this.activeUnit.act(primary + 1, this.units, tgt, variant == 2 || variant == 3, (short) item.id);
                            }
                            this.activeUnit = null;
                            break;
                    }
                    break;
            }
            if (result > 0) {
                int id = indexOfUnit(current);
                if (result == 2) {
                    int select = selected instanceof Item ? ((Item) selected).submenu : ((Character) selected).submenu;
                    if (select < 0) select = 0;
                    // A new row is stored and the next page opens at row 0; the same row as last
                    // time restores that page's saved row. If party slot 0 picks magic (row 1)
                    // after row 0, savedRows[0][0] becomes 1 and page 1 starts at 0.
                    if (this.savedRows[id][page] != row) {
                        this.savedRows[id][page] = row;
                        this.battleMenu.setSavedRow(select, 0);
                    } else this.battleMenu.setSavedRow(select, this.savedRows[id][select]);
                }
                if (result == 3) this.savedRows[id][page] = row;
            }
        }
    }

    private void actUnit(Character unit) {
        // In battleType 1 a monster has a 7-in-100 draw to escape instead of acting.
        if (this.game.battleType == 1 && Painter.random(100) < 7) {
            unit.escaped = true;
            this.messages.add(unit.name + "逃走了");
        } else {
            // Actions rotate in order; action 0 is a plain attack on a random party member, and
            // any other value is a skill item id.
            short action = unit.actions[unit.actionIndex];
            int cmd = action == 0 ? 1 : 2;
            int target = pickUnit(false);
            if (cmd == 2) {
                Item skill = AssetLoader.getItem(action);
                // Affordable skills with type below 22 pick a random monster when even and -1 when
                // odd; the others pick a random party member when even and -2 when odd. An
                // unaffordable skill falls back to attack on the party target already chosen.
                if (skill.stats[2] <= unit.getStat(5, 0)) if (skill.type < 22) target = skill.type % 2 == 0 ? pickUnit(true) : -1; else
                    target = skill.type % 2 == 0 ? pickUnit(false) : -2; else
                    cmd = 1;
            }
            // The index advances even after a fallback, so a skill that cannot be afforded is
            // skipped for this round.
            unit.actionIndex = (unit.actionIndex + 1) % unit.actions.length;
            unit.act(cmd, this.units, target, false, action);
        }
        // Keeps update from choosing another unit until the ticks report no unit busy.
        this.acting = true;
    }

    public final void update() {
        Character next;
        // Order of gates: banner, then log, then finished result, then turn logic; each earlier
        // gate returns before the later ones run.
        if (this.messages.size > 0 && this.bannerTimer == 0) {
            this.bannerTimer = 9;
            this.banner = (String) this.messages.poll();
        }
        if (this.bannerTimer > 0) {
            if (--this.bannerTimer == 0) this.banner = null;
            return;
        } else if (this.log.size > 0) {
            if (Input.isPressed(4)) {
                Input.clear();
                // Four lines per key press, matching the four lines render shows.
                for (int i = 0; i < 4; i++) this.log.poll();
            }
            return;
        } else if (this.resultShown && this.log.size == 0) {
            this.game.turnCounter--;
            return;
        }
        // Recounts both sides: dead or escaped units are deactivated and uncounted, and living
        // units that are inactive again, such as revived ones, are counted back in.
        if (this.activeUnit == null && !this.acting) {
            for (int i = 0; i < this.units.size; i++) {
                Character unit = (Character) this.units.get(i);
                if (unit.active && (unit.dead || unit.escaped)) {
                    unit.active = false;
                    if (unit.isMonster) {
                        unit.counted = false;
                        this.monsterCount--;
                    } else this.partyCount--;
                }
                if (!unit.dead && !unit.active && !unit.escaped) {
                    unit.active = true;
                    if (unit.isMonster) {
                        unit.counted = true;
                        this.monsterCount++;
                    } else this.partyCount++;
                }
            }
            if (this.partyCount > 0 && this.monsterCount > 0) {
                // Picks the living unit with the highest (8,4); ties keep the earlier unit because
                // the test is strict. When the best is 0, every counter is refilled from
                // initiative and the pick repeats. For counters 0,0 with initiatives 12 and 9, the
                // unit with 12 goes now and the one with 9 goes on the next pick.
                do {
                    next = (Character) this.units.get(0);
                    for (int i = 1; i < this.units.size; i++) {
                        Character candidate = (Character) this.units.get(i);
                        if (!candidate.dead && !candidate.escaped) if (candidate.getStat(8, 4) > next.getStat(8, 4) || next.dead || next.escaped) next = candidate;
                    }
                    if (next.getStat(8, 4) != 0) break;
                    for (int i = 0; i < this.units.size; i++) {
                        Character unit = (Character) this.units.get(i);
                        unit.setStat(8, 4, getInitiative(unit), true);
                        unit.prepare(false);
                    }
                } while (true);
                // Zeroing the chosen counter lets each unit act once per round until the refill.
                next.setStat(8, 4, 0, true);
                if (next.isMonster) actUnit(next); else {
                    this.activeUnit = next;
                    this.battleMenu.reset();
                    int aid = indexOfUnit(this.activeUnit);
                    // The command page reopens on the row this member last chose.
                    this.battleMenu.setSavedRow(0, this.savedRows[aid][0]);
                }
                this.frameCount = 0;
                return;
            } else {
                if (!this.resultShown) {
                    this.resultShown = true;
                    settleBattle();
                }
                return;
            }
        } else if (this.activeUnit != null) runTurn();
        // The active party unit is not ticked while it waits for input; afterwards acting reflects
        // whether any unit is still busy.
        for (int i = 0; i < this.units.size; i++) {
            next = (Character) this.units.get(i);
            if (next != this.activeUnit) next.tick(this);
        }
        this.acting = false;
        for (int i = 0; i < this.units.size; i++) if (((Character) this.units.get(i)).isBusy()) this.acting = true;
    }

    /**
     * Paints the static backdrop into buffer 0: black, a top band and four darker 10-pixel bands,
     * a panel, and for each party member a sprite and empty red and grey 23-pixel bar tracks.
     */
    private void drawStatusBars() {
        Graphics g = Painter.buffers[0];
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0x8009C);
        g.fillRect(0, 0, 128, 56);
        g.setColor(0x6007E);
        g.fillRect(0, 56, 128, 10);
        g.setColor(0x5005F);
        g.fillRect(0, 56 + 10, 128, 10);
        g.setColor(0x30042);
        g.fillRect(0, 56 + 10 * 2, 128, 10);
        g.setColor(0x20022);
        g.fillRect(0, 56 + 10 * 3, 128, 10);
        Painter.drawPanel(g, 2, 2, 128 - 4, 39, 0);
        for (int i = 0; i < this.game.party.size(); i++) {
            short x = this.barX[i];
            Character unit = (Character) this.game.party.elementAt(i);
            AssetLoader.getSprite(unit.spriteId).drawAt(g, x - 1, this.barOffsets[1]);
            g.setColor(0xb00000);
            g.fillRect(x, this.barOffsets[3], 23, 3);
            g.setColor(0xbdbdbd);
            g.fillRect(x, this.barOffsets[5], 23, 3);
        }
    }

    /**
     * Layers from back to front: background, party bars and numbers, monsters, banner, log, menu,
     * fade.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(Painter.images[0], this.offsetX, this.offsetY, 0);
        for (int i = 0; i < this.game.party.size(); i++) {
            Character unit = (Character) this.game.party.elementAt(i);
            int x = this.barX[i] + this.offsetX;
            if (unit == this.activeUnit) {
                g.setColor(0xfffc00);
                g.drawRect(x - 4, this.offsetY + 1, 30, 40);
                Painter.drawFrame(g, x - 5, this.offsetY, 32, 42);
            }
            // Bar width scales the value to 23 pixels: 30 of a 120 cap gives 5. Any nonzero value
            // that rounds to 0 still shows 1 pixel.
            int sx = unit.getStat(3, 0) * 23 / unit.getStat(2, 3);
            if (sx < 1 && unit.getStat(3, 0) != 0) sx = 1;
            g.setColor(0xdede00);
            g.fillRect(x, this.offsetY + this.barOffsets[3], sx, 3);
            // A zero (4,3) cap gives an empty bar instead of dividing.
            sx = unit.getStat(4, 3) == 0 ? 0 : unit.getStat(5, 0) * 23 / unit.getStat(4, 3);
            if (sx < 1 && unit.getStat(5, 0) != 0) sx = 1;
            g.setColor(0x525fff);
            g.fillRect(x, this.offsetY + this.barOffsets[5], sx, 3);
            Painter.drawNumber(g, "smallnum", x, this.offsetY + this.barOffsets[2], unit.getStat(3, 0), false, 0);
            Painter.drawNumber(g, "smallnum", x, this.offsetY + this.barOffsets[4], unit.getStat(5, 0), false, 0);
            g.setClip(0, 0, 128, 128);
        }
        for (int i = 0; i < this.units.size; i++) {
            Character unit = (Character) this.units.get(i);
            if (unit.isMonster) unit.draw(g);
        }
        g.setClip(0, 0, 128, 128);
        if (this.banner != null) {
            Painter.drawPanel(g, 4, 88 - 5, 120, 12, 2);
            g.setColor(0xffffff);
            g.drawString(this.banner, (128 - Painter.stringWidth(this.banner)) / 2, 88 - 6, 0);
        }
        if (this.log.size > 0) {
            Painter.drawPanel(g, 4, 68, 120, 14 * 4, 2);
            g.setColor(0xffffff);
            // Only the first four entries are drawn, matching the four polled per key press in
            // update.
            for (int i = 0; i < 4 && i < this.log.size; i++) Painter.drawWrappedText(g, (String) this.log.get(i), 4, 69 + 14 * i, 120);
            AssetLoader.getSprite("varrow").drawAt(g, 116, 116 + this.frameCount % 4);
        }
        if (this.activeUnit != null) this.battleMenu.paint(this, g);
        if (this.fading) {
            g.setColor(0xffffff);
            g.setClip(0, 0, 128, 128);
            g.fillRect(0, 0, 128, 128);
        }
        this.frameCount++;
    }

    /**
     * Magic rows show the cost stats[2] and item rows show the count capped at 99 with a × sign,
     * both right-aligned inside the menu width. Returns false in every case.
     */
    public final boolean paintItem(Graphics g, int level, Object item, int index, int x, int y) {
        int page = this.battleMenu.getLevelColumn(level);
        int offset = this.battleMenu.width - this.battleMenu.scrollBarWidth - 6;
        if (page == 1) Painter.drawNumber(g, x + offset, y, ((Item) item).stats[2], 2, false);
        if (page == 2) {
            Item t = (Item) item;
            Painter.drawNumber(g, x + offset, y, t.count > 99 ? 99 : t.count, 2, false);
            g.drawString("×", x + offset - 12 - 12 + 4, y, 0);
        }
        return false;
    }

    public final boolean isLevelVisible(int level) {
        // Level 0 is always visible; a deeper level shows only while it is the current depth, so
        // only one submenu appears beside the command list.
        if (level > 0 && this.battleMenu.depth != level) return false;
        return true;
    }
}
