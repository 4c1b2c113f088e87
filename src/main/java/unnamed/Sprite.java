/*
 * Wraps one Image built from bytes in the shared Painter.buffer, used either whole or cut into a
 * grid of equal frames. The tiled constructors set the frame size, and buildFrames then records
 * each frame's top-left corner row by row, so frame k is column k%cols of row k/cols. drawFrame
 * clips to one frame and shifts the image so that frame lands at x,y. drawAt draws the whole image
 * under a full-screen clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像精灵的设计，能够像帧动画一样对此进行拆分
 */
public final class Sprite {
	private Image image;
	private boolean tiled;
	private int frameWidth;
	private int frameHeight;
	private short[] frameX;
	private short[] frameY;
	
	/**
	 * 确定图形中每个帧的位置
	 */
	private void buildFrames(){
		// Integer division drops partial edge cells. For example, a 50x20 image with 16x16 frames
		// gives 3 columns and 1 row, so 3 frames.
		int cols=image.getWidth()/frameWidth;
		int rows=image.getHeight()/frameHeight;
		frameX=new short[cols*rows];
		frameY=new short[cols*rows];
		for(int i=0,k=0;i<rows;i++){
			for(int j=0;j<cols;j++){
				frameX[k]=(short)(j*frameWidth);
				frameY[k]=(short)(i*frameHeight);
				k++;
			}
		}
	}
	
	public Sprite(DataInputStream dataInput, int len){
		this.image=loadImage(dataInput,len);
	}
	
	public Sprite(DataInputStream dataInput, int len, int frameWidth, int frameHeight){
		this.tiled=true;
		this.frameWidth=frameWidth;
		this.frameHeight=frameHeight;
		this.image=loadImage(dataInput,len);
		buildFrames();
	}
	
	// 横向均分为 frameCount 帧，帧高为整幅图像的高度
	public Sprite(DataInputStream dataInput, int len, int frameCount){
		this.tiled=true;
		this.image=loadImage(dataInput,len);
		this.frameWidth=this.image.getWidth()/frameCount;
		this.frameHeight=this.image.getHeight();
		buildFrames();
	}
	
	private static Image loadImage(DataInputStream dataInput, int len){
		int read=0;
		try{
			// Every image passes through the shared Painter.buffer. One read may return fewer
			// than len bytes, so a pack entry is read to its len bytes and a PNG file to its end.
			if(len>0){dataInput.readFully(Painter.buffer,0,len);read=len;}
			else for(int n=0;n>=0&&read<Painter.buffer.length;n=dataInput.read(Painter.buffer,read,Painter.buffer.length-read)) read+=n;
		}catch(Exception e){
			e.printStackTrace();
		}
		return Image.createImage(Painter.buffer,0,read);
	}
	
	public final int getFrameWidth(){
		if(tiled) return frameWidth;
		else return image.getWidth();
	}
	
	public final int getFrameHeight(){
		if(tiled) return frameHeight;
		else return image.getHeight();
	}
	
	public final void drawAt(Graphics g, int x, int y){
		g.setClip(0,0,128,128);
		g.drawImage(image,x,y,0);
	}
	
	public final void drawFrame(Graphics g, int index, int x, int y){
		g.setClip(x,y,frameWidth,frameHeight);
		// Shifting the image back by the frame's corner puts that frame at x,y, and the clip hides
		// every other frame.
		g.drawImage(image,x-frameX[index],y-frameY[index],0);
	}
}
