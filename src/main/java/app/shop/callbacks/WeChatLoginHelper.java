/*
 * Creates the WeChat SDK handle from the application context and registers the app id with it when
 * constructed.
 */
package app.shop.callbacks;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatLoginHelper {
    public static WeChatLoginHelper instance;
    public final IWXAPI api;

	public WeChatLoginHelper(Context context) {
		// The application context is used, so the SDK handle does not hold on to an activity.
		Context appContext = context.getApplicationContext();
		this.api = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true);
		this.api.registerApp("YOUR_WECHAT_APP_ID");
		Log.d("WeChatLoginHelper", "WeChat SDK registered with AppID: YOUR_WECHAT_APP_ID");
	}

	/**
	 * Returns the static field as it stands; the constructor does not store itself there.
	 */
	public static synchronized WeChatLoginHelper getInstance() {
		return instance;
	}
}
