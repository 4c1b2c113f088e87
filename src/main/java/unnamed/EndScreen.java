/*
 * Shows a black 128x128 screen with white centred text: 游戏结束 if the first party member is dead,
 * otherwise 游戏通关. In either state, the reset command runs once frameCount reaches 28.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏结束界面，Game over 或 游戏通关
 */
public final class EndScreen extends Scene {
	private int state;
	private int frameCount;
	
	public EndScreen(GameCore game){
		super(game);
	}
	
	public final void setActive(boolean active){
		if(active){
			// state follows the first party member: dead gives state 0 (游戏结束), otherwise state 1
			// (游戏通关).
			Character hero=((Character)game.party.elementAt(0));
			// 根据主角的状态决定显示的内容
			if(hero.dead) state=0;
			if(!hero.dead) state=1;
		}
	}
	
	public final void update(){
		// frameCount goes up once per update, so the text stays up for 28 updates before the reset
		// command runs.
		if(state==0&&frameCount==28) {
			game.runCommand(new String[]{"reset"},true);
		}
		if(state==1&&frameCount==28) {
			game.runCommand(new String[]{"reset"},true);
		}
		frameCount++;
	}
	
	public final void render(Graphics g){
		g.setClip(0,0,128,128);
		g.setColor(0);
		g.fillRect(0,0,128,128);
		if(state==0){
			g.setColor(16777215);
			String text="游戏结束";
			// This centres the text horizontally. For example, a width of 64 starts it at
			// (128-64)/2 = 32.
			g.drawString(text,(128-Painter.stringWidth(text))/2,56,0);
		}
		if(state==1){
			g.setColor(16777215);
			String text="游戏通关";
			g.drawString(text,(128-Painter.stringWidth(text))/2,56,0);
		}
	}
}
