/*
 * A fullscreen landscape activity that first shows a start page with a play image and a promo
 * image, then swaps in the shared GameSurface once the left half of the play image is touched. The
 * static page and game fields outlive the activity instance, so a recreated activity goes straight
 * back to a running game. share_result stops the game and rebuilds the start page. Accelerometer
 * events reach the game only while page is 1. The listener is registered in onResume and removed
 * in onPause, and the wake lock taken in onCreate is released in onDestroy.
 */
package brivilix.carracing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements SensorEventListener {
	
	
	/**
	 * 0 means the start page and 1 means the game is on screen; onCreate and onSensorChanged both
	 * branch on it.
	 */
	public static int page = 0;
	/**
	 * Static, so it is built only when null and is reused across activity recreations.
	 */
	public static GameSurface game;
	/**
	 * Starts as the current time in milliseconds and is replaced by the ANDROID_ID value in
	 * onCreate.
	 */
	public static String device_id = "" + System.currentTimeMillis();
	Activity activity = null;
	ProgressBar progressBar;
	TextView textView;
	ImageView imageView;
	ImageView imageViewAds;

	private AdView adViewTop;
	private AdView adViewFirst;
	private InterstitialAd interstitial;
	private Point screen_size;
	
	private SensorManager sensorManager;
	private InterstitialAds selectedAds;
	protected PowerManager.WakeLock mWakeLock;
	public void onCreate(Bundle savedInstanceState) { 
			activity = this;
			device_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
			// Keeps the screen bright while the activity lives; the release is in onDestroy.
			this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CarRacing"); 
			this.mWakeLock.acquire();

			super.onCreate(savedInstanceState);

			WindowManager w = getWindowManager();  
			screen_size = new Point(w.getDefaultDisplay().getWidth(),w.getDefaultDisplay().getHeight());

			selectedAds = new InterstitialAds(this);
			if(game == null) {
				game = new GameSurface (this,selectedAds,screen_size);
			}
		
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			
			// A game was already running, so the existing surface is shown again and the start
			// page and banners are skipped.
			if(page == 1){
				// The game leaves the previous activity's layout before it joins this one.
				if(game.getParent() != null) ((ViewGroup) game.getParent()).removeView(game);
				setContentView(game); 
			}
			else {
				
				setContentView(R.layout.activity_main);
				textView = findViewById(R.id.textView111);
				progressBar = findViewById(R.id.progressBar1);
				imageView = findViewById(R.id.imageView1);
				imageView.setVisibility(View.GONE);
				imageView.setOnTouchListener(new View.OnTouchListener() {
				
					public boolean onTouch(View v, MotionEvent event) {
						// The right half of the play image quits, and the left half starts the
						// game; with a width of 400, a touch at x=250 is past 200 and exits.
						if(event.getX() > v.getWidth()/2){	System.exit(0); }
						else{
							imageView.setVisibility(View.INVISIBLE);
							page = 1;
							FrameLayout Game = new FrameLayout(activity);

							adViewTop = new AdView(activity);
							adViewTop.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
							adViewTop.setAdSize(AdSize.SMART_BANNER);


							selectedAds.show();

							float density = activity.getResources().getDisplayMetrics().density;
							// Converts the banner height from dp to pixels, so a height of 50 at
							// density 2.0 gives 100 pixels.
							int height = Math.round(AdSize.SMART_BANNER.getHeight() * density);

							AbsListView.LayoutParams paras = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

							adViewTop.setLayoutParams(paras);
							// The game is added first so the banner, added after it, is drawn over
							// the top of the game.
							Game.addView(game);
							Game.addView(adViewTop);

							AdRequest adRequest = new AdRequest.Builder().build();
							adViewTop.loadAd(adRequest);

							setContentView(Game); 
						}
						return false;	
					}
				}); 

				imageViewAds = findViewById(R.id.imageView2);
				imageViewAds.setVisibility(View.GONE);
				imageViewAds.setOnTouchListener(new View.OnTouchListener() {
				
					public boolean onTouch(View v, MotionEvent event) {
						Intent intent = new Intent(Intent.ACTION_VIEW);

						intent.setData(Uri.parse("market://details?id="+"com.example.promo"));
						startActivity(intent);	
						return false;	
					}
				});
				
				adViewFirst = new AdView(activity);
				adViewFirst.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
				adViewFirst.setAdSize(AdSize.BANNER);
				
				LinearLayout layout = findViewById(R.id.mainLayout);
				layout.addView(adViewFirst);
				
		        AdRequest adRequestFirst = new AdRequest.Builder().build();
		        adViewFirst.loadAd(adRequestFirst);
		        showButtons();
			}
			
	}
	
	/**
	 * Any message posted here re-shows the start buttons on the thread that created the activity.
	 */
	Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
			   showButtons();
		}
	};
	/**
	 * Rebuilds the start page after a game ends; unlike onCreate, play here always makes a fresh
	 * GameSurface and adds no top banner.
	 */
	public void createStartPage(){
		setContentView(R.layout.activity_main);
		textView = findViewById(R.id.textView111);
		progressBar = findViewById(R.id.progressBar1);
		imageView = findViewById(R.id.imageView1);
		imageView.setVisibility(View.GONE);
		imageView.setOnTouchListener(new View.OnTouchListener() {
		
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getX() > v.getWidth()/2){	
					System.exit(0); 
				}
				else{
					imageView.setVisibility(View.INVISIBLE);
					page = 1;
					FrameLayout Game = new FrameLayout(activity);
					selectedAds.show();
					// share_result has set game to null, so a new surface is needed.
					game = new GameSurface(activity,selectedAds,screen_size);
					Game.addView(game);

					setContentView(Game); 
				}
				return false;	
			}
		}); 
		
		imageViewAds = findViewById(R.id.imageView2);
		imageViewAds.setVisibility(View.GONE);
		imageViewAds.setOnTouchListener(new View.OnTouchListener() {
		
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setData(Uri.parse("market://details?id="+"com.example.promo"));
				startActivity(intent);	
				return false;	
			}
		});
		showButtons();
	}
	
	/**
	 * Replaces the loading state with the play and promo images once the page is ready.
	 */
	private void showButtons(){
		textView.setText("Fix this position and touch Play");
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageViewAds.setVisibility(View.VISIBLE);	 
	}

	/**
	 * Setting page back to 0 stops sensor forwarding to the now-null game and makes a recreated
	 * activity show the start page.
	 */
	public void share_result(){
		if(game != null){
			game.stopGame();
		}
		game = null;
		page = 0;
		createStartPage();
	}
	public void onSensorChanged(SensorEvent event) {
		// The page check keeps events away from the game when it is null after share_result.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && page == 1){
			game.onSensorChanged(event);
		}
     }

	@Override
	public void onBackPressed() {
		 AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		 dlgAlert.setMessage("Do you want to exit?");
		 dlgAlert.setTitle("");
		 dlgAlert.setPositiveButton("Yes",
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                  		android.os.Process.killProcess(android.os.Process.myPid());
                     }});
		 dlgAlert.setNegativeButton("No",null);
		 dlgAlert.setCancelable(true);
		 dlgAlert.create().show();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	protected void onResume() {		 
		 super.onResume();
		 if (sensorManager != null){		 
			 // Registered on every resume and removed in onPause, so no accelerometer updates
			 // arrive while paused.
			 sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);	 	 
		 }
	}
	protected void onPause() {		 
		 super.onPause();
		 if (sensorManager != null){		 
			 sensorManager.unregisterListener(this);
		 }
		 if(game != null){
			 // Sound stops on pause, but the game object is kept for the return.
			 game.sound_stop();
		 }
	}
	@Override 
	public void onDestroy() {
		if (adViewFirst != null) {
			adViewFirst.destroy();
		}
		if (adViewTop != null) {
			adViewTop.destroy();
		}
		mWakeLock.release();
	    super.onDestroy();
	  }
}
