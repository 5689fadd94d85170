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

	private void logDebug(String s) {
	}

	private void logWarning(String s) {
	}

	@Override
	public void onError(String s) {
		int mode = this.mode;
	}

	@Override
	public void onSuccess(Object o) {
		switch (this.mode) {
			case 0: {
				JSONObject jSONObject = (JSONObject) o;
				this.activity.runOnUiThread(new UiUpdateTask(this, 2, jSONObject));
				break;
			}
			default:
				this.activity.runOnUiThread(new UiUpdateTask(this, 3, (JSONArray) o));
				break;
		}
	}
}
