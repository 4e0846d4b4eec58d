/*
 * Robolectric tests that drive the game view through its surface callbacks, touches, accelerometer
 * readings and direct onDraw calls, then check the player's car, the traffic list, the static
 * score fields, the ads log and the sounds. A shadow SurfaceView hands out a holder whose canvas
 * wraps a 1920x1080 bitmap and which counts posted frames, so the drawing thread can be watched.
 * Before each test openGame resets the static state and presses Play. Most tests then call
 * stillGame, after which a frame advances only when the test calls onDraw itself. Private fields
 * are read and written by reflection.
 */
package brivilix.carracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;

import brivilix.carracing.event.Input;

/**
 * With mdpi one dp is one pixel, so the default screen is 1920 by 1080 pixels, matching
 * CanvasHolder; the tilt test overrides the qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = GameSurfaceTest.ShadowCanvasSurfaceView.class)
public class GameSurfaceTest {
    /** Robolectric's holder gives no canvas and no frame: this one gives a canvas over a bitmap. */
    @Implements(SurfaceView.class)
    public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, so every getHolder call on that view returns the same
         * CanvasHolder, and the test can cast it and read its frame count.
         */
        final CanvasHolder holder = new CanvasHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * lockCanvas returns the same canvas every time, so its description collects every frame drawn
     * on it, and unlockCanvasAndPost only counts. frames is volatile because the drawing thread
     * raises it while the test thread polls it.
     */
    static class CanvasHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        volatile int frames;

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        /**
         * Same size as the bitmap behind the canvas.
         */
        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 1920, 1080);
        }
    }

    private MainActivity activity;
    private GameSurface game;
    private CanvasHolder holder;

    /**
     * Given a Class, it reads that class's static field; given any other object, it reads an
     * instance field of the object's runtime class. getDeclaredField finds only fields declared on
     * that exact class, not inherited ones. The cast to T is unchecked, so a wrong type fails only
     * where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    /**
     * Writes a static field of GameSurface whatever its access, for state that lives on from one
     * test to the next.
     */
    static void setStatic(String name, Object value) throws Exception {
        Field field = GameSurface.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the game as Play does, with the score reset. */
    @Before
    public void openGame() throws Exception {
        // These statics outlive a single test, so each is set here. A score of 0 and a record of
        // 1000 are the values the scoring and crash tests count from.
        MainActivity.page = 0;
        MainActivity.game = null;
        setStatic("total_point", 0);
        setStatic("max_point", 1000);
        setStatic("crash_step", 0);
        GameSurface.record_passed = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // x 0 is the left edge of the Play image; MainActivityTest shows that its right edge ends
        // the process.
        MainActivityTest.touch(activity.findViewById(R.id.imageView1), 0);
        game = MainActivity.game;
        holder = (CanvasHolder) game.getHolder();
    }

    /**
     * Calls each callback registered on the holder, as the platform would when the surface appears
     * or goes.
     */
    private void surface(boolean created) {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
    }

    /** Draws one frame on a canvas of its own and tells what it drew. */
    private String frame() {
        // A fresh canvas gives a description of this one frame only, unlike holder.canvas, which
        // piles up every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        game.onDraw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private void frames(int count) {
        // Each onDraw call advances the game by one frame, as one pass of GameThread does.
        for (int i = 0; i < count; i++) game.onDraw(holder.canvas);
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event at time 0. dispatchTouchEvent lets a touch listener on the view
        // see it as well as onTouchEvent.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Car traffic(int lane, int speed, long s, int x) {
        // The top speed and the starting speed are the same and acceleration is 0, so the car
        // holds that speed unless it closes on a car ahead. Lanes 2 and 3 get vector 1 and lanes 0
        // and 1 get vector -1, as Car.lane lays them out. For example, traffic(2, 4, 2000, 960)
        // starts 2000 up the road and moves 4 each frame.
        Car car = new Car(game, 0, lane, speed, s, speed, 0.0, x, lane > 1 ? 1 : -1, false, 2);
        game.cars.add(car);
        return car;
    }

    /**
     * Lets the surface come and go, so the sprites and sounds exist and no thread draws, then
     * draws the first frame and clears the traffic that it spawned.
     */
    private void stillGame() {
        surface(true);
        surface(false);
        frames(1);
        game.cars.clear();
    }

    @Test
    public void gameThreadDrawsFramesWhileTheSurfaceExists() throws Exception {
        surface(true);
        // Polls up to 200 times at 25 ms each, five seconds in all, until the drawing thread has
        // posted three frames.
        for (int wait = 0; wait < 200 && holder.frames < 3; wait++) Thread.sleep(25);
        surface(false);
        int frames = holder.frames;
        assertTrue(frames >= 3);
        // 100 ms is four of GameThread's 25 ms sleeps, so an unchanged count means the thread
        // stopped when the surface went.
        Thread.sleep(100);
        assertEquals(frames, holder.frames);
        // The size follows CarResources: width 1080 / 10 = 108, and height twice that, 216.
        assertTrue(shadowOf(holder.canvas).getDescription().contains("car5 scaled to 108 x 216 at (960,756)"));
    }

    @Test
    public void gasSpeedsUpBrakeSlowsDownAndReleaseCoasts() {
        stillGame();
        touch(MotionEvent.ACTION_DOWN, 1900, 1070);
        // At GAS 0.3 a frame, twenty frames add 6 to the speed, enough to pass 5 from a standing
        // start.
        frames(20);
        double gas = game.player.v;
        assertTrue(gas > 5);
        assertTrue(frame().contains("gas_pressed"));

        // A new ACTION_DOWN for pointer 0 moves that finger to the brake corner, so gas is no
        // longer pressed.
        touch(MotionEvent.ACTION_DOWN, 10, 1070);
        String braking = frame();
        assertTrue(braking.contains("drag_pressed") && !braking.contains("gas_pressed"));
        // frame() plus these two frames brake three times at 1.0, so the speed falls by about 3,
        // more than 2.
        frames(2);
        double braked = game.player.v;
        assertTrue(braked < gas - 2);

        // After release the car coasts at 0.1 a frame. Three frames take off about 0.3, inside the
        // one-unit window checked below.
        touch(MotionEvent.ACTION_UP, 10, 1070);
        String released = frame();
        assertFalse(released.contains("pressed"));
        frames(2);
        assertTrue(game.player.v < braked && game.player.v > braked - 1);

        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[1].id = 1;
        at[0].x = 1900;
        at[0].y = at[1].y = 1070;
        at[1].x = 10;
        // The action carries pointer index 1 in its index bits, so ACTION_POINTER_DOWN names the
        // second finger, at the brake corner, while the first stays on gas.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        String both = frame();
        assertTrue(both.contains("gas_pressed") && both.contains("drag_pressed"));
    }

    /** On a screen narrower than 800 pixels, where the steering scale is below 1. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void tiltSteersWithinTheRoad() {
        stillGame();
        for (float tilt : new float[] {-2, 2}) {
            // 400 frames in each direction are enough to reach the edge, and every frame must stay
            // inside min_x..max_x, which Car.move clamps to.
            for (int i = 0; i < 400; i++) {
                activity.onSensorChanged(SensorEventBuilder.newBuilder()
                        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {tilt, 5, 9}).build());
                frames(1);
                assertTrue(game.player.x_pos >= game.min_x && game.player.x_pos <= game.max_x);
            }
            // Axis 0 is inverted: a negative reading steers right.
            assertEquals(tilt < 0 ? game.max_x : game.min_x, game.player.x_pos, 0);
            // Car.move sets rotate to acc_rotate times 5, so its sign follows the steering, which
            // runs against the reading.
            assertTrue(game.player.rotate * tilt < 0);
        }
        // The last pass, tilt 2, ends at min_x. Car.lane puts the left edge in quarter 0 and maps
        // that to oncoming lane 1.
        assertEquals(1, game.player.road_line);
    }

    @Test
    public void trafficSpawnsPerCycleQueuesInItsLaneAndGoes() {
        // The first frame spawns one car going up the road in lane 2 or 3 and one oncoming car in
        // lane 0 or 1.
        surface(true);
        surface(false);
        frames(1);
        List<Car> spawned = game.cars;
        assertEquals(2, spawned.size());
        assertTrue(spawned.get(0).road_line >= 2 && spawned.get(0).vector == 1);
        assertTrue(spawned.get(1).road_line <= 1 && spawned.get(1).vector == -1);

        game.cars.clear();
        // Both cars drive up lane 2. fast starts 1000 behind slow and closes 16 a frame, so
        // unchecked it would close the gap in about 63 frames. Within two car heights, Car.move
        // caps its speed at 4 × 1 × 1 = 4, so the gap must stay above one car height for all 200
        // frames.
        Car slow = traffic(2, 4, 2000, 960);
        Car fast = traffic(2, 20, 1000, 960);
        // A standing car 3000 behind the start is expected to be gone from the list within the 200
        // frames.
        Car gone = traffic(3, 0, -3000, 1100);
        for (int i = 0; i < 200; i++) {
            frames(1);
            assertTrue(fast.s + game.getCarHeight() < slow.s);
        }
        assertTrue(fast.drag && fast.v <= slow.v);
        assertFalse(game.cars.contains(gone));
    }

    @Test
    public void passingScoresByLaneAndSideOnce() throws Exception {
        stillGame();
        // Three car heights behind is farther than the single car height within which
        // Car.checkCrash fires, so these cars are passed without a crash.
        long behind = -3L * game.getCarHeight();
        traffic(3, 0, behind, 1100);
        traffic(2, 0, behind, 960);
        traffic(2, 0, behind, 1100);
        traffic(1, 0, behind, 1100);
        traffic(1, 0, behind, 700);
        traffic(0, 0, behind, 1100);
        // Marked crashed before it is passed.
        traffic(3, 0, behind, 1100).crashed = true;
        frames(1);
        assertEquals(100 + 300 + 1000 + 2000, (int) field(GameSurface.class, "total_point"));
        // A second frame adds nothing, so each car scores only once.
        frames(1);
        assertEquals(3400, (int) field(GameSurface.class, "total_point"));
        assertEquals(300, (int) field(GameSurface.class, "crash_step"));
    }

    @Test
    public void crashesSlowThePlayerShowAdsAndCostPastTheRecord() throws Exception {
        stillGame();
        // A car at s 0, x 960 lands in the player's box, and Car.checkCrash halves 20 to 10. The
        // 0.5 tolerance leaves room for the frame's own change of speed.
        game.player.v = 20;
        traffic(2, 0, 0, 960);
        frames(1);
        assertEquals(10, game.player.v, 0.5);
        long shown = MainActivityTest.adsShown();
        // The same car already has crashed set, so a second frame does not halve the speed again.
        frames(1);
        assertEquals(10, game.player.v, 0.5);
        // A fresh car at the same spot crashes anew. It is expected to show one more interstitial
        // and to leave the score at 0.
        traffic(2, 0, 0, 960);
        frames(1);
        assertEquals(shown + 1, MainActivityTest.adsShown());
        assertEquals(0, (int) field(GameSurface.class, "total_point"));

        // Passing this lane 1 car first earns 2000, above the record of 1000. The crash that
        // follows is then expected to cost 200.
        traffic(1, 0, -3L * game.getCarHeight(), 1100);
        frames(1);
        traffic(2, 0, 0, 960);
        frames(1);
        assertEquals(2000 - 200, (int) field(GameSurface.class, "total_point"));
        // With only 100 points, the next crash is expected to leave 0, not a negative score.
        setStatic("total_point", 100);
        traffic(2, 0, 0, 960);
        frames(1);
        assertEquals(0, (int) field(GameSurface.class, "total_point"));
    }

    @Test
    public void soundsFollowPointsAndSpeedAndStop() throws Exception {
        stillGame();
        // Reflection reaches the private carResources and its SoundPool, so Robolectric's shadow
        // can report which sounds played.
        CarResources carResources = field(game, "carResources");
        SoundPool sounds = field(carResources, "sounds");
        // The engine loop is already playing after the first frame, and no coin sound has played
        // yet.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.engine));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.coin));
        traffic(3, 0, -3L * game.getCarHeight(), 1100);
        frames(1);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.coin));

        touch(MotionEvent.ACTION_DOWN, 1900, 1070);
        // engineRate is package-private, so it is read straight from CarResources; here it holds
        // the rate at rest.
        float standing = carResources.engineRate;
        frames(30);
        // After 30 frames of gas, pressing again is expected to set a higher level.
        // CarResources.engine adds 0.05 to the rate per level, up to 2.
        touch(MotionEvent.ACTION_DOWN, 1900, 1070);
        assertTrue(carResources.engineRate > standing);
        // Releasing is expected to idle the engine back to the rate it had at rest.
        touch(MotionEvent.ACTION_UP, 1900, 1070);
        assertEquals(standing, carResources.engineRate, 0);

        int engineStarts = shadowOf(sounds).getResourcePlaybacks(R.raw.engine).size();
        // CarResources.engine(-1) starts a new stream only while engineStream is 0, which
        // sound_stop sets. One frame after the pause must start the engine exactly once more.
        activity.onPause();
        frames(1);
        assertEquals(engineStarts + 1, shadowOf(sounds).getResourcePlaybacks(R.raw.engine).size());
    }

    @Test
    public void inputFollowsTheGameView() {
        stillGame();
        Input input = game.getInput();
        // Touches sent to the game view reach both the Input state and the game, which speeds up
        // over five frames.
        touch(MotionEvent.ACTION_DOWN, 1900, 1070);
        assertTrue(input.isTouchDown(0));
        touch(MotionEvent.ACTION_MOVE, 1880, 1060);
        assertEquals(1880, input.getTouchX(0));
        assertEquals(1060, input.getTouchY(0));
        frames(5);
        assertTrue(game.player.v > 0);
        touch(MotionEvent.ACTION_UP, 1880, 1060);
        assertFalse(input.isTouchDown(0));
        List<Input.TouchEvent> events = input.getTouchEvents();
        // There is one event each for down, move and up, in order. getTouchEvents empties the
        // queue, so the next call returns none.
        assertEquals(3, events.size());
        assertEquals(Input.TouchEvent.TOUCH_DOWN, events.get(0).type);
        assertEquals(Input.TouchEvent.TOUCH_DRAGGED, events.get(1).type);
        assertEquals(Input.TouchEvent.TOUCH_UP, events.get(2).type);
        assertTrue(input.getTouchEvents().isEmpty());

        // GameInput.setAccel copies all three values, so the getters return them unchanged.
        game.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {-1, 2, 9.5f}).build());
        assertEquals(-1, input.getAccelX(), 0);
        assertEquals(2, input.getAccelY(), 0);
        assertEquals(9.5f, input.getAccelZ(), 0);
    }
}
