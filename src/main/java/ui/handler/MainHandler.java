/*
 * Loading the class runs a static block that fixes defaultCode at 0 and builds a main-thread
 * Handler whose messages go to MessageCallback.
 */
package ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.google.android.material.animation.AnimationUtils;

abstract public class MainHandler {
	public static final int defaultCode;
	
	static {
		defaultCode = 0;
		// reads the shared interpolator; the value is unused
		LinearInterpolator interpolator = (LinearInterpolator) AnimationUtils.LINEAR_INTERPOLATOR;
		new Handler(Looper.getMainLooper(), new MessageCallback());
	}
}
