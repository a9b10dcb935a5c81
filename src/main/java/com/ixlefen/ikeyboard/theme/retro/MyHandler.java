/*
 * Turns SplashActivity's timer messages into changes on that activity's fields and views, reading
 * and writing them directly since handling happens on the main thread. An unknown message code is
 * ignored.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs SplashActivity's timer messages on the main thread: 291 steps the loading image, 292
 * advances the progress while it is below RDMPROGRESS (the ad is loading), 293 and 294 advance it
 * on to 100. The activity is held weakly so queued messages don't keep a finished splash alive.
 */
public class MyHandler extends Handler {

	private final WeakReference<SplashActivity> mActivity;

	public MyHandler(SplashActivity activity) {
		mActivity = new WeakReference<SplashActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		SplashActivity activity = mActivity.get();
		// The reference is cleared once the activity is collected; a message arriving after that
		// is dropped.
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 291:
			// The modulo wraps the frame index: with 4 images, index 3 steps back to 0.
			activity.currentImgId = (activity.currentImgId + 1) % activity.imageIds.length;
			activity.mAnimImageView.setImageResource(activity.imageIds[activity.currentImgId]);
			break;
		case 292:
			// Once progress reaches RDMPROGRESS this code stops moving it.
			if (activity.currentProgress < SplashActivity.RDMPROGRESS) {
				activity.setProgressBar();
			}
			break;
		case 293:
		case 294:
			activity.setProgressBar();
			break;
		}
	}
}
