/*
 * Shows three splash images from /other.bin in turn, centred on a white 128×128 screen, then runs
 * the stage command with 0 and 1. setActive loads the images on entry and unloads them on exit.
 * update advances pageIndex on a timer, and render reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Scene {
    private int timer;
    private int pageIndex;
    private String[] pageNames = new String[] {"other_0", "other_1", "other_2"};

    public LoadingScreen(GameCore game) {
        super(game);
    }

    /**
     * Images are loaded on entry and unloaded on exit, so getSprite in render is valid only while
     * this screen is active.
     */
    public final void setActive(boolean entering) {
        if (entering) {
            int i = 0;
            while (i < this.pageNames.length) {
                AssetLoader.load("/other.bin", this.pageNames[i]);
                ++i;
            }
            this.pageIndex = 0;
            this.timer = 0;
            return;
        }
        int i = 0;
        while (i < this.pageNames.length) {
            AssetLoader.unload(this.pageNames[i]);
            ++i;
        }
    }

    /**
     * A page advances once timer passes 13 × limit: 26 for pages 0 and 1, 52 for page 2, which is
     * the last page only while pageNames has three entries.
     */
    public final void update() {
        int limit = (this.pageIndex == 2) ? 4 : 2;
        if (this.timer > 13 * limit) {
            if (this.pageIndex < this.pageNames.length - 1) {
                ++this.pageIndex;
                this.timer = 0;
            } else {
                this.game.runCommand(new String[]{
                    "stage", "0", "1"
                }, false);
            }
        }
        ++this.timer;
    }

    public final void render(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 128, 128);
        Sprite sprite = AssetLoader.getSprite(this.pageNames[this.pageIndex]);
        sprite.drawAt(g, (128 - sprite.getFrameWidth()) / 2, (128 - sprite.getFrameHeight()) / 2);
    }
}
