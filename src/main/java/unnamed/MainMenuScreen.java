/*
 * Runs the title and main menu. Three clouds drift across a sky-blue 128×128 screen, and a title
 * image shows for the first 56 updates before a four-list NestedMenu takes over. update reads
 * the list and selection the menu reports and calls the core to start a script, check a save
 * slot or leave. render hands drawing to the menu, which calls paintLevel back so the help
 * list can be drawn as a scrolling text page. Help scrolling is split across both methods: update
 * sets a direction and timer from keys, and paintLevel applies the step, so scrolling depends on
 * render following update each frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Scene {
    private Vector mainItems = new Vector();
    private Vector slotItems = new Vector();
    private Vector helpItems = new Vector();
    private Vector volumeItems = new Vector();
    private NestedMenu menu;

    /**
     * Placeholder item that is the only entry of list 2, so the help list has one row to select
     * while paintLevel draws the text page over it.
     */
    private Item helpItem;
    private String helpText;
    /**
     * Help text offset in lines; stays between 6 - lines and 0, so it is zero or negative and
     * moves the text upward.
     */
    private int helpScroll;
    private int helpScrollDir;
    /**
     * Shared between update and paintLevel: it is set to 3, bumped to 4 by update, and paintLevel
     * scrolls once it is above 3 and then drops it to 1.
     */
    private int scrollTimer;
    /**
     * Counts updates up to 56; until then input is ignored and render shows the title instead of
     * the menu.
     */
    private int introFrames;
    
    private int[] cloudX;
    private int[] cloudY;
    private int[] cloudSpeed;

    public MainMenuScreen(GameCore core) {
        super(core);
        // One row of shorts per list, in the same order as the four vectors passed alongside.
        this.menu = new NestedMenu(
            new Vector[] {mainItems, slotItems, helpItems, volumeItems},
            new short[][] {
                new short[] {70, 5, 0, 1, 1, -1, -1},
                new short[] {52, 3, 0, 1, 1, -1, -1},
                new short[] {0,  1, 0, 0, 0, -1, -1},
                new short[] {42, 4, 0, 1, 1, -1, -1}
            });

        this.helpItem = new Item(0, (byte) 0, "无", "", (short) 0, null, null);
        this.helpText =
            "人物和菜单的操作统一如下|" +
            "\\b上：\\c方向键或２|\\b下：\\c方向键或５|\\b左：\\c方向键或４|\\b右：\\c方向键或６|" +
            "\\b确定：\\c右键或３|\\b取消：\\c左键或１||" +
            "贴心设定|\\b奔跑：\\c双击方向键启动自动行走||" +
            "样例游戏旗下小组|ＸＹＺ．ｔｅａｍ|倾力制作|play.games.example|mobile.games.example";
            
        // Clouds start at x 0, so the first update respawns all three with random positions and
        // speeds.
        this.cloudX = new int[3];
        this.cloudY = new int[3];
        this.cloudSpeed = new int[3];
        
        // The int array lines up with the list numbers handled in update: 1 for save slots, 2 for
        // help, 3 for volume; the two -1 entries, new story and exit, are acted on directly in
        // update.
        Painter.addEntries(this.mainItems, new String[] {"新的故事", "继续游戏", "操作指南", "声音选项", "退出游戏"}, null, new int[] {-1, 1, 2, 3, -1});
        Painter.addEntries(this.slotItems, new String[] {"记录一", "记录二", "记录三"}, null, null);
        this.helpItems.addElement(this.helpItem);
        Painter.addEntries(this.volumeItems, new String[] {"关闭", "较小", "中等", "较大"}, null, null);
    }

    /**
     * Loading starts the looping title music; unloading stops it before freeing the two sprites,
     * so the next scene starts silent.
     */
    public final void setActive(boolean load) {
        if (load) {
            AssetLoader.load("/sprite/39.png", "cloud");
            AssetLoader.load("/other/3.png", "title");
            SoundPlayer.getInstance().play("0.mid", -1);
        } else {
            SoundPlayer.getInstance().stop();
            AssetLoader.unload("cloud");
            AssetLoader.unload("title");
        }
    }

    public final void update() {
        for (int i = 0; i < this.cloudX.length; i++) {
            this.cloudX[i] -= this.cloudSpeed[i];
            // A cloud is drawn with its right edge at cloudX, so it respawns only when fully off
            // the left side. For i = 2 and random returning 3 each time: x = 256 + 30 = 286, y = 5
            // + 15 + 64 = 84, speed = 5.
            if (this.cloudX[i] <= 0) {
                this.cloudX[i] = 256 + Painter.random(10) * 10;
                this.cloudY[i] = 5 + Painter.random(10) * 5 + i * 128 / 4;
                this.cloudSpeed[i] = 2 + Painter.random(4);
            }
        }
        
        if (this.introFrames < 56) {
            this.introFrames++;
            return;
        }
        
        // The menu takes input only while no message box is showing.
        if (this.game.dialog.isClosed()) {
            int action = this.menu.handleInput();
            int list = this.menu.getLevelColumn(this.menu.depth);
            int selection = this.menu.getLevelRow(this.menu.depth);
            
            switch (list) {
                case 0: // Main menu
                    if (action == 2) {
                        if (selection == 0) {
                            this.game.runCommand(new String[] {"trigger", "0"}, false);
                        }
                        if (selection == 3) {
                            // Before the volume list opens, the cursor is placed on the level
                            // currently saved.
                            this.menu.setSavedRow(3, GameCanvas.savedLevel);
                        }
                        if (selection == 4) {
                            this.game.quit();
                            return;
                        }
                    }
                    break;
                    
                case 1: // Save slots
                    // Slots are numbered from 1, so selection 0 checks slot 1; a locked slot shows
                    // a message and the frame ends there.
                    if (action == 2 && !this.game.load(selection + 1)) {
                        this.game.showMessage(-1, "无效存档", null, true);
                        return;
                    }
                    break;
                    
                case 2: // Help Scroll
                    // If key 0 stays pressed, the next frame finds scrollTimer 1, falls into the
                    // reset branch and zeroes the timer, so a held key scrolls on every second
                    // frame.
                    if (Input.isPressed(0) && this.scrollTimer == 0) {
                        this.helpScrollDir = 1;
                        this.scrollTimer = 3;
                    } else if (Input.isPressed(2) && this.scrollTimer == 0) {
                        this.helpScrollDir = -1;
                        this.scrollTimer = 3;
                    } else {
                        this.helpScrollDir = 0;
                    }
                    
                    if (this.helpScrollDir != 0) {
                        this.scrollTimer++;
                    } else {
                        this.scrollTimer = 0;
                    }
                    return;
                    
                case 3: // Volume Select
                    if (action == 2) {
                        // The four entries give volumes 0, 33, 66 and 99, and GameCanvas writes
                        // savedLevel to the record store on exit.
                        SoundPlayer.getInstance().setVolume(selection * 33);
                        GameCanvas.savedLevel = selection;
                        this.menu.pendingBack = 1;
                    }
                    break;
            }
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x23abff);
        g.fillRect(0, 0, 128, 128);
        
        Sprite cloud = AssetLoader.getSprite("cloud");
        for (int i = 0; i < this.cloudX.length; i++) {
            // x is the cloud's right edge, so subtracting the frame width places the sprite to its
            // left.
            cloud.drawAt(g, this.cloudX[i] - cloud.getFrameWidth(), this.cloudY[i]);
        }
        
        if (this.introFrames < 56) {
            Sprite title = AssetLoader.getSprite("title");
            title.drawAt(g, (128 - title.getFrameWidth()) / 2, (128 - title.getFrameHeight()) / 2);
        } else {
            this.menu.paint(this, g);
        }
    }

    public final boolean paintLevel(Graphics g, int level) {
        if (this.menu.getLevelColumn(level) == 2) {
            Painter.drawPanel(g, 5, 10, 128 - 5 * 2, 128 - 10 * 2, 2);
            g.setClip(5, 10, 128 - 16, 128 - 10 * 2);
            
            // With helpScroll at -3, the text starts at y = 10 - 54 = -44, since each line takes
            // 18 pixels; the clip hides what falls outside the panel.
            int lines = Painter.drawWrappedText(g, this.helpText, 5, 10 + this.helpScroll * 18, 128 - 16);
            
            if (this.scrollTimer > 3) {
                this.helpScroll += this.helpScrollDir;
                // Keeps at least six lines visible: with 20 lines, helpScroll stops at -14.
                if (this.helpScroll < 6 - lines) this.helpScroll = 6 - lines;
                if (this.helpScroll > 0) this.helpScroll = 0;
                this.scrollTimer = 1;
            }
            
            // Scrollbar
            g.setClip(0, 0, 128, 128);
            int scrollbarHeight = 128 - 10 * 2;
            g.setColor(0x666666);
            g.fillRect(128 - 8, 10, 3, scrollbarHeight);
            
            g.setColor(0xaaaaaa);
            // With 108-pixel track and 20 lines: bar height 6 * 108 / 20 = 32; at helpScroll -14
            // the offset is 75, and 75 + 32 = 107 is within 2 of 108, so the height becomes 33 and
            // the bar reaches the track end despite integer rounding.
            int barHeight = 6 * scrollbarHeight / lines;
            int barOffset = -this.helpScroll * scrollbarHeight / lines;
            if (Math.abs(barOffset + barHeight - scrollbarHeight) < 2) {
                barHeight = scrollbarHeight - barOffset;
            }
            g.fillRect(128 - 8, 10 + barOffset, 3, barHeight);
            
            return true;
        }
        return false;
    }
}
