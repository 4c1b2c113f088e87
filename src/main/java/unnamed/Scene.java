package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCore activates and deactivates it and calls update and render once a
 * frame; NestedMenu calls the three hooks back while it paints the menu levels.
 */
public abstract class Scene {
    public GameCore game;
    public boolean active;

    public Scene(GameCore game) {
        this.game = game;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public boolean isLevelVisible(int level) {
        return true;
    }

    public boolean paintLevel(Graphics g, int level) {
        return false;
    }

    public boolean paintItem(Graphics g, int level, Object item, int row, int x, int y) {
        return false;
    }
}
