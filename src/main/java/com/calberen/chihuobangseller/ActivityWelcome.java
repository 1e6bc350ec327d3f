/*
 * Splash screen. It starts the location service and fades in the slogan in a custom font. After a
 * delay the slogan plays a rubber-band effect, and when that ends the whole layout fades out. Once
 * the fade ends it opens the guide on first launch or the home screen otherwise, then finishes
 * itself.
 */
package com.calberen.chihuobangseller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.update.UmengUpdateAgent;

public class ActivityWelcome extends BaseActionBarActivity {

	/**
	 * Preferences file and key for the first-launch flag, which defaults to true when absent.
	 */
	private static final String ExtraFirstCome = "firstCome";
	private static final String SPNameGuide = "spFirstCome";
	
	/**
	 * GoAnimation is the Handler message code; the delay is in milliseconds.
	 */
	private static final int GoAnimation = 500;
	private static final int GoAnimationDelayTime = 1000;
	
	private TextView textSlogan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		Intent intent = new Intent(this,ServiceLocation.class);
		startService(intent);

		textSlogan = (TextView) findViewById(R.id.txt_welcome_title);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/gril.ttf");
		textSlogan.setTypeface(typeFace);

		YoYo.with(Techniques.FadeIn).duration(1200).playOn(textSlogan);
		// The fade-in lasts 1200 ms but the message fires at 1000 ms, so the rubber-band effect
		// starts 200 ms before the fade finishes.
		mHandler.sendEmptyMessageDelayed(GoAnimation, GoAnimationDelayTime);
	}
	
	 /**
	  * Made in a field initializer on the main thread, so its messages run there and can touch
	  * views.
	  */
	 @SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case GoAnimation:
	    			startWelcomeAnimation();
	    			break;
	    		default:
	    			break;
	    		}
	    	};
	    };
	    
	    private void startWelcomeAnimation(){
	    	// Only onAnimationEnd does work; it starts the fade-out that leads to the next screen.
	    	YoYo.with(Techniques.RubberBand).duration(1200).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					removeWelcomeView();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}).playOn(textSlogan);
	    }
	    
	    private void removeWelcomeView(){
	    	View welcomeView = findViewById(R.id.layout_welcome);
	    	// If the layout is not found, no fade runs, no screen is opened and this activity
	    	// stays.
	    	if (welcomeView != null) {
	    		AnimatorSet anim = new AnimatorSet();
	    		anim.playTogether(ObjectAnimator.ofFloat(welcomeView, "alpha", 1f, 0f));
	    		anim.setDuration(1000);
	    		anim.addListener(new AnimatorListenerAdapter() {
	    			@Override
	    			public void onAnimationEnd(Animator animation) {
	    				super.onAnimationEnd(animation);
	    				SharedPreferences spFirst = getSharedPreferences(SPNameGuide, MODE_PRIVATE);
	    				// The flag is stored as false before the guide opens, so only the first
	    				// launch goes there; finish keeps Back from returning to the splash.
	    				if(spFirst.getBoolean(ExtraFirstCome, true)){
	    					spFirst.edit().putBoolean(ExtraFirstCome, false).commit();
	    					startActivity(new Intent(ActivityWelcome.this,ActivityGuide.class));
	    					finish();
	    				}else{
	    					startActivity(new Intent(ActivityWelcome.this,ActivityHome.class));
	    					finish();
	    				}
	    			}
	    		});
	    		anim.start();
	    		//友盟自动更新
	    		UmengUpdateAgent.setUpdateOnlyWifi(false);
	    		UmengUpdateAgent.update(this);
	    	}
	    }

	    @Override
	    protected void onDestroy() {
	    	// A splash left before the delay ends starts no animation and opens no screen.
	    	mHandler.removeMessages(GoAnimation);
	    	super.onDestroy();
	    }
	    
}
