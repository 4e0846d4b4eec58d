package brivilix.carracing;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the game frame after frame while running. A frame is drawn holding the lock on the holder,
 * which GameSurface.onTouchEvent also takes.
 */
public class GameThread extends Thread {
    private static final long FRAME_MS = 25;

    private final GameSurface game;
    private volatile boolean running = false;

    public GameThread(GameSurface game) {
        this.game = game;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        SurfaceHolder holder = game.getHolder();
        while (running) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    synchronized (holder) {
                        game.onDraw(canvas);
                    }
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
