package base;

import android.content.Intent;

/**
 * Receives the result of a dialog or screen that was opened for it.
 */
public interface OnSetResult {

	/**
	 * @param intent the values chosen, as extras
	 */
	void setResult(Intent intent);
}
