/*
 * Shows a splash screen while it fetches the theme-list JSON, then opens ThemeDemoActivity.
 * onCreate reads the last cached response. Online, it fetches a fresh one on a background
 * AsyncTask and caches it on success; offline, it falls back to the cache or a bundled default
 * asset. The chosen text is handed on through the static ThemeDemoActivity.sJson. A shared Timer
 * posts repeating message codes to animationHandler to drive the progress display. When ads apply,
 * the splash waits for an ad broadcast with a 15-second fallback; otherwise it leaves after 3
 * seconds.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ikeyboard.theme.retro.ads.GoogleAdsUtil;
import com.ixlefen.ikeyboard.theme.retro.utils.DeviceUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.FileUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.HttpRequestService;
import com.ixlefen.ikeyboard.theme.retro.utils.NetworkTools;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	
	private static final String ACTION = "finishSplash";
	/**
	 * Name of the cached response file, written on each successful fetch and read back on the next
	 * launch.
	 */
	private final String CACHE_FILE_NAME = "theme_apk_json.json";
	
	private static final String PARAM_KEY_THEME_COUNTRY = "country";
	private static final String PARAM_KEY_THEME_LANG = "lang";
	protected static final String KEY_PARAMS_THEME_CATEGORY = "cate_id";
	protected static String VALUE_PARAMS_THEME_CATEGORY = "3";
	private static final String PARAM_KEY_THEME_PCKNAME = "theme_pkg_name";
	private static final String PARAM_KEY_THEME_DEVICE_INFO = "dev_info";
	
	private StringRequestTask mStringRequestTask;
	private onResponseSuccessListener mResponseListener;
	private onResponseErrorListener mErrorListener;
	
	private String mDataSrcUrl;
	private String mCacheFileName;
	
	private boolean mIsFirstLoaded;
	protected String mCacheJsonString;
	
    protected ImageView mAnimImageView;
    
    /**
     * Receives every message posted by the timer tasks that sendMessage schedules.
     */
    private Handler animationHandler = new MyHandler(this);
    
    protected int currentImgId,currentProgress;
    
    /**
     * A single Timer thread runs every task scheduled by sendMessage. It is cancelled and set to
     * null in onDestroy.
     */
    private Timer mTimer = new Timer();
    
    protected int[] imageIds = new int[5];
    
    protected ProgressBar mProgressBar;
    protected TextView mProgressTextView;
    protected TextView mCheckInfoTextView;
    protected static final int MINPROGRESS = 75;
    /**
     * Picked once per class load. (int)(random*20) is 0..19, so this value lies in 75..94; for
     * example, random 0.5 gives 10 + 75 = 85.
     */
    protected static final int RDMPROGRESS = (int) ((Math.random() * 20)) + MINPROGRESS; 
    /**
     * The progress value, between 20 and 54, at which setProgressBar shows the first status
     * message.
     */
    protected static final int CHECKINFOPROCESS = (int) ((Math.random()*35)) + 20;
    /**
     * The second status-message point, between 55 and 79, so it always comes after the first.
     */
    protected static final int CHECKINFOPROCESS2 = (int) ((Math.random()*25)) + 55;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtils.getResId(this, "layout", "activity_splash");
		setContentView(layoutId);
		int kikaIconId = ResUtils.getResId(this, "id", "kika_icon");
		// Package names containing "ikeyboard" get a different icon. The same test picks the theme
		// package sent with the network request.
		if(getPackageName().contains("ikeyboard")) {
			ImageView kikaIcon = findViewById(kikaIconId);
			int res = ResUtils.getResId(this, "drawable", "ikeyboard");
			kikaIcon.setImageResource(res);
		}
        imageIds = getImageIds();
		
		// This must run before the cache read and the network fetch, because both use the
		// mCacheFileName and mDataSrcUrl values set here.
		configNetWorkParams();
		
		initAnimation();
		int progressbarId = ResUtils.getResId(this, "id", "check_progress_pro");
		mProgressBar = findViewById(progressbarId);
		int percentId = ResUtils.getResId(this, "id", "check_progress_percent");
		mProgressTextView = findViewById(percentId);
		int checkInfoId = ResUtils.getResId(this, "id", "check_ads");
		mCheckInfoTextView = findViewById(checkInfoId);
	
		mCacheJsonString = onLoadResponseStringFromFileCache();
        // An empty or null cache marks a first launch, which makes the offline and error paths use
        // the bundled default JSON.
        mIsFirstLoaded = TextUtils.isEmpty(mCacheJsonString);
        
		if (!NetworkTools.isNetworkConnected(SplashActivity.this)) {
			
			if(!mIsFirstLoaded && mCacheJsonString != null) {
				ThemeDemoActivity.sJson = mCacheJsonString;
			}else{
				ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(SplashActivity.this, "theme_apk_default.json");
		    }
		} else {
			
			// The result arrives later on the UI thread through the listeners set in
			// startLoadingNetWorkData.
			startLoadingNetWorkData();
			
		}
		if (GoogleAdsUtil.isShowAds(this) && NetworkTools.isNetworkConnected(this)) {
			// Starts a repeating task that posts code 292 every 70 ms until the timer is
			// cancelled.
			sendMessage(292,70);
			onAdsLoadReceiver();
			// Fallback: leave the splash after 15 seconds if no ad broadcast arrives
			Handler handler = new Handler();
			// The isFinishing check skips navigation when a load broadcast has already finished
			// the activity.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!SplashActivity.this.isFinishing()) {
						isEndLoad = true;
						sendMessage(294,5);
						gotoThemeActivity();
					}
				}
			}, 15000);
		} else {
			// Without ads, code 294 is posted every 30 ms and the theme screen opens after a fixed
			// 3000 ms.
			sendMessage(294,30);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoThemeActivity();
				}
			}, 3000);
			if (!NetworkTools.isNetworkConnected(this))
				Toast.makeText(this, "No NetWork Connected",
						Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void configNetWorkParams() {
		
		// The three %s slots are filled in order with language, country and theme package. For
		// example, "en", "US" and "ikeyboard" give ...lang=en&country=US&themePkgName=ikeyboard.
		mDataSrcUrl = "https://api.themeserver.example/theme/FontPackApk?" + PARAM_KEY_THEME_LANG + "=%s&" + PARAM_KEY_THEME_COUNTRY + "=%s&themePkgName=%s";
		mCacheFileName = CACHE_FILE_NAME;
	}
	private void initAnimation() {
		int imageId = ResUtils.getResId(this, "id", "viewAnimator");
        mAnimImageView  = findViewById(imageId);

        // Spins the image around its vertical axis from 0 to 360 degrees every 1200 ms, repeating
        // forever.
        ValueAnimator va = ObjectAnimator.ofFloat(mAnimImageView, "rotationY", 0, 360).setDuration(1200);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.start();
        
        
        // From now on, code 291 is posted every 600 ms.
        sendMessage(291,600);
	}
    /**
     * finish removes the splash from the back stack, so pressing Back on the theme screen does not
     * return here.
     */
    public void gotoThemeActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ThemeDemoActivity.class);
        startActivity(intent);
        finish();
    }
    protected void onRestoreFileCache(String jsonString) {
		FileUtils.writeStringToFileCache(this, mCacheFileName, jsonString);
	}
	
    @SuppressLint("NewApi")
	protected void startLoadingNetWorkData() {
		
		mErrorListener = getErrorListener();
		mResponseListener = getResponseListener();
		
		// Cancels and drops any earlier task so only one request runs; after this call the null
		// check below is always true.
		cancelStringRequestTask();

		if (mStringRequestTask == null) {

			mStringRequestTask = new StringRequestTask();
			// The thread-pool executor runs this request in parallel with other AsyncTasks instead
			// of queuing it on the serial default executor.
			mStringRequestTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
    private class StringRequestTask extends AsyncTask<Void, Void, Void> {
    	
    	private String exceptionInfo;
    	private String mResponse;
    	
		@Override
		protected Void doInBackground(Void... params) {
			String themePackage = "emojikeyboard";
			if(getPackageName().contains("ikeyboard")) {
				themePackage = "ikeyboard";
			}
			mResponse = null;
			String lang = DeviceUtils.getLanguage(SplashActivity.this);
			String country = DeviceUtils.getICC(SplashActivity.this);
			
				String url = String.format(mDataSrcUrl, lang,
						country, themePackage);
				try {
			        // Any exception leaves mResponse null and keeps its message for the error
			        // listener.
			        mResponse = HttpRequestService.startGETRequest(
			        		SplashActivity.this, url).toString();

				} catch (Exception e) {
					mResponse = null;
					exceptionInfo = e.getMessage();
				}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			
			// Runs on the UI thread. An empty or null body counts as a failure and goes to the
			// error listener.
			if (!TextUtils.isEmpty(mResponse)) {
				
				if(mResponseListener != null) {
					mResponseListener.onSuccessResponse(mResponse);
				}
				
			} else {
				
				if(mErrorListener != null) {
					mErrorListener.onErrorResponse(exceptionInfo);
				}
			}
		}
    	
    }
    private onResponseErrorListener getErrorListener() {
		return new onResponseErrorListener() {
			@Override
			public void onErrorResponse(String errorInfo) {

				// Uses the cached response from an earlier launch if there is one, otherwise the
				// default JSON bundled in assets. Ads are loaded in either case.
				if(!mIsFirstLoaded && mCacheJsonString != null) {
					ThemeDemoActivity.sJson = mCacheJsonString;
				}else{
					ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(SplashActivity.this, "theme_apk_default.json");
			    }
				initGoogleAds(SplashActivity.this);
			}
		};
	}
    
    private onResponseSuccessListener getResponseListener() {
		return new onResponseSuccessListener() {
			@Override
			@SuppressLint("NewApi")
			public void onSuccessResponse(final String response) {
				
                // The raw body is cached before use, so the next offline launch shows this data.
                onRestoreFileCache(response);
                mIsFirstLoaded = false;
				if(response != null) {
					ThemeDemoActivity.sJson = response;
				}else{
					ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(SplashActivity.this, "theme_apk_default.json");
			    }
				initGoogleAds(SplashActivity.this);
			}
		};
	}
    private void cancelStringRequestTask() {
		
		if (mStringRequestTask != null) {
			mStringRequestTask.cancel(true);
			mStringRequestTask = null;
		}
	}
    private interface onResponseSuccessListener {

		void onSuccessResponse(String response);
	}
	
	private interface onResponseErrorListener {

		void onErrorResponse(String errorInfo);
	}
    protected int[] getImageIds() {
    	return new int[]{ResUtils.getResId(this, "drawable", "loading1"),ResUtils.getResId(this, "drawable", "loading2"), ResUtils.getResId(this, "drawable", "loading3"), ResUtils.getResId(this, "drawable", "loading4"), ResUtils.getResId(this, "drawable", "loading5")};
	}
    
    
    /**
     * Returns the text saved by onRestoreFileCache on an earlier run. It reads mCacheFileName, so
     * configNetWorkParams must run first.
     */
    protected String onLoadResponseStringFromFileCache() {

		return FileUtils.readStringFromFileCache(this,
				mCacheFileName);
	}
    private void initGoogleAds(SplashActivity ctx) {
		if (GoogleAdsUtil.isShowAds(ctx)) {

			GoogleAdsUtil.loadGoogleAds(ctx);
		}
	}

    /**
     * Set to true when the splash ends through the ad path, either by a broadcast or by the
     * 15-second fallback.
     */
    public static boolean isEndLoad = false;

	private BroadcastReceiver receiver;

	private static final String LOADFAILACTION = "loadFailAction";

	private static final String LOADSUCACTION = "loadSucAction";
	public void sendMessage(final int msgInfo,int interval) {
    	// Once onDestroy has set mTimer to null, calls here do nothing instead of scheduling on a
    	// cancelled Timer.
    	if(mTimer != null) {
	    	// With delay 0 and period interval, the task posts msgInfo at once and then every
	    	// interval ms. Each call adds another repeating task to the same Timer.
	    	mTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                Message message = new Message();
	                message.what = msgInfo;
	                animationHandler.sendMessage(message);
	            }
	        }, 0, interval);
    	}
    }
    protected void setProgressBar() {
		// Each call advances the bar by one percent and stops changing it after 100. The status
		// text changes only when the count exactly equals a threshold.
		if (currentProgress <= 100) {
			mProgressBar.setProgress(currentProgress);
			mProgressTextView.setText(currentProgress + "%");
			if (currentProgress == CHECKINFOPROCESS){
				mCheckInfoTextView.setText("Optimizing graphics for your screen size...");
			}
			if (currentProgress == CHECKINFOPROCESS2){
				mCheckInfoTextView.setText("Loading matching fonts...");
			}
			currentProgress++;

		}
    }
    private void onAdsLoadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		filter.addAction(LOADSUCACTION);
		filter.addAction(LOADFAILACTION);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The success and failure broadcasts end the splash the same way: mark loading
				// done, post code 293 every 5 ms and open the theme screen.
				if (LOADSUCACTION == intent.getAction()) {
					isEndLoad = true;
					sendMessage(293,5);
					gotoThemeActivity();
				}
				if (LOADFAILACTION == intent.getAction()) {
					isEndLoad = true;
					sendMessage(293,5);
					gotoThemeActivity();
				}
			}
		};
		// The receiver is registered only on the ad path, which is why onDestroy checks it for
		// null.
		registerReceiver(receiver, filter);
	}
    @Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
		unregisterReceiver(receiver);
		}
		if(mTimer != null) {
			// Cancelling stops every repeating task, and setting the field to null turns later
			// sendMessage calls into no-ops.
			mTimer.cancel();
			mTimer = null;
		}
	}
}
