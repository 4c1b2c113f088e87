/*
 * Holds the game state and drives each frame. update advances the dialog, then either the battle
 * (while turnCounter is above 0) or the current scene, then drains queued script commands. render
 * draws the scene, the battle over it and the dialog last. Scripts from /scripts.txt become
 * String[] commands that runCommand interprets, now or queued. save and load store the party,
 * gold, item counts and field position in a single record-store record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The running game: the scene table (0 title, 1 intro, 2 shop, 3 in-game menu, 4 field, 5 end),
 * the Battle drawn over the field while turnCounter is above 0, the message box, the party, the
 * gold and the queue of script commands.
 */
public final class GameCore {
    public GameCanvas canvas;
    public DialogBox dialog;
    public Vector party = new Vector();
    public int gold;
    public int modalCount;
    public int lockCount;
    /**
     * Index of the option picked in the message box; the choose command uses it to select the
     * script to trigger.
     */
    public int dialogChoice;
    /**
     * Above 0 means a battle runs; update checks it again after battle.update, so the battle is
     * deactivated on the frame it reaches 0.
     */
    public int turnCounter;
    public int battleType;
    /**
     * Index into scenes of the scene being updated and drawn.
     */
    public int stage;
    public int result;
    public Vector commands = new Vector();
    public Scene[] scenes;
    public Battle battle;
    private FieldScreen field;

    public GameCore(GameCanvas canvas) {
        this.canvas = canvas;
        this.dialog = new DialogBox(this);
        String[] shared = {"harrow", "gold", "icon", "varrow", "smallnum", "hero", "mage"};
        // The shared sprites are loaded before any scene is built.
        for (int i = 0; i < shared.length; i++) AssetLoader.load("/share.bin", shared[i]);
        this.field = new FieldScreen(this);
        this.scenes = new Scene[] {new MainMenuScreen(this), new SlideshowScreen(this), new ShopScreen(this),
            new EquipmentScreen(this), this.field, new EndScreen(this)};
        this.battle = new Battle(this);
        // stage must already be a valid index, because switchScene deactivates scenes[stage]
        // before activating the new one; here scene 1 is deactivated and then activated again.
        this.stage = 1;
        switchScene(1, 0);
    }

    public final void update() {
        this.dialog.update();
        if (this.turnCounter > 0) {
            this.battle.update();
            if (this.turnCounter == 0) this.battle.setActive(false);
        } else {
            this.scenes[this.stage].update();
        }
        // The check runs again after every command, so the rest of the queue waits once a command
        // leaves a message open or a battle running. Each command is removed before it runs;
        // commands a trigger appends go to the end and are run by this same loop.
        while (this.commands.size() > 0 && this.dialog.isClosed() && this.turnCounter == 0) {
            String[] command = (String[]) this.commands.elementAt(0);
            this.commands.removeElementAt(0);
            runCommand(command, false);
        }
    }

    public final void render(Graphics g) {
        this.scenes[this.stage].render(g);
        if (this.turnCounter > 0) this.battle.render(g);
        this.dialog.render(g);
    }

    public final void switchScene(int scene, int param) {
        this.canvas.setBusy(true, param);
        // The old scene is deactivated before the new one is activated, so the field drops its
        // sprites before the next scene loads its own.
        this.scenes[this.stage].setActive(false);
        this.stage = scene;
        this.scenes[scene].setActive(true);
        this.canvas.setBusy(false, param);
    }

    /**
     * Runs the command now, or with wait queues it to run once no message is open and no battle
     * runs. /scripts.txt holds the scripts that trigger queues, each under a line "#N".
     */
    public final void runCommand(String[] command, boolean wait) {
        // A queued command is run later by update's loop.
        if (wait) {
            this.commands.addElement(command);
            return;
        }
        String name = command[0];
        if (name.equals("stage")) {
            switchScene(Integer.parseInt(command[1]), Integer.parseInt(command[2]));
        } else if (name.equals("trigger")) {
            // The file is read on every trigger. Only lines under a header equal to "#" plus the
            // id are appended: "#3" matches script 3 but not "#30". They are queued, not run here.
            String[] lines = AssetLoader.readLines("/scripts.txt");
            boolean inScript = false;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("#")) inScript = lines[i].equals("#" + command[1]);
                else if (inScript) this.commands.addElement(AssetLoader.split(lines[i], ' '));
            }
        } else if (name.equals("reset")) {
            // Pending commands are dropped before the canvas releases its resources.
            this.commands.removeAllElements();
            this.canvas.releaseResources();
        } else if (name.equals("message")) {
            showMessage(Integer.parseInt(command[1]), command[2], command.length > 3 ? command[3] : null, false);
        } else if (name.equals("choose")) {
            // With dialogChoice 1, "choose 4 7" triggers script 7.
            runCommand(new String[] {"trigger", command[1 + this.dialogChoice]}, false);
        } else if (name.equals("shop")) {
            ShopScreen shop = (ShopScreen) this.scenes[2];
            // Listing ids opens the shop for buying those items; with none, buying is false and
            // the id list is empty.
            shop.buying = command.length > 1;
            shop.itemIds = new int[command.length - 1];
            for (int i = 1; i < command.length; i++) shop.itemIds[i - 1] = Integer.parseInt(command[i]);
            switchScene(2, 0);
        } else if (name.equals("battle")) {
            this.battleType = Integer.parseInt(command[1]);
            // Party members are added first, then monsters built fresh from /characters.txt and
            // flagged as monsters.
            for (int i = 0; i < this.party.size(); i++) this.battle.addUnit((Character) this.party.elementAt(i));
            for (int i = 2; i < command.length; i++) {
                Character monster = newCharacter(Integer.parseInt(command[i]));
                monster.isMonster = true;
                this.battle.addUnit(monster);
            }
            this.battle.setActive(true);
        } else if (name.equals("party")) {
            // Starts a new game: a fresh party, owned and equipped counts of every item in the
            // table set to 0, no gold, and the leader at the top-left cell.
            this.party.removeAllElements();
            for (int i = 1; i < command.length; i++) this.party.addElement(newCharacter(Integer.parseInt(command[i])));
            // Ids 1 to 255 cover the 256-slot item table except slot 0.
            for (int id = 1; id < 256; id++) {
                Item item = AssetLoader.getItem(id);
                if (item != null) item.count = item.used = 0;
            }
            this.gold = 0;
            this.field.col = this.field.row = 0;
        } else if (name.equals("gold")) {
            this.gold += Integer.parseInt(command[1]);
        } else if (name.equals("item")) {
            AssetLoader.changeStock(Integer.parseInt(command[1]), Integer.parseInt(command[2]));
        }
    }

    /**
     * A fresh character from the line of /characters.txt with this id.
     */
    private static Character newCharacter(int id) {
        // The whole file is scanned on each call. Matching on the id plus a space keeps id 1 from
        // matching a line that starts with "12 ". The result is null when no line has the id.
        String[] lines = AssetLoader.readLines("/characters.txt");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(id + " ")) {
                return new Character(lines[i]);
            }
        }
        return null;
    }

    /**
     * Speaker -1 shows no name; another number names the character with that id.
     */
    public final void showMessage(int speaker, String text, String options, boolean titleCard) {
        this.dialog.open(speaker < 0 ? null : newCharacter(speaker).name, text, options, titleCard);
    }

    /**
     * Writes the party, the gold, the item counts and the field position to the store "save" plus
     * the slot number.
     */
    public final boolean save(int slot) {
        // Layout: party size; per member its id, dead flag, equipIds, actions and the 12 stat
        // rows, each array length-prefixed; gold; count and used for ids 1 to 255, zeros where no
        // item exists; then col and row. Any exception gives false.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.party.size());
            for (int i = 0; i < this.party.size(); i++) {
                Character character = (Character) this.party.elementAt(i);
                out.writeInt(character.id);
                out.writeBoolean(character.dead);
                writeShorts(out, character.equipIds);
                writeShorts(out, character.actions);
                for (int row = 0; row < character.stats.length; row++) writeShorts(out, character.stats[row]);
            }
            out.writeInt(this.gold);
            for (int id = 1; id < 256; id++) {
                Item item = AssetLoader.getItem(id);
                out.writeInt(item == null ? 0 : item.count);
                out.writeInt(item == null ? 0 : item.used);
            }
            out.writeInt(this.field.col);
            out.writeInt(this.field.row);
            byte[] data = bytes.toByteArray();
            // The store is created when absent; slot 2 uses "save2".
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // The first addRecord in a new store gets id 1, the id load reads, and later saves
            // overwrite it.
            if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
            else store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false for an empty slot; else restores what save wrote and goes to the field.
     */
    public final boolean load(int slot) {
        try {
            // With false, opening a store that does not exist throws, and the catch turns that
            // into the false return for an empty slot.
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            this.party.removeAllElements();
            for (int i = in.readInt(); i > 0; i--) {
                // The member is rebuilt from /characters.txt, so name, sprite and race come from
                // the file; the saved fields then replace the rest.
                Character character = newCharacter(in.readInt());
                character.dead = in.readBoolean();
                character.equipIds = readShorts(in);
                character.actions = readShorts(in);
                for (int row = 0; row < character.stats.length; row++) character.stats[row] = readShorts(in);
                this.party.addElement(character);
            }
            this.gold = in.readInt();
            // All 255 pairs are read even where no item exists, so the read position stays in step
            // with what save wrote.
            for (int id = 1; id < 256; id++) {
                Item item = AssetLoader.getItem(id);
                int count = in.readInt();
                int used = in.readInt();
                if (item != null) {
                    item.count = count;
                    item.used = used;
                }
            }
            this.field.col = in.readInt();
            this.field.row = in.readInt();
        } catch (Exception e) {
            return false;
        }
        // The switch to the field happens only after every read succeeded.
        switchScene(4, 0);
        return true;
    }

    /**
     * The length prefix lets readShorts rebuild an array of the saved size.
     */
    private static void writeShorts(DataOutputStream out, short[] values) throws java.io.IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) out.writeShort(values[i]);
    }

    private static short[] readShorts(DataInputStream in) throws java.io.IOException {
        short[] values = new short[in.readInt()];
        for (int i = 0; i < values.length; i++) values[i] = in.readShort();
        return values;
    }

    public final void quit() {
        this.canvas.stop();
    }

    public final void learnSkill(int characterId, int itemId) {
        for (int i = 0; i < this.party.size(); i++) {
            Character character = (Character) this.party.elementAt(i);
            if (character.id == characterId) {
                // The skill id is appended to a copy one longer, for every party member with this
                // id.
                short[] actions = new short[character.actions.length + 1];
                System.arraycopy(character.actions, 0, actions, 0, character.actions.length);
                actions[character.actions.length] = (short) itemId;
                character.actions = actions;
            }
        }
    }
}
