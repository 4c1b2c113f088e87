/*
 * Plays three full-screen pictures from /other.bin, each centred on white, then runs the stage 0 1
 * command after the last one. The pictures are loaded when the screen activates and unloaded when
 * it deactivates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideshowScreen extends Scene {
	private int timer;
	private int pageIndex;
	private String[] pageFiles;
	
	public SlideshowScreen(GameCore game){
		super(game);
		pageFiles=new String[]{"other_0","other_1","other_2"};
	}
	
	public final void setActive(boolean active){
		if(active){
			for(int i=0;i<this.pageFiles.length;i++) AssetLoader.load("/other.bin",pageFiles[i]);
			pageIndex=0;
			timer=0;
		}else{
			for(int i=0;i<this.pageFiles.length;i++) AssetLoader.unload(pageFiles[i]);
		}
	}
	
	public final void update(){
		// Page 2 holds twice as long. Timer is checked before it is incremented, so pages 0 and 1
		// advance when timer reaches 29, and page 2 finishes at 57.
		final int limit=(pageIndex==2)?4:2;
		if(this.timer>14*limit){
			if(this.pageIndex<this.pageFiles.length-1){
				this.pageIndex++;
				this.timer=0;
			}else this.game.runCommand(new String[]{"stage","0","1"},false);
		}
		this.timer++;
	}
	
	public final void render(final Graphics g){
		g.setColor(16777215);
		g.fillRect(0,0,128,128);
		final Sprite sprite=AssetLoader.getSprite(this.pageFiles[this.pageIndex]);
		sprite.drawAt(g,(128-sprite.getFrameWidth())/2,(128-sprite.getFrameHeight())/2);
	}
}
