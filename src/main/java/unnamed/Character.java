package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A party member or a monster. stats[row][col]: rows 0 level, 1 experience (col 0 needed for the
 * next level or a monster's reward, col 4 gathered), 2 life cap, 3 life, 4 magic cap, 5 magic,
 * 6 attack, 7 defence, 8 agility (col 4 the battle turn counter), 11 a monster's gold; columns 0
 * base, 1 equipment bonus, 2 percent, 3 effective = (col 0 + col 1) * col 2 / 100.
 */
public final class Character {
    public int id;
    public String name;
    public String spriteId;
    public int race;
    public boolean dead;
    public int submenu = -1;
    public short[] equipIds = new short[5];
    public short[] actions;
    public short[][] stats = new short[12][5];

    public boolean isMonster;
    public boolean active;
    public boolean escaped;
    public boolean counted;
    public int queueIndex;
    public int actionIndex;
    public short[] drops;
    public int[] flags = new int[41];
    public int[] bonuses = new int[41];

    private int x;
    private int y;
    private int command;
    private int timer;
    private ObjectQueue units;
    private int target;
    private boolean targetDead;
    private short itemId;

    /**
     * One line of /characters.txt: id name sprite race level experience life magic attack defence
     * agility gold actions drops.
     */
    public Character(String line) {
        String[] f = AssetLoader.split(line, ' ');
        this.id = Integer.parseInt(f[0]);
        this.name = f[1];
        this.spriteId = f[2];
        this.race = Integer.parseInt(f[3]);
        int[] rows = {0, 1, 2, 4, 6, 7, 8, 11};
        for (int i = 0; i < rows.length; i++) this.stats[rows[i]][0] = Short.parseShort(f[4 + i]);
        this.stats[3][0] = this.stats[2][0];
        this.stats[5][0] = this.stats[4][0];
        for (int row = 0; row < this.stats.length; row++) {
            this.stats[row][2] = 100;
            refresh(row);
        }
        this.actions = AssetLoader.shorts(f[12]);
        this.drops = AssetLoader.shorts(f[13]);
    }

    private void refresh(int row) {
        this.stats[row][3] = (short) ((this.stats[row][0] + this.stats[row][1]) * this.stats[row][2] / 100);
    }

    public final short getStat(int row, int col) {
        return this.stats[row][col];
    }

    /**
     * absolute sets the value; otherwise it is added.
     */
    public final void setStat(int row, int col, int value, boolean absolute) {
        this.stats[row][col] = (short) (absolute ? value : this.stats[row][col] + value);
    }

    /**
     * Takes off what is in the item's slot (types 10 to 14 are slots 0 to 4) and, with replace,
     * puts the item on. A weapon's bonus goes to attack, the others' to defence.
     */
    public final void equip(Item item, boolean replace) {
        if (item == null) return;
        int slot = item.type - 10;
        int row = slot == 0 ? 6 : 7;
        if (this.equipIds[slot] > 0) {
            Item old = AssetLoader.getItem(this.equipIds[slot]);
            old.used--;
            this.stats[row][1] -= old.stats[0];
            this.equipIds[slot] = 0;
        }
        if (replace) {
            this.equipIds[slot] = (short) item.id;
            item.used++;
            this.stats[row][1] += item.stats[0];
        }
        refresh(row);
    }

    /**
     * By type (skills less 20): 0 and 1 heal the living, 2 and 3 revive the dead, 4 and 5 deal
     * damage, each by stats[0].
     */
    public final void useItem(Item item) {
        int kind = item.type % 20;
        if (kind < 2 && !this.dead) {
            this.stats[3][0] = (short) Math.min(this.stats[3][0] + item.stats[0], this.stats[2][3]);
        } else if (kind >= 2 && kind < 4 && this.dead) {
            this.dead = false;
            this.stats[3][0] = (short) Math.min(item.stats[0], this.stats[2][3]);
        } else if (kind >= 4) {
            hurt(item.stats[0]);
        }
    }

    public final void castSkill(Item item) {
        useItem(item);
    }

    private void hurt(int damage) {
        this.stats[3][0] = (short) Math.max(0, this.stats[3][0] - damage);
        if (this.stats[3][0] == 0) this.dead = true;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void prepare(boolean newBattle) {
        this.command = 0;
        if (newBattle) this.actionIndex = 0;
    }

    /**
     * Sets up command 1 (attack), 2 (skill) or 3 (item) against the unit whose queueIndex is target,
     * or, for a negative target, every unit of the side the item's type names (dead or living as
     * dead says); tick carries it out a few frames later.
     */
    public final void act(int command, ObjectQueue units, int target, boolean dead, short itemId) {
        this.command = command;
        this.units = units;
        this.target = target;
        this.targetDead = dead;
        this.itemId = itemId;
        this.timer = 4;
    }

    public final void tick(Battle battle) {
        if (this.command == 0 || --this.timer > 0) return;
        Item item = this.command == 1 ? null : AssetLoader.getItem(this.itemId);
        if (this.command == 2) this.stats[5][0] -= item.stats[2];
        if (this.command == 3) AssetLoader.changeStock(item.id, -1);
        battle.messages.add(this.name + (item == null ? "攻击" : "：" + item.name));
        for (int i = 0; i < this.units.size; i++) {
            Character unit = (Character) this.units.get(i);
            if (this.target >= 0 ? unit.queueIndex != this.target : item == null || unit.escaped || unit.dead != this.targetDead
                    || unit.isMonster != (this.isMonster == item.type % 20 < 4)) continue;
            int life = unit.stats[3][0];
            if (item == null) unit.hurt(Math.max(1, getStat(6, 3) - unit.getStat(7, 3) / 2));
            else unit.useItem(item);
            if (unit.stats[3][0] < life) battle.messages.add(unit.name + "受到" + (life - unit.stats[3][0]) + "点伤害");
            if (unit.stats[3][0] > life) battle.messages.add(unit.name + "恢复" + (unit.stats[3][0] - life) + "点生命");
            if (unit.dead && life > 0) battle.messages.add(unit.name + "倒下了");
        }
        this.command = 0;
    }

    public final boolean isBusy() {
        return this.command != 0;
    }

    /**
     * Draws the sprite standing on the point setPosition gave.
     */
    public final void draw(Graphics g) {
        if (this.dead || this.escaped) return;
        Sprite sprite = AssetLoader.getSprite(this.spriteId);
        sprite.drawAt(g, this.x - sprite.getFrameWidth() / 2, this.y - sprite.getFrameHeight());
    }
}
