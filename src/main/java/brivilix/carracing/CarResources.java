package brivilix.carracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The car sprites, sized from the screen height, and the engine and coin sounds of a GameSurface.
 */
public class CarResources {
    private static final int[] MODELS = {R.drawable.car0, R.drawable.car1, R.drawable.car2,
            R.drawable.car3, R.drawable.car4, R.drawable.car5, R.drawable.car6};
    private static final float IDLE_RATE = 0.6f;

    public final int CAR_WIDTH, CAR_HEIGHT;

    /**
     * Per model: driving up, driving up braking, oncoming, oncoming braking.
     */
    private final Bitmap[][] sprites = new Bitmap[MODELS.length][4];
    private final SoundPool sounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final int engineSound, coinSound;
    private int engineStream = 0, coinStream = 0;
    float engineRate = IDLE_RATE;

    public CarResources(GameSurface game) {
        CAR_WIDTH = game.height / 10;
        CAR_HEIGHT = CAR_WIDTH * 2;

        Paint brakeLights = new Paint();
        brakeLights.setColor(Color.RED);
        for (int model = 0; model < MODELS.length; model++) {
            Bitmap car = GameSurface.getResizedBitmap(game.getResourceBitmap(MODELS[model]), CAR_WIDTH, CAR_HEIGHT);
            for (int i = 0; i < 4; i++) {
                Bitmap sprite = Bitmap.createBitmap(CAR_WIDTH, CAR_HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sprite);
                if (i >= 2) canvas.rotate(180, CAR_WIDTH / 2f, CAR_HEIGHT / 2f);
                canvas.drawBitmap(car, 0, 0, null);
                if (i % 2 == 1) canvas.drawRect(0, CAR_HEIGHT * 0.9f, CAR_WIDTH, CAR_HEIGHT, brakeLights);
                sprites[model][i] = sprite;
            }
        }

        engineSound = sounds.load(game.getContext(), R.raw.engine, 1);
        coinSound = sounds.load(game.getContext(), R.raw.coin, 1);
    }

    /**
     * The model's sprite, turned round for oncoming cars (vector -1) and tilted by rotate degrees.
     */
    public Bitmap getCar(int model, double rotate, int vector, boolean drag) {
        Bitmap sprite = sprites[model][(vector < 0 ? 2 : 0) + (drag ? 1 : 0)];
        if (rotate == 0) return sprite;
        Matrix matrix = new Matrix();
        matrix.setRotate((float) rotate);
        return Bitmap.createBitmap(sprite, 0, 0, CAR_WIDTH, CAR_HEIGHT, matrix, true);
    }

    /**
     * -1 keeps the engine sound going, -2 idles it, and a level of 0 or more raises its pitch.
     */
    public void engine(int level) {
        if (level == -1) {
            // play gives 0 while the sound is still loading, so later frames try again.
            if (engineStream == 0) engineStream = sounds.play(engineSound, 1, 1, 1, -1, engineRate);
            return;
        }
        engineRate = level == -2 ? IDLE_RATE : Math.min(2f, IDLE_RATE + level * 0.05f);
        sounds.setRate(engineStream, engineRate);
    }

    public void coin() {
        coinStream = sounds.play(coinSound, 1, 1, 1, 0, 1);
    }

    public void sound_stop() {
        sounds.stop(engineStream);
        sounds.stop(coinStream);
        engineStream = 0;
    }
}
