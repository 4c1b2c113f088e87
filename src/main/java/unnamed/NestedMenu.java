/*
 * Runs a stack of nested menu lists. handleInput first applies any open or close request left by
 * the previous call, then reads keys, moves a wrapping cursor and records a new request. Each open
 * level keeps its list index, selected row and scroll window in levelStack, while the current
 * level works from cursor, scrollTop and scrollBottom. paint draws each level the Scene marks
 * visible, from the bottom of the stack up, and lets the Scene take over whole levels or single
 * items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NestedMenu {
  /**
   * Item or Character vectors indexed by list number; an item's submenu field names another index
   * here, and a negative one opens nothing.
   */
  private Vector[] lists;
  /**
   * One row per list: [0] width, [1] visible rows, [2] info lines below the rows, [3] zero to
   * always open at row 0, [4] nonzero to center labels, [5] and [6] position, where -1 centers on
   * the 128-pixel screen.
   */
  private short[][] layouts;
  /**
   * Last row chosen in each list, reused when that list is opened again.
   */
  private int[] savedRows;
  // Four ints per open level: list index, selected row, first visible row, end of visible rows.
  private int[] levelStack = new int[20];
  /**
   * Per level; when set, every visible row of that level is highlighted.
   */
  private boolean[] expanded = new boolean[20];
  public int depth;
  private int currentList;
  private int cursor;
  /**
   * Number of levels handleInput pops before it reads keys.
   */
  public int pendingBack;
  /**
   * +1 opens targetList, -1 pops a level; applied at the start of the next handleInput call.
   */
  private int pendingMove;
  private int targetList;
  private int scrollTop;
  private int scrollBottom;
  /**
   * Frames the up key has been held, counted modulo 3 so a held key repeats.
   */
  private int upRepeat;
  private int downRepeat;
  public int width;
  public int height;
  public int x;
  public int y;
  public int infoLines;
  public int scrollBarWidth;
  public int border = 4;

  public NestedMenu(Vector[] lists, short[][] layouts) {
    this.lists = lists;
    this.layouts = layouts;
    this.savedRows = new int[lists.length];
    reset();
  }

  private int savedRowFor(int list) {
    // A zero layout flag [3] makes the list forget its row and always open at the top.
    if (this.layouts[list][3] == 0) {
        return 0;
    }
    return this.savedRows[list];
  }

  public final void reset() {
    this.currentList = 0;
    this.depth = 0;
    this.levelStack[0] = this.levelStack[1] = 0;
    this.pendingMove = 0;
    this.pendingBack = 0;
    this.cursor = savedRowFor(this.currentList);
    clampScroll();
  }

  /**
   * level << 2 is the start of that level's four-int record, so level 2 reads index 8.
   */
  public final int getLevelColumn(int level) { return this.levelStack[(level << 2)]; }

  public final int getLevelRow(int level) { return this.levelStack[(level << 2) + 1]; }

  public final Object getLevelItem(int level) {
    Vector items = this.lists[this.levelStack[(level << 2)]];
    // An empty list yields null instead of indexing row 0.
    return items.size() > 0 ? items.elementAt(this.levelStack[(level << 2) + 1]) : null;
  }

  public final void setSavedRow(int list, int row) {
    // Updates every open level showing this list, so returning to a lower level also lands on the
    // new row.
    for (int level = 0; level <= this.depth; level++) {
      if (list == this.levelStack[(level << 2)]) {
          this.levelStack[(level << 2) + 1] = row;
      }
    }
    this.savedRows[list] = row;
    if (this.currentList == list) {
        this.cursor = row;
    }
  }

  public final void setExpanded(int level, boolean value) { this.expanded[level] = value; }

  // Opens the target list as a new level or returns to the previous level.
  private void applyNavigation() {
    // A negative targetList drops the request. Before going deeper, the current window is saved so
    // popping restores the same scroll.
    if ((this.pendingMove > 0) && (this.targetList >= 0)) {
      this.levelStack[((this.depth << 2) + 2)] = this.scrollTop;
      this.levelStack[((this.depth << 2) + 3)] = this.scrollBottom;
      this.depth += 1;
      this.currentList = this.targetList;
      // scrollTop still holds the parent's value here; clampScroll fits it to the new list's size
      // and cursor.
      this.cursor = savedRowFor(this.currentList);
      this.levelStack[(this.depth << 2)] = this.currentList;
      this.levelStack[((this.depth << 2) + 1)] = this.cursor;
      clampScroll();
    }
    if (this.pendingMove < 0) {
      // Clears expanded on the level being left, so a list opened later at that depth starts
      // unexpanded.
      setExpanded(this.depth, false);
      this.depth -= 1;
      this.currentList = this.levelStack[(this.depth << 2)];
      this.cursor = this.levelStack[((this.depth << 2) + 1)];
      this.scrollTop = this.levelStack[((this.depth << 2) + 2)];
      this.scrollBottom = this.levelStack[((this.depth << 2) + 3)];
    }
    this.pendingMove = 0;
  }

  private void moveCursor(int delta) {
    // Adding size before the modulo keeps the result non-negative: size 6, cursor 0, delta -1
    // gives 5. Callers move only on non-empty lists, so size is never zero here.
    this.cursor = ((this.cursor + delta + this.lists[this.currentList].size()) % this.lists[this.currentList].size());
    clampScroll();
  }

  // Keeps the cursor inside the list and the visible window around the cursor.
  private void clampScroll() {
    int size = this.lists[this.currentList].size();
    if (this.cursor < 0) {
        this.cursor = 0;
    }
    if (this.cursor >= size) {
        // An out-of-range cursor restarts at row 0, not at the last row.
        this.cursor  = 0;
    }
    if (this.scrollTop <= 0) {
      this.scrollTop = 0;
      this.scrollBottom = this.layouts[this.currentList][1];
    }
    // Slides the window up while it runs past the end of the list.
    while ((this.scrollTop > 0) && (size < this.scrollBottom)) {
      this.scrollTop -= 1;
      this.scrollBottom = (this.scrollTop + this.layouts[this.currentList][1]);
    }
    if (this.cursor < this.scrollTop) {
        this.scrollTop = this.cursor;
        this.scrollBottom = (this.scrollTop + this.layouts[this.currentList][1]);
    }
    if (this.cursor < this.scrollBottom) {
      return;
    }
    // A cursor below the window becomes its last row: with 5 rows and cursor 7, bottom becomes 8
    // and top 3.
    this.scrollBottom = (this.cursor + 1);
    this.scrollTop = (this.scrollBottom - this.layouts[this.currentList][1]);
  }

  public final int handleInput() {
    // pendingBack of n pops n levels: each pass applies the pending move, then queues another -1.
    while ((this.pendingMove != 0) || (this.pendingBack > 0)) {
      applyNavigation();
      if (this.pendingBack > 0) {
        this.pendingMove = -1;
        this.pendingBack -= 1;
      }
    }
    clampScroll();

    // Stores the live cursor so getLevelRow and getLevelItem see it for the current level.
    this.levelStack[(this.depth << 2) + 1] = this.cursor;
    if (this.lists[this.currentList].size() > 0) {
      if (Input.isPressed(0)) {
        // The counter runs 1, 2, 0, 1, ... so the cursor moves on the first frame and on every
        // third frame after.
        this.upRepeat = ((this.upRepeat + 1) % 3);
        if (this.upRepeat == 1) {
          moveCursor(-1);
          return 1;
        }
      } else {
        this.upRepeat = 0;
      }

      if (Input.isPressed(2)) {
        this.downRepeat = ((this.downRepeat + 1) % 3);
        if (this.downRepeat == 1) {
          moveCursor(1);
          return 1;
        }
      } else {
        this.downRepeat = 0;
      }
      if (Input.isPressed(4)) {
        Input.clear();
        // Opening is only requested here; the level changes on the next handleInput call, and 2
        // reports the selection.
        this.pendingMove = 1;
        Object item = this.lists[this.currentList].elementAt(this.cursor);
        this.targetList = item instanceof Item ? ((Item) item).submenu : ((Character) item).submenu;
        this.savedRows[this.currentList] = this.cursor;
        return 2;
      }
    }
    // Works on empty lists too; at depth 0 it only returns 3 and leaves the stack unchanged.
    if (Input.isPressed(5)) {
      Input.clear();
      if (this.depth > 0) {
          this.pendingMove = -1;
      }
      this.savedRows[this.currentList] = this.cursor;
      return 3;
    }
    return 0;
  }

  public final void paint(Scene screen, Graphics g) {
    for (int level = 0; level <= this.depth; level++) {
      if (screen.isLevelVisible(level)) {
        int list = this.levelStack[(level << 2)];
        // Lower levels draw from their saved records, the top level from the live cursor and
        // window.
        int selected = level == this.depth ? this.cursor : this.levelStack[((level << 2) + 1)];
        int top = level == this.depth ? this.scrollTop : this.levelStack[((level << 2) + 2)];
        int bottom = level == this.depth ? this.scrollBottom : this.levelStack[((level << 2) + 3)];

        Vector items = this.lists[list];
        // These public fields are overwritten per level, so afterwards they hold the geometry of
        // the last level painted.
        this.width = this.layouts[list][0];
        this.height = (this.layouts[list][1] * 14);
        this.infoLines = this.layouts[list][2];
        if (this.infoLines != 0) {
            this.height += (this.infoLines * 14 + 8);
        }
        this.x = this.layouts[list][5];
        this.y = this.layouts[list][6];
        if (this.x == -1) {
            // A width of 100 gives x = 14.
            this.x = ((128 - this.width) / 2);
        }
        if (this.y  == -1) {
            this.y = ((128 - this.height) / 2);
        }
        Object selectedItem = null;
        // A true return means the Scene drew this level itself and the default drawing is skipped.
        if (!screen.paintLevel(g, level)) {
          Painter.drawPanel(g, this.x, this.y, this.width, this.height, this.border);

          // Six pixels are taken from the highlight and centering width, although the bar itself
          // is three wide.
          this.scrollBarWidth = (items.size() > this.layouts[list][1] ? 6 : 0);
          if (this.scrollBarWidth > 0) {
            g.setColor(6710886);
            g.fillRect(this.x + this.width - 3, this.y, 3, this.layouts[list][1] * 14);
            g.setColor(11184810);
            // Scales window position and size from items to pixels: 5 rows, 12 items, top 7 give
            // barY 490/12 = 40 and height 350/12 = 29; 69 is within 2 of 70, so the height becomes
            // 30 and the bar ends flush with the rows.
            int barY = top * 14 * this.layouts[list][1] / items.size();
            int barHeight = 14 * this.layouts[list][1] * this.layouts[list][1] / items.size();
            if (Math.abs(barY + barHeight - 14 * this.layouts[list][1]) < 2) {
                barHeight = 14 * this.layouts[list][1] - barY;
            }
            g.fillRect(this.x + this.width - 3, this.y + barY, 3, barHeight);
          }
          for (int row = top; (row < items.size()) && (row < bottom); row++) {
            int rowOffset = 14 * (row - top);
            int textX = this.x + 3;
            int textY = this.y + rowOffset;
            Object item = items.elementAt(row);
            // With expanded set, every row is highlighted and selectedItem ends as the last row
            // drawn.
            if ((selected == row) || this.expanded[level]) {
              selectedItem = item;

              g.setColor(12432128);
              g.fillRect(this.x,
                         this.y + rowOffset,
                         this.layouts[list][0] - this.scrollBarWidth, 14);
            }
            g.setColor(16777215);
            if (!screen.paintItem(g, level, item, row, textX, textY)) {
              String label = item instanceof Item ? ((Item) item).name : ((Character) item).name;

              short[] icons = item instanceof Item ? ((Item) item).icons : null;
              int iconOffset = 0;
              if (icons != null) {
                AssetLoader.getSprite("icon").drawFrame(g, icons[0], textX - 1, textY);
                // Resets the clip to the whole 128x128 screen after the sprite is drawn.
                g.setClip(0, 0, 128, 128);
                iconOffset = 12;
              }
              if (this.layouts[list][4] != 0) {
                // Centered labels ignore the icon offset and center within the width left of the
                // scroll bar.
                int centerOffset = (this.width - this.scrollBarWidth - Painter.stringWidth(label)) / 2;
                g.drawString(label, this.x + centerOffset + 1, textY, 0);
              } else {
                g.drawString(label, textX + iconOffset, textY, 0);
              }
            }
          }

          if ((selectedItem != null) && (this.infoLines > 0)) {
            // The separator sits just under the rows and spans the panel plus its borders; only
            // Item values carry a description.
            int lineY = this.y + this.layouts[list][1] * 14 + this.border;
            g.setColor(11711154);
            g.drawLine(this.x - this.border, lineY + 1, this.x + this.width + this.border, lineY + 1);
            String description = selectedItem instanceof Item ? ((Item) selectedItem).description : null;
            if (description != null) {
              g.setColor(16777215);
              Painter.drawWrappedText(g, description, this.x, lineY + this.border + 2, this.width);
            }
          }
        }
      }
    }
  }
}
