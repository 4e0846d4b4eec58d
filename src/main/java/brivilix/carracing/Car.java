package brivilix.carracing;

/**
 * The player's car, driven by the gas and brake buttons and steered by the tilt, or a traffic car
 * that drives itself in its lane. s is the distance along the road and v the speed per frame;
 * vector is 1 up the road and -1 for oncoming cars.
 */
public class Car {
    private static final double GAS = 0.3, BRAKE = 1.0, COAST = 0.1;
    /** Sideways pixels per frame and degrees of tilt per unit of acc_rotate. */
    private static final double STEER = 3, TILT = 5;

    private final GameSurface game;
    private final int top_speed;
    private double acceleration;
    private final float screen_k;

    public int model, road_line, road_line_2, vector;
    public long s;
    public double v, x_pos, rotate = 0;
    public boolean drag = false, crashed = false, show_point = false, VISIBLE = false;

    public Car(GameSurface game, int model, int road_line, int top_speed, long s, double v,
               double acceleration, double x_pos, int vector, boolean player, float screen_k) {
        this.game = game;
        this.model = model;
        this.road_line = road_line;
        this.road_line_2 = road_line;
        this.top_speed = top_speed;
        this.s = s;
        this.v = v;
        this.acceleration = acceleration;
        this.x_pos = x_pos;
        this.vector = vector;
        this.screen_k = screen_k;
    }

    public void accelerate() {
        acceleration = GAS;
        drag = false;
    }

    public void drag() {
        acceleration = -BRAKE;
        drag = true;
    }

    public void idling() {
        acceleration = -COAST;
        drag = false;
    }

    /**
     * One frame. The player steers by acc_rotate (-3..3); traffic (auto) slows to the speed of
     * the car ahead of it in its lane when it comes within two car lengths.
     */
    public void move(double acc_rotate, boolean auto) {
        v = Math.max(0, Math.min(top_speed, v + acceleration));
        if (auto) {
            Car ahead = game.getNearestCar(this);
            drag = ahead != null && (ahead.s - s) * vector < game.getCarHeight() * 2;
            if (drag) v = Math.max(0, Math.min(v, ahead.v * ahead.vector * vector));
        } else {
            x_pos = Math.max(game.min_x, Math.min(game.max_x, x_pos + acc_rotate * STEER * screen_k));
            rotate = acc_rotate * TILT;
            road_line = lane(x_pos);
            road_line_2 = lane(x_pos + game.getCarWidth());
        }
        s += Math.round(v) * vector;
    }

    /**
     * The lane at x, placed as GameSurface.preDraw places traffic: oncoming lane 1 at the left
     * edge, lane 0 beside the middle, then lanes 2 and 3.
     */
    private int lane(double x) {
        int quarter = (int) ((x - (game.width - game.getRoadWidth()) / 2) * 4 / game.getRoadWidth());
        quarter = Math.max(0, Math.min(3, quarter));
        return quarter < 2 ? 1 - quarter : quarter;
    }

    /**
     * Crashes once, when this car's box meets the player's: the player loses half its speed.
     */
    public void checkCrash(Car player) {
        if (!crashed && Math.abs(s - player.s) < game.getCarHeight()
                && Math.abs(x_pos - player.x_pos) < game.getCarWidth()) {
            crashed = true;
            player.v /= 2;
            game.crash(true);
        }
    }
}
