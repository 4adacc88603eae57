/*
 * Abstract contract that turns an input into an Intent to launch and parses the returned Intent
 * and result code back into a value.
 */
package ui.contract;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import android.content.Context;
import android.content.Intent;

public abstract class ResultContract {

	public abstract Intent createIntent(Context context, Object input);
	
	/**
	 * The default offers no synchronous result; subclasses may override it.
	 */
	public SynchronousResult getSynchronousResult(Context context, Object input) {
		return null;
	}
	
	public abstract Object parseResult(Intent intent, int resultCode);
}
