/*
 * A polling contract for per-pointer touch state and accelerometer axes, plus queued touch events;
 * the nested classes are plain event records.
 */
package brivilix.carracing.event;

import java.util.List;

public interface Input {
	public static	 class KeyEvent {
		public static final int KEY_DOWN = 0;
		public static final int KEY_UP = 1;
		
		public int type;
		public int keyCode;
		public char keyChar;
	}

	/**
	 * type holds one of the TOUCH_ constants, and pointer identifies which finger.
	 */
	public static class TouchEvent {
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;
		
		public int type;
		public int x, y;
		public int pointer;
	}
	
	public boolean isTouchDown(int pointer);
	public int getTouchX(int pointer);
	public int getTouchY(int pointer);
	public float getAccelX();
	public float getAccelY();
	public float getAccelZ();

	public List<TouchEvent> getTouchEvents();
}
