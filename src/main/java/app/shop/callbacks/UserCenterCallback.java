/*
 * Receives user center request results and posts them to the activity's UI thread. Mode 0 carries
 * a user info object to `UiUpdateTask` with selector 2; any other mode carries an array with
 * selector 3.
 */
package app.shop.callbacks;

import com.telvario.shop.UserCenterActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserCenterCallback implements ResultCallback {
    public final int mode;
    public final UserCenterActivity activity;

    public UserCenterCallback(UserCenterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

	private void logDebug(String message) {
	}

	private void logWarning(String message) {
	}

	/**
	 * Errors are dropped, so the screen keeps whatever it showed before.
	 */
	@Override
	public void onError(String message) {
	}

	@Override
	public void onSuccess(Object result) {
		switch (this.mode) {
			case 0: {
				JSONObject userInfo = (JSONObject) result;
				this.activity.runOnUiThread(new UiUpdateTask(this, 2, userInfo));
				break;
			}
			default:
				this.activity.runOnUiThread(new UiUpdateTask(this, 3, (JSONArray) result));
				break;
		}
	}
}
