package brivilix.carracing.event;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The game view's polled input: a touch listener that keeps each pointer's state and queues its
 * events, and the last accelerometer reading handed to it.
 */
public class GameInput implements Input, TouchHandler {
    private static final int MAX_POINTERS = 10;

    private final boolean[] touchDown = new boolean[MAX_POINTERS];
    private final int[] touchX = new int[MAX_POINTERS];
    private final int[] touchY = new int[MAX_POINTERS];
    private final List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();
    private final float[] accel = new float[3];

    /**
     * Leaves the event unconsumed, so the view's own onTouchEvent still gets it.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int type;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            type = TouchEvent.TOUCH_DOWN;
        } else if (action == MotionEvent.ACTION_MOVE) {
            type = TouchEvent.TOUCH_DRAGGED;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            type = TouchEvent.TOUCH_UP;
        } else {
            return false;
        }
        // A move reports every pointer; the other actions only the one that changed.
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointer = event.getPointerId(i);
            if (type != TouchEvent.TOUCH_DRAGGED && i != event.getActionIndex() || pointer >= MAX_POINTERS) continue;
            TouchEvent touchEvent = new TouchEvent();
            touchEvent.type = type;
            touchEvent.pointer = pointer;
            touchEvent.x = touchX[pointer] = (int) event.getX(i);
            touchEvent.y = touchY[pointer] = (int) event.getY(i);
            touchDown[pointer] = type != TouchEvent.TOUCH_UP;
            touchEvents.add(touchEvent);
        }
        return false;
    }

    public void setAccel(float[] values) {
        System.arraycopy(values, 0, accel, 0, 3);
    }

    @Override
    public synchronized boolean isTouchDown(int pointer) {
        return touchDown[pointer];
    }

    @Override
    public synchronized int getTouchX(int pointer) {
        return touchX[pointer];
    }

    @Override
    public synchronized int getTouchY(int pointer) {
        return touchY[pointer];
    }

    @Override
    public float getAccelX() {
        return accel[0];
    }

    @Override
    public float getAccelY() {
        return accel[1];
    }

    @Override
    public float getAccelZ() {
        return accel[2];
    }

    /**
     * The events queued since the last call.
     */
    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        List<TouchEvent> events = new ArrayList<TouchEvent>(touchEvents);
        touchEvents.clear();
        return events;
    }
}
