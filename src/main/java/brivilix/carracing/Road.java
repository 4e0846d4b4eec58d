package brivilix.carracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Road {
	private Canvas canvas;
	private Bitmap img;
	private GameSurface game;

	public Road(Canvas canvas,Bitmap Image,GameSurface game){
		/*
		 * Sets the canvas that will be used for 
		 * drawing the road
		 */
		this.canvas = canvas; 
		/*
		 * Sets the image that will be used for drawing
		 * the road
		 */
		this.img = Image;        
		this.game = game;
	}
	
	public void draw() {
		
		
			int start;
			int start_y;
			int start_x;
			
				// Scroll offset within one tile. For example, distance 250 with a tile height of
				// 100 gives -50, so the first tile starts 50 px below the screen bottom.
				start = (int)(-1 * game.getDistance() % img.getHeight());
				
				start_y = game.height - start;
				start_x = game.width / 2 - img.getWidth() / 2;  

			// Draws eight tiles upward from start_y. The screen is covered only while eight tile
			// heights exceed its height plus that offset.
			for(int tile = 0; tile < 7 + 1; tile++){
				/* Draws the image of the road at its target point 
				 *  on the canvas  
				 */
				canvas.drawBitmap(img,start_x,start_y - (tile) * img.getHeight(),null);
			}
	}
}
