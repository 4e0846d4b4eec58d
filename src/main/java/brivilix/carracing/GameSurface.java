/*
 * Runs a scrolling car-racing game on a SurfaceView. The constructor sizes the road to the screen
 * and creates the GameThread. The surface callbacks build CarResources, start that thread, and
 * join it when the surface goes away. Each frame, onDraw calls preDraw to spawn traffic by
 * distance, draws the road, steers the player from acc_rotate, and moves, crash-checks, culls,
 * scores and draws every car. drawInfo then draws trees, the HUD and fading score popups. The
 * sensor and touch handlers lock the holder while they change steering and button state; the
 * scoring fields are static, so every instance shares them.
 */
package brivilix.carracing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import brivilix.carracing.event.GameInput;
import brivilix.carracing.event.Input;

public class GameSurface extends SurfaceView{
    /**
     * Static and -1 until the first sensor event picks an axis, so that choice carries over to
     * later GameSurface instances.
     */
    private static int acc_index=-1;
    private Road road;
    boolean flipAccel = false;
    float xAccelStart = -256,yAccelStart = -256;
    GameSurface self=null;

    /**
     * Screen coordinates of the first and second pointer from the latest down event, used for the
     * gas and drag hit tests.
     */
    private float mouse_dx = 0, mouse_dy = 0, mouse_dx2 = 0, mouse_dy2 = 0;
    private long down_time = 0;
    /**
     * Counts crash(true) calls; each second one shows an ad and resets it to 0.
     */
    private int crash_iter = 0;
    private CarResources carResources = null;
    /**
     * Written by onSensorChanged and read by onDraw through player.move; always clamped to [-3,
     * 3].
     */
    private volatile double acc_rotate = 0;  // -3 left - 3 right -- acc position
    double acc_rotate_0 = 0, acc_rotate_2 = 0;
    /**
     * Starts at -1, which no distance from 0 upward maps to, so the first frame always spawns a
     * batch of traffic.
     */
    private long random_cycle_iterator = -1;

    public int width, height;
    Input input;
    int mActivePointerId;



    public List<Car> cars = new ArrayList<Car>();
    /**
     * Score popups keyed by the millisecond they were awarded; a second award in the same
     * millisecond replaces the first.
     */
    private Hashtable<Long,Integer> points = new Hashtable<Long,Integer>();
    private Hashtable<Long,Integer> points_minus = new Hashtable<Long,Integer>();


    private Random rand = new Random();

    /**
     * Road bounds in pixels, set once in the constructor.
     */
    public int min_x,max_x;

    public Car player;
    private int defaul_car = 5;
    int car_y = 0;



    private float screen_k = 1;
    private Bitmap  road_simple, gas, coin, drag, tree;
    private InterstitialAds selectedAds = null;

    /**
     * i1 is re-picked in 65..264 and tree_iter advances, wrapping at 256, each time the right-hand
     * tree scrolls off the top.
     */
    int i1 = 0, tree_iter = 0;
    Context context;
    /**
     * Static, so the score survives a new GameSurface; max_point starts at 1000 and then tracks
     * the best score once record_passed is set.
     */
    private static int total_point = 0;
    private static int max_point = 1000;
    public static boolean record_passed = false;
    private static int crash_step = 0;


    private Point screen_size;


    public GameSurface(Context context,
                       InterstitialAds selectedAds,
                       Point screen_size) {
        super(context);

        this.selectedAds = selectedAds;
        this.context = context;
        this.screen_size = screen_size;

        width = screen_size.x;
        height = screen_size.y;

        // Scaled from a width of 800, so a width of 1080 gives 1.35 and 1600 gives 2.
        screen_k = width/800f;
        // Same argument layout as the traffic built in preDraw; the player uses model defaul_car
        // and starts centred at width/2.
        player = new Car(this, defaul_car, 0, 25, 0, 0.0, 0.0, width/2, 1, true, screen_k);

        self  = this;

        GameInput touchInput = new GameInput();
        input = touchInput;
        setOnTouchListener(touchInput);

        // gameThread has no initializer, so it is null here and the thread is built now;
        // surfaceCreated starts it.
        if(gameThread ==null)
            gameThread = new GameThread(this);

        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Retries join until it returns without interruption, so the loop has finished
                // before the surface goes away. stopGame may have ended and dropped the thread
                // already.
                if(gameThread == null) return;
                boolean retry = true;
                gameThread.setRunning(false);
                while (retry) {
                    try {
                        gameThread.join();
                        gameThread.interrupt();
                        gameThread = null;
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {//загружаем после создания
                // carResources stays null until the surface first exists, which is why stopGame
                // and sound_stop check it.
                carResources = new CarResources(self);
                // A Thread cannot be started twice, so after surfaceDestroyed drops it a fresh
                // GameThread is built before starting.
                if(gameThread ==null)
                    gameThread = new GameThread(self);
                gameThread.setRunning(true);
                gameThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });



        // Road tile is a fifth of the screen height and 2.83 times as wide; a 1920 px tall screen
        // gives 360 by 1018.
        int r_height = (int)(screen_size.y/5.33);
        int r_width = (int)(r_height*2.83);

        road_simple =  getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.road_simple),
                r_width,
                r_height);
        // With width 1080 and height 1920, min_x = 540 - 509 = 31 and max_x = 540 + 509 - 192 =
        // 857.
        min_x = width / 2 - r_width/2;
        max_x = width/2 + r_width/2-height/10;



        gas =  BitmapFactory.decodeResource(getResources(), R.drawable.gas);
        // Coin icon is a fixed 25 by 25 px, not scaled by screen_k.
        coin =  getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.coin), 25, 25);
        drag =  BitmapFactory.decodeResource(getResources(), R.drawable.drag);
        tree = BitmapFactory.decodeResource(getResources(), R.drawable.tree1);


    }

    /**
     * Decodes a new, unscaled Bitmap on every call.
     */
    public Bitmap getResourceBitmap(int resource) {
        return BitmapFactory.decodeResource(getResources(), resource);
    }

    /**
     * World units; the HUD divides by 20 to show metres.
     */
    public  long getDistance () {
        return player.s;
    }
  // функция для изменения размера картинки
    public static Bitmap getResizedBitmap(Bitmap srcBitmap, int newWidth, int newHeight) {
        // Returns null if scaling throws; filter false gives nearest-neighbour scaling.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, false);
        } catch (Exception ex) {
        }
        return bitmap;
    }

    /**
     * Draws roadside trees, the HUD panel with speed and distance, the score, and the green and
     * red score popups; it uses road_simple and holder, so the constructor must have run.
     */
    private void drawInfo (Canvas canvas) {

        // Java % keeps the sign of -s, so start is minus the offset into the current tile; s =
        // 1000 with 360 px tiles gives -280, and start_y = frame height + 280.
        int start = (int)(player.s*-1 % road_simple.getHeight());

        // Tile index cycling 0..9; s = 1000 gives 1000 / 360 = 2.
        int p = (int)(player.s/road_simple.getHeight())%10;
        int start_y = holder.getSurfaceFrame().height() - start;

        // Walks 8 tiles upward from start_y; p + i2 spans 0..16, so a right tree appears at sum 10
        // and left trees at 5 or 15, e.g. p = 2 puts a left tree at i2 = 3.
        for (int i2=0; i2 < 8; i2++) {
            if(p+i2 == 10) {
                // True once that tile row is more than 64 px above the top edge.
                if (start_y - road_simple.getHeight() * i2 < -64) {
                    Random r = new Random();
                    i1 = r.nextInt(200) + 65;
                    tree_iter++;
                    tree_iter %= 256;
                }
                // Right tree overlaps the road's right edge by 30% of its width, 50 px above its
                // tile row.
                canvas.drawBitmap(tree, width / 2 + getRoadWidth() / 2-(int)(tree.getWidth()*0.3), start_y - road_simple.getHeight() * i2-50, null);
            }

            if(p+i2 == 15 || p+i2 == 5) {

                canvas.drawBitmap(tree, width / 2 - getRoadWidth() / 2-(int)(tree.getWidth()*0.75), start_y - road_simple.getHeight() * i2-50, null);
            }

        }




        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.argb(100, 50, 100, 80));

        Paint mPaint = new Paint();
        mPaint.setTextSize(17*screen_k);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(255, 255, 255, 255));

        // Panel spans from x = 10 to 10 px left of the road, y 101 to 231.
        canvas.drawRoundRect(new RectF(10, 20+81, width/2 - road_simple.getWidth()/2-10, 150+81), 10, 10, bgPaint);
        // Speed is v * 4.9 truncated; v = 25 shows 122 km/H.
        canvas.drawText(((int)(player.v*4.9))+" km/H", 20, 20+121, mPaint);
        canvas.drawText(""+(int)(getDistance()/20)+" m", 20, 30+17*screen_k+40+71, mPaint);


        Paint myPaint = new Paint ();



        myPaint.setTextSize(30);
        myPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        myPaint.setColor(Color.argb(255,245,199,17));
        myPaint.setAntiAlias(true);
        canvas.drawBitmap(coin, 20, 20+81+90, null);

        boolean coin_draw = false;
        // Hashtable's keys() Enumeration is not fail-fast, so removing the current key inside this
        // loop is allowed.
        Enumeration<Long> e_point = points.keys();

        while (e_point.hasMoreElements()) {
            coin_draw = true;
            Long time = e_point.nextElement();
            int point  = points.get(time);

             long   cur_time      = System.currentTimeMillis();
            // Cast applies before dividing; opacity rises 1 per 20 ms, so alpha falls by 5 and the
            // text sinks 1 px per step.
            int opacity = (int)(cur_time - time)/20;
            myPaint.setColor(Color.argb(255-opacity*5,245, 199, 17));

            int point_x = width/2;

            // 100-point popups sit a quarter road right of centre and 2000-point ones a quarter
            // left; others stay centred.
            if(point == 100){point_x+=road_simple.getWidth()/4; }
            if(point == 2000){point_x-=road_simple.getWidth()/4; }

            canvas.drawText("+"+point, point_x, height-getCarHeight()/2 + opacity, myPaint);

            myPaint.setColor(Color.argb(255,245, 199, 17));
            // While any popup lives, the total is redrawn at 20 + opacity / 4 px, so it swells as
            // each popup fades.
            myPaint.setTextSize(20+opacity/4);

            canvas.drawText(""+total_point, 50, 211, myPaint);

            // Removed when opacity passes 30, about 620 ms after the award, while alpha is still
            // 105.
            if(opacity > 30) points.remove(time);
        }


        // With no popups the total is drawn at a steady 20 * screen_k.
        if(!coin_draw) {
            myPaint.setTextSize(20*screen_k);
            canvas.drawText(""+total_point, 50, 211, myPaint);

        }

//minus ------------------
        if(record_passed && total_point == 0) return;



        // Skipped by the return above once record_passed is set and the score is zero.
        Enumeration<Long> e_point_minus = points_minus.keys();

        // Crash penalties show in red 50 px left of centre and fade on the same 620 ms schedule.
        while (e_point_minus.hasMoreElements()) {

            Long time = e_point_minus.nextElement();
            int point  = points_minus.get(time);

            long   cur_time      = System.currentTimeMillis();
            int opacity = (int)(cur_time - time)/20;
            myPaint.setColor(Color.argb(255-opacity*5, 255, 0, 0));

            int point_x = width/2 -50;


            canvas.drawText("-"+point, point_x, height/2 + opacity+71, myPaint);

            if(opacity > 30) points_minus.remove(time);
        }


    }

    /**
     * Spawns a batch every 4000 world units (200 m); batch size is cycle / 20 + 1, capped at 3, so
     * distance 85000 is cycle 21 with 2 right-side and 2 left-side cars.
     */
    private void preDraw () { //calculate new cars

        carResources.engine(-1);

        if(random_cycle_iterator != getDistance()/20/200) { // 200 - cycle lenght , 20 - scale


            random_cycle_iterator = getDistance()/20/200;

            int car_count = (int )(random_cycle_iterator/20+1);

            if (car_count > 3) car_count = 3;
            for(int i=0;i<car_count;i++) {
                // pos 0 or 1 picks lane 2 at the centre line or lane 3 a quarter road right; lane
                // 3 cars run at 13..14, lane 2 at 13..19.
                int  pos = (rand.nextInt(500))%2;
                int x_position = width/2 + road_simple.getWidth()/4 * pos;
                int speed = rand.nextInt(7) + 13;
                if(pos == 1) {
                    speed = rand.nextInt(2) + 13;
                }
                // Placed beyond the farthest car already in that lane plus 0..999 units, so lane
                // cars do not spawn on top of each other.
                cars.add(new Car(this,rand.nextInt(7), pos+2, speed, getFarCarDistance(pos+2) + rand.nextInt(1000), speed/2, 1.0, x_position, 1, false, screen_k));
            }

            // Left-side cars with vector -1: lane 0 at speed 4..7, lane 1 at 7..10, offset left of
            // centre by one or two quarter-roads plus road / 15.
            for(int i=0;i<car_count/2+1;i++) {
                int  pos = (rand.nextInt(1000))%2;
                int x_position = width/2 - (pos+1)* (road_simple.getWidth()/4) + road_simple.getWidth()/15;
                int speed = rand.nextInt(4) + 7;
                if(pos == 0) {
                    speed = rand.nextInt(4) + 4;
                }

                cars.add(new Car(this, rand.nextInt(7), pos, speed, getFarCarDistance(pos) + rand.nextInt(1000), speed / 2, 1.0, x_position, -1, false, screen_k));
            }
        }

    }

    /**
     * Valid only after surfaceCreated has built carResources.
     */
    public int getCarWidth() {
        return carResources.CAR_WIDTH;
    }
    public int getCarHeight() {
        return carResources.CAR_HEIGHT;
    }

    public int getRoadWidth() {
        return road_simple.getWidth();
    }

    /**
     * Returns the largest s of any car in road_line, but never less than distance + screen height;
     * with s = 5000, height 1920 and lane cars at 6000 and 8000 it gives 8000.
     */
    private long getFarCarDistance(int road_line) {

        Iterator<Car> icars = cars.iterator();
        long distance = getDistance() + height;
        Car car;

        while (icars.hasNext()) {
            car = icars.next();
            if(car.road_line == road_line && distance < car.s)
                distance = car.s;

        }
        return distance;
    }

    /**
     * Finds what c may run into: in lanes 2 and 3 the car just ahead (smallest larger s), in lanes
     * 0 and 1 the car just behind (largest smaller s). The player counts when either of its lanes
     * matches c's and it is on that side; returns null when nothing qualifies.
     */
    public Car getNearestCar(Car c) {
        Iterator<Car> icars = cars.iterator();
        Car car, nearest_car=null;

        while (icars.hasNext()) {
            car = icars.next();
            if(c == car) continue;

            if(car.road_line > 1 && car.road_line == c.road_line && c.s < car.s) { //если авто с той жи стороны

                if(nearest_car != null) {
                    if (nearest_car.s > car.s)
                        nearest_car = car;
                } else {
                    nearest_car = car;
                }
            }

            if(car.road_line <= 1 && car.road_line == c.road_line && c.s>car.s) { //авто с другой стороны и догоняет основную (левую)

                if(nearest_car != null) {
                    if (nearest_car.s < car.s)
                        nearest_car = car;
                } else {
                    nearest_car = car;
                }
            }
        }

        if(c.road_line <= 1 && c.s > player.s && (player.road_line == c.road_line || player.road_line_2 == c.road_line)) { //авто с другой стороны и догоняет main

            if(nearest_car != null) {
                if (nearest_car.s < player.s)
                    nearest_car = player;
            } else {
                nearest_car = player;
            }
        } else
        if(c.road_line > 1 && c.s < player.s && (player.road_line == c.road_line || player.road_line_2 == c.road_line)) {

            if(nearest_car != null) {
                if (nearest_car.s > player.s)
                    nearest_car = player;
            } else {
                nearest_car = player;
            }
        }

        return nearest_car;

    }

    /**
     * Also the lock object shared by the sensor, touch and game threads.
     */
    private SurfaceHolder holder;
    private GameThread gameThread;

    /**
     * Order per frame: spawn, road, player move, then for each car move, crash check, cull, score
     * and draw, then HUD and buttons last so they sit on top.
     */
    @Override
    protected void onDraw (Canvas canvas){
        if (canvas != null) {

            preDraw();
            canvas.drawColor(Color.argb(255, 158, 130, 98));



            Paint paint = new Paint();

            // Player's fixed screen row; a car at the player's s draws on the same row, and cars
            // with larger s draw higher.
            car_y = height / 2 + getCarHeight();

            // Built lazily because Road needs the first canvas.
            if (road == null)
                road = new Road(canvas, road_simple, this);

            road.draw();

            Paint myPaint = new Paint ();
            myPaint.setColor(Color.rgb(0, 0, 0));
            myPaint.setStrokeWidth(1);
            myPaint.setStyle(Paint.Style.STROKE);

            player.move(acc_rotate, false);
            canvas.drawBitmap(carResources.getCar(player.model, player.rotate, player.vector, player.drag), (float) player.x_pos, car_y, paint);


            Car car;
            Iterator<Car> icars = cars.iterator();
            while (icars.hasNext()) {

                car = icars.next();
                car.move(0,true);
                car.checkCrash(player);

                // && binds before ||, so the 10000-unit limit removes only vector 1 cars far
                // ahead; any car two screen heights behind goes too.
                if(getDistance() - car.s> height*2 || car.vector == 1 && (getDistance() - car.s < - 10000)) {
                    icars.remove();
                }
                else {

                    // A car is judged once when it falls a car length behind the player;
                    // show_point is set even when it earns 0.
                    if(car.road_line > 0 && car.s < player.s-carResources.CAR_HEIGHT && !car.crashed && !car.show_point) {

                        car.show_point = true;
                        int point = 0;
                        // Lane 3 pays 100, lane 2 pays 300 or 1000 if the player is left of it,
                        // lane 1 pays 2000 only if the player is left of it, and lane 0 never
                        // pays.
                        if(car.road_line == 3) point = 100;
                        if(car.road_line == 2) {
                            point = 300;
                            if(player.x_pos < car.x_pos)
                                point = 1000;
                        }
                        if(car.road_line == 1) {
                            if(player.x_pos < car.x_pos)
                                point = 2000;
                        }

                        if(point > 0)  {
                            carResources.coin();
                            total_point += point;
                            // record_passed stays set once reached; from then on max_point follows
                            // the score and crash_step is recomputed.
                            if (total_point >= max_point) {
                                record_passed = true;
                            }
                            if(record_passed && max_point <= total_point) {
                                max_point = total_point;
                                crash_step = max_point / 1000 * 100;
                            }

                            points.put(System.currentTimeMillis(),point);
                        }
                    }

                    // Drawn only while its top lies between -CAR_HEIGHT and the screen height;
                    // VISIBLE records whether it was drawn.
                    if(getDistance() - car.s+car_y > -carResources.CAR_HEIGHT && getDistance() - car.s+car_y < height) {
                        canvas.drawBitmap(carResources.getCar(car.model, car.rotate, car.vector, car.drag), (float) car.x_pos, getDistance() - car.s + car_y, paint);
                        car.VISIBLE = true;
                    }
                    else
                        car.VISIBLE = false;
                }
            }

            drawInfo(canvas);
            // These positions match the hit boxes in onTouchEvent: gas at bottom-right, drag at
            // bottom-left.
            canvas.drawBitmap(gas, width - gas.getWidth()-10, height - gas.getHeight()-10, paint);
            canvas.drawBitmap(drag, 10, height - drag.getHeight()-10, paint);


        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent from context and resets MainActivity.page to 0.
     */
    public void startURLActivity (String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
        MainActivity.page = 0;
    }

    /**
     * Always updates the engine with speed / 6, e.g. 122 km/H gives 20; only true calls count
     * toward the ad and the penalty.
     */
    public void crash (boolean crash) {
        if(crash) {
            crash_iter++;
            if(crash_iter >=2) {
                crash_iter = 0;

                ((MainActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        selectedAds.show();
                        crash_iter = 0;
                    }
                });
            }
        }
        // Once record_passed is set, each crash costs crash_step, clamped at 0, with a red popup.
        if(crash && record_passed) {
            total_point -= crash_step;
            if (total_point < 0) {total_point = 0;}
            points_minus.put(System.currentTimeMillis(),crash_step);
        }

        carResources.engine((int)(player.v*4.9)/6);

    }

    /**
     * Expects gameThread to be set; if the join is interrupted, the thread field is kept.
     */
    public void stopGame () {
        try {
            if(carResources != null) carResources.sound_stop();

            gameThread.setRunning(false);
            gameThread.join();
            gameThread.interrupt();
            gameThread = null;

        } catch (InterruptedException e) {}
    }

    public void sound_stop () {
        if(carResources != null) carResources.sound_stop();
    }


    public Input getInput() {
        return input;
    }


    /**
     * Stores the reading in acc_rotate, which the next frame passes to player.move.
     */
    public void onSensorChanged(SensorEvent event){

        // on the first event pick the axis with the smallest value
        if(acc_index == -1) {
            // Default kept if a value is NaN and no comparison holds.
            acc_index = 1;
            if (event.values[0] <= event.values[1] && event.values[0] <= event.values[2]) acc_index = 0;
            else if (event.values[1] <= event.values[0] && event.values[1] <= event.values[2]) acc_index = 1;
            else if (event.values[2] <= event.values[0] && event.values[2] <= event.values[1]) acc_index = 2;
        }

        ((GameInput) input).setAccel(event.values);
        // Locks the holder, as the game thread does while it draws a frame, so a frame never
        // reads a reading that is not yet inverted and clamped.
        synchronized (getHolder()) {
            acc_rotate = event.values[acc_index];

            // Axis 0 has its sign flipped, then the value is clamped, e.g. 4.7 becomes 3.
            if(acc_index == 0) acc_rotate *= -1;
            if(acc_rotate > 3)
                acc_rotate = 3;
            if(acc_rotate < -3)
                acc_rotate = -3;
        }

    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {

        synchronized (getHolder()) {
            int action = MotionEventCompat.getActionMasked(event);

            switch (action) {

                case MotionEvent.ACTION_DOWN: {
                }
                case MotionEvent.ACTION_POINTER_DOWN: {

                    // getX(1) throws when only one pointer is down, so both pairs then take the
                    // primary pointer's position.
                    try {

                        mouse_dx = event.getX(0);
                        mouse_dy = event.getY(0);

                        mouse_dx2 = event.getX(1);
                        mouse_dy2 = event.getY(1);
                    } catch (Exception ex) {
                        mouse_dx = event.getX();
                        mouse_dy = event.getY();

                        mouse_dx2 = event.getX();
                        mouse_dy2 = event.getY();
                    }

                    down_time = System.currentTimeMillis();

                    //accel
                    if(mouse_dx > width - gas.getWidth() - 10 && mouse_dy > height - gas.getHeight() - 10) {
                        player.accelerate();
                        carResources.engine((int)(player.v*4.9)/6);
                        gas =  BitmapFactory.decodeResource(getResources(), R.drawable.gas_pressed);
                    } else {
                        carResources.engine(-2);
                        gas =  BitmapFactory.decodeResource(getResources(), R.drawable.gas);
                    }


                    // Drag uses the first pointer with one finger down, or the second pointer with
                    // two.
                    if(event.getPointerCount() == 1  && mouse_dx < drag.getWidth()+10 && mouse_dy > height - drag.getHeight() - 10
                            || event.getPointerCount() == 2 && mouse_dx2 < drag.getWidth()+10 && mouse_dy2 > height - drag.getHeight() - 10) {
                        player.drag();
                        carResources.engine(-2);
                        drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag_pressed);
                    } else
                        drag =  BitmapFactory.decodeResource(getResources(), R.drawable.drag );

                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                }
                case MotionEvent.ACTION_POINTER_UP: {

                    // Any lift resets both buttons and idles the car, even if another finger is
                    // still down.
                    gas =  BitmapFactory.decodeResource(getResources(), R.drawable.gas );
                    drag =  BitmapFactory.decodeResource(getResources(), R.drawable.drag );
                    player.idling();
                    carResources.engine(-2);
                    break;
                }
            }
        }
        return true;
    }


}
