/*
 * Keeps three interstitial ad units from the Mobile Ads library loading in the background. show()
 * shows the first loaded one in priority order (video, second, default), then reloads every unit
 * whose last load failed. Each unit reloads itself after it closes, and a failure sets a flag that
 * only show() clears, so a failed unit retries only when an ad is next requested.
 */
package brivilix.carracing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {

    private final String vId = "ca-app-pub-0000000000000000/0000000001";
    private final String iId = "ca-app-pub-0000000000000000/0000000002";
    private final String defId = "ca-app-pub-0000000000000000/0000000003";

    /**
     * Each flag is set by its unit's load failure and cleared by loadFailed before that unit
     * retries.
     */
    private boolean failedVideo = false,
            failedSecond = false,
            failedDefault =false;

    private InterstitialAd videoAd;
    private InterstitialAd interstitialAd;
    private InterstitialAd defInterstitialAd;

    /**
     * The video ad shows itself on its first load only, and not at all if that load fails; later
     * loads wait for show().
     */
    boolean showAtLoad = true;
    public InterstitialAds(Context context){

        videoAd = new InterstitialAd(context);
        videoAd.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
        videoAd.loadAd(new AdRequest.Builder().build());
        videoAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if(showAtLoad)
                    videoAd.show();
                showAtLoad = false;
                Log.d("AdsI", "videoAd autoshow");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Set until show() requests this unit again.
                failedVideo = true;
                showAtLoad = false;
            }
            @Override
            public void onAdOpened() {
                Log.d("AdsI", "videoAd onAdOpened");
            }
            @Override
            public void onAdLeftApplication() {
                Log.d("AdsI", "videoAd onAdLeftApplication");
            }
            @Override
            public void onAdClosed() {
                Log.d("AdsI", "videoAd onAdClosed");
                // Requests the next ad as soon as this one closes, so a later show() can find it
                // loaded.
                videoAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //--------------
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failedSecond = true;
            }
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdLeftApplication() {

            }
            @Override
            public void onAdClosed() {
                // Same reload-on-close as the video unit.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //--------------
        defInterstitialAd = new InterstitialAd(context);
        defInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000006");
        defInterstitialAd.loadAd(new AdRequest.Builder().build());
        defInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failedDefault = true;
            }
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdLeftApplication() {

            }
            @Override
            public void onAdClosed() {
                defInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * If no unit is loaded nothing is shown, but failed units still start reloading.
     */
    public void show() {
        if (videoAd.isLoaded()) {
            videoAd.show();
            Log.d("AdsI", "videoAd show");
        } else if(interstitialAd.isLoaded()){
            interstitialAd.show();
            Log.d("AdsI", "interstitialAd show");
        } else if(defInterstitialAd.isLoaded()){
            defInterstitialAd.show();
            Log.d("AdsI", "defInterstitialAd show");
        }
        loadFailed();
    }

    /**
     * Clears each flag before reloading, so a new failure sets it again for the next show().
     */
    private void loadFailed() {
        if(failedVideo) {
            failedVideo = false;
            videoAd.loadAd(new AdRequest.Builder().build());
            Log.d("AdsI", "reload video");
        }
        if(failedSecond) {
            failedSecond = false;
            interstitialAd.loadAd(new AdRequest.Builder().build());
            Log.d("AdsI", "reload second");
        }
        if(failedDefault) {
            failedDefault = false;
            defInterstitialAd.loadAd(new AdRequest.Builder().build());
            Log.d("AdsI", "reload default");
        }

    }
}
