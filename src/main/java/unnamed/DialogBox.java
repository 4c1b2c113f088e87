/*
 * Shows one modal message box at a time, either a centered title card or a bottom box that reveals
 * text two characters per render and pages two lines at a time. open raises modalCount and
 * lockCount on the GameCore, and closing lowers them again, so the counts stay paired. Paging is
 * shared between render and update: render grows textLength and marks a full page by clearing
 * textDone, then update waits for a key to resume at charIndex or close the box. Option strings
 * separated by '|' are drawn in a row under the text, and the chosen index is written to
 * dialogChoice on close.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    public GameCore context;
    private boolean active;
    
    public int x;
    public int y;
    
    private String title;
    private String text;
    private String options;
    private Vector optionList = new Vector();
    private int selectedOption;
    
    private int charIndex;
    private int textLength;
    private boolean titleCard;
    /**
     * True while text is still being revealed; false once the text is fully shown or a page is
     * full.
     */
    private boolean textDone;
    /**
     * True from a page break until the key that resumes it; the character that did not fit may be
     * the last one, so textLength alone does not tell the last page.
     */
    private boolean pageFull;
    private int frameCount;
    private int pauseFrames;
    
    private int width;
    private int height;

    public DialogBox(GameCore context) {
        this.context = context;
    }

    /**
     * Callers take input only while no dialog is open.
     */
    public final boolean isClosed() {
        return !this.active;
    }

    public final void open(String title, String text, String options, boolean isTitleCard) {
        // A second open while one is showing is ignored, so the first message wins.
        if (this.active) return;
        
        this.context.modalCount++;
        this.context.lockCount++;
        
        this.title = title;
        this.text = text;
        this.options = options;
        this.titleCard = isTitleCard;
        this.textDone = true;
        this.active = true;
        this.pauseFrames = 0;
        this.textLength = 0;
        this.charIndex = 0;

        // A title card is sized to its text and shown whole at once. A normal box is 112 by 36 at
        // x 8, y 84.
        if (isTitleCard) {
            // Centered one-line box
            this.width = Painter.stringWidth(text) + 2;
            this.height = 16 + 2;
            this.x = (128 - this.width) / 2;
            this.y = (128 - this.height) / 2;
            this.textLength = text.length(); // Draw instantly
        } else {
            // Two-line box at the bottom
            this.width = 128 - 8 * 2;
            this.height = 36;
            this.x = 8;
            this.y = 128 - this.height - 8;
        }

        if (options != null) {
            this.selectedOption = 0;
            this.optionList.removeAllElements();
            int start = 0;
            // "是|否" gives two options; a string without '|' gives one, and a trailing '|' adds an
            // empty final option.
            for (int i = 0; i < options.length(); i++) {
                if (options.charAt(i) == '|') {
                    this.optionList.addElement(options.substring(start, i));
                    start = i + 1;
                }
            }
            this.optionList.addElement(options.substring(start, options.length()));
        }
    }

    public final void update() {
        if (!this.active) return;
        
        if (this.textDone) {
            this.pauseFrames = 0;
        } else {
            boolean close = false;
            if (this.titleCard) {
                // A title card closes on the 17th update after its text is fully shown.
                this.pauseFrames++;
                if (this.pauseFrames > 16) {
                    close = true;
                }
            } else {
                if (Input.isPressed(4)) {
                    this.textDone = true;
                    // Render set textLength to one past the first character that did not fit, so
                    // charIndex now points at that character and the next page starts there.
                    this.charIndex = this.textLength - 1;
                    // Only a key press on the last page closes the box; earlier pages only resume
                    // revealing.
                    if (this.textLength == this.text.length()) {
                        close = true;
                    }
                    if (this.pageFull) {
                        close = false;
                        this.pageFull = false;
                    }
                }
                if (this.options != null) {
                    if (Input.isPressed(3)) {
                        this.selectedOption--;
                        if (this.selectedOption < 0) this.selectedOption = 0;
                    }
                    if (Input.isPressed(1)) {
                        this.selectedOption++;
                        if (this.selectedOption >= this.optionList.size()) this.selectedOption = this.optionList.size() - 1;
                    }
                }
                // Input is cleared so the keys used by the dialog do not also reach the scene.
                Input.clear();
            }

            if (close) {
                if (this.options != null) this.context.dialogChoice = this.selectedOption;
                this.active = false;
                this.context.modalCount--;
                this.context.lockCount--;
            }
        }
        this.frameCount++;
    }

    public final void render(Graphics g) {
        if (!this.active) return;
        
        Painter.drawPanel(g, this.x, this.y, this.width, this.height, 4);
        
        int marginX = 0;
        int drawY = this.y;
        int drawX = this.x + marginX;
        int linesDrawn = 0;
        
        g.setColor(0xffffff);
        // The speaker name and a full-width colon appear only on the first page.
        if (this.charIndex == 0 && this.title != null) {
            g.setColor(0xffff00);
            g.drawString(this.title, drawX, drawY, 0);
            drawX += Painter.stringWidth(this.title);
            g.drawChar('：', drawX, drawY, 0);
            drawX += Painter.charWidth('：');
            g.setColor(0xffffff);
        }

        // Escapes are processed for every character, including those before charIndex, so a color
        // set on an earlier page still applies.
        for (int i = 0; i < this.textLength; i++) {
            // Escapes: \b yellow, \c white, \n line break
            if (this.text.charAt(i) == '\\') {
                char cmd = this.text.charAt(i + 1);
                if (cmd == 'b') g.setColor(0xffff00);
                if (cmd == 'c') g.setColor(0xffffff);
                // A line break pushes drawX past the right edge, so the next visible character
                // wraps to a new line.
                if (cmd == 'n' && i >= this.charIndex) {
                    drawX += this.width;
                }
                // An escape at the end of the revealed text extends textLength by one so the
                // character after it is still drawn.
                if (i >= this.textLength - 1) {
                    this.textLength++;
                }
                i++;
                // For a \" escape the loop falls through and draws the quote character itself.
                if (cmd != '"') continue;
            }
            
            if (i >= this.charIndex) {
                // In a normal box a line wraps once it passes 96 pixels. The second wrap ends the
                // page: textLength stops at the character that did not fit and reveal pauses.
                if (!this.titleCard && drawX - this.x > this.width - 16 - marginX) {
                    linesDrawn++;
                    if (linesDrawn >= 2) {
                        this.textLength = i + 1;
                        this.textDone = false;
                        this.pageFull = true;
                        break;
                    }
                    drawX = this.x + marginX;
                    drawY += 16 + 2;
                }
                g.drawSubstring(this.text, i, 1, drawX, drawY, 0);
                drawX += Painter.charWidth(this.text.charAt(i));
            }
        }
        
        // Two characters are revealed per render until the text is complete, and then textDone is
        // cleared so update takes input.
        if (this.textDone) {
            int maxLen = this.text.length();
            if (this.textLength < maxLen) {
                this.textLength += 2;
                if (this.textLength >= maxLen) this.textLength = maxLen;
            } else {
                this.textDone = false;
            }
        }

        // Options appear only after the text has stopped revealing.
        if (this.textDone || this.options == null) return;
        
        drawY = drawY + 16 + 2;
        drawX = this.x + marginX;
        
        for (int i = 0; i < this.optionList.size(); i++) {
            String opt = (String) this.optionList.elementAt(i);
            int optWidth = Painter.stringWidth(opt);
            
            if (i == this.selectedOption) {
                g.setColor(0xBDB300);
                // The selected option gets a highlight 8 pixels wider than its text, and each
                // option then moves drawX by the same width.
                g.fillRect(drawX, drawY + 2, optWidth + 8, 16 + 2);
            }
            
            g.setColor(0xffffff);
            g.drawString(opt, drawX + 4, drawY + 2, 0);
            drawX += optWidth + 8;
        }
    }
}
