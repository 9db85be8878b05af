/*
 * Hosts the libGDX game view inside a relative layout, with a banner ad pinned over its bottom
 * edge and a full-screen interstitial ad. The game calls showAds and showInter through
 * IActivityRequestHandler. These calls only post message codes to a Handler, and the Handler
 * changes the ad views later on the thread that created it. AddAdMob builds the single AdRequest
 * that the banner load and every interstitial reload share, so it must run before any ad message
 * is handled.
 */
package com.pelviza.marblebubbles;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidLauncher extends AndroidApplication implements OnClickListener, IActivityRequestHandler {
    RelativeLayout layout;
    View gameView;
    int W, H;

    RelativeLayout.LayoutParams adParams;
    AdRequest request;
    AdView adMob;
    private InterstitialAd inter;
    
	private static final String LOCATION_CODE = "inapp";
	private static final String LOCATION_CODE_VIDEO = "video";
	
    private static final String APP_API_KEY ="YOUR_APP_API_KEY";
    /**
     * Message codes read by handler: showAds maps true to SHOW_ADS and false to HIDE_ADS.
     */
    private final int HIDE_ADS = 0;
    private final int SHOW_ADS = 1;
    private final int SHOW_INTER = 2;

    public void openURL(String urlStr) {
        Uri marketUri = Uri.parse(urlStr);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        startActivity(marketIntent);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // initializeForView returns the game view rather than making it the content, so it can
        // share the layout with the banner. Passing this gives the game the ad callbacks.
        gameView = initializeForView(new MarbleBubbles(this));
        layout.addView(gameView);
        AddAdMob();
        setContentView(layout);
    }


    /**
     * Created during activity construction, so it runs messages on that thread whichever thread
     * called showAds or showInter.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ADS:	{
                    adMob.setVisibility(View.VISIBLE);
                }
                break;
                case HIDE_ADS: {
                    adMob.setVisibility(View.GONE);
                }
                break;
                case SHOW_INTER:
					// Shows only an already loaded ad, so a call before loading finishes shows
					// nothing. A reload is requested either way so a later call can find one
					// ready.
					if (inter.isLoaded()) {
						inter.show();
					}
					inter.loadAd(request);
                break;
                default:
                    break;
            }
        }
    };

    public void AddAdMob(){
        int adW, adH;
        adW = ViewGroup.LayoutParams.WRAP_CONTENT;
        adH = ViewGroup.LayoutParams.WRAP_CONTENT;
        adParams = new RelativeLayout.LayoutParams(adW,adH);
        // Centred and bottom-aligned, the banner overlays the game view instead of shrinking it.
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        request = new AdRequest.Builder()
		        .build();


        adMob = new AdView(this);
        adMob.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adMob.setAdSize(AdSize.BANNER);
        adMob.loadAd(request);
        adMob.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The banner joins the layout only once an ad loads. Removing first avoids adding
                // a view that already has a parent when onAdLoaded fires again.
                layout.removeView(adMob);
                layout.addView(adMob,adParams);
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
            }
        });
	    //  межстраничная реклама
        inter = new InterstitialAd(this);
        inter.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    // Loaded up front so the first showInter can already have an ad.
	    inter.loadAd(request);
	    inter.setAdListener(new AdListener() {
	    });
    }

    public void AddLeadBolt(){
    }

    @Override
    public void showAds(boolean show) {
        // Posts and returns at once; visibility changes when the handler runs.
        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }

    @Override
    public void showInter() {
        handler.sendEmptyMessage(SHOW_INTER);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onClick(View view) {

    }
	
	/**
	 * These log overloads write through the libGDX logger with an empty tag, converting numbers to
	 * text.
	 */
	public void log(int input){
        Gdx.app.log("",Integer.toString(input));
    }
    
    public void log(float input){
        Gdx.app.log("", Float.toString(input));
    }
    
    public void log(String input){
        Gdx.app.log("", input);
    }
	
}
