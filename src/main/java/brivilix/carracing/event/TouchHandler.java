/*
 * A touch listener that also answers per-pointer polling and hands out queued touch events.
 */
package brivilix.carracing.event;

import android.view.View;

import java.util.List;

public interface TouchHandler extends View.OnTouchListener {
	public boolean isTouchDown(int pointer);

	public int getTouchX(int pointer);

	public int getTouchY(int pointer);

	public List<Input.TouchEvent> getTouchEvents();
}
