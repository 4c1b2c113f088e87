/*
 * Runs the field grid. The constructor reads /events.txt once into split fields. setActive loads
 * or drops each event's sprite from /field.bin as the scene is entered or left, and render draws
 * those sprites, then the leader's sprite at col, row. update does nothing while a message is open
 * or script commands are queued, so moving and triggering cannot interleave with a running script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The field: an 8 by 8 grid of 16-pixel cells. The leader moves one cell a press; confirm on a
 * cell with an event (a line "col row sprite trigger" of /events.txt) runs its trigger, and cancel
 * opens the in-game menu.
 */
public final class FieldScreen extends Scene {
    public int col;
    public int row;
    private String[][] events;

    public FieldScreen(GameCore game) {
        super(game);
        String[] lines = AssetLoader.readLines("/events.txt");
        this.events = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) this.events[i] = AssetLoader.split(lines[i], ' ');
    }

    /**
     * GameCore.switchScene calls this; render looks each event sprite up by name, so the field
     * must be activated before it is drawn.
     */
    public final void setActive(boolean active) {
        for (int i = 0; i < this.events.length; i++) {
            if (active) AssetLoader.load("/field.bin", this.events[i][2]);
            else AssetLoader.unload(this.events[i][2]);
        }
    }

    public final void update() {
        if (!this.game.dialog.isClosed() || this.game.commands.size() > 0) return;
        int col = this.col;
        int row = this.row;
        if (Input.isPressed(0)) row--;
        if (Input.isPressed(1)) col++;
        if (Input.isPressed(2)) row++;
        if (Input.isPressed(3)) col--;
        // Input.clear keeps a held key from moving again next frame. Clamping keeps the cell in
        // 0..7: left at col 0 gives -1, stored as 0.
        if (col != this.col || row != this.row) {
            Input.clear();
            this.col = Math.max(0, Math.min(7, col));
            this.row = Math.max(0, Math.min(7, row));
        }
        if (Input.isPressed(4)) {
            Input.clear();
            // Every event on the cell fires, in file order; a trigger only appends its script to
            // the command queue.
            for (int i = 0; i < this.events.length; i++) {
                if (Integer.parseInt(this.events[i][0]) == this.col && Integer.parseInt(this.events[i][1]) == this.row) {
                    this.game.runCommand(new String[] {"trigger", this.events[i][3]}, false);
                }
            }
        }
        // Scene 3 is the in-game menu.
        if (Input.isPressed(5)) {
            Input.clear();
            this.game.switchScene(3, 0);
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x3c8c3c);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0x347a34);
        for (int i = 16; i < 128; i += 16) {
            g.drawLine(i, 0, i, 127);
            g.drawLine(0, i, 127, i);
        }
        for (int i = 0; i < this.events.length; i++) {
            AssetLoader.getSprite(this.events[i][2]).drawAt(g, Integer.parseInt(this.events[i][0]) * 16, Integer.parseInt(this.events[i][1]) * 16);
        }
        Character leader = (Character) this.game.party.elementAt(0);
        AssetLoader.getSprite(leader.spriteId).drawAt(g, this.col * 16, this.row * 16);
    }
}
