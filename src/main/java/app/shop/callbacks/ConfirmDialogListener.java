/*
 * Handles the positive button of two confirmation dialogs, chosen by mode. Mode 0 disables the
 * order page's delete button and posts the order number to the delete endpoint, with an
 * OrderDeleteCallback in mode 1 receiving the result. Any other mode treats the target as a
 * VideoView, stops it and dismisses the dialog.
 */
package app.shop.callbacks;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;
import android.widget.VideoView;

import okhttp3.Request;
import okhttp3.RequestBody;
import com.telvario.shop.OrderDetailActivity;

import org.json.JSONObject;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    // Mode 0: delete order | other modes: stop video playback and dismiss
    public ConfirmDialogListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                OrderDetailActivity activity = (OrderDetailActivity) target;
                // The button is disabled and relabelled before the request is built, so it cannot
                // start a second delete while this one is pending.
                activity.deleteButton.setEnabled(false);
                activity.deleteButton.setText("⏳ 删除中...");
                try {
                    JSONObject body = new JSONObject();
                    body.put("order_no", activity.orderNo);
                    ApiClient apiClient = ApiClient.getInstance();
                    ResultCallback callback = new OrderDeleteCallback(activity, 1);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(ApiClient.BASE_URL + "/api/order/delete");
                    requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
                    apiClient.executeObjectRequest(requestBuilder.build(), callback);
                } catch (Exception e) {
                    // An exception while building the JSON body or the request lands here. The
                    // button and its label are restored and the exception message is shown in a
                    // toast.
                    activity.deleteButton.setEnabled(true);
                    activity.deleteButton.setText("🗑 删除订单");
                    Toast.makeText(activity, "删除异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                VideoView videoView = (VideoView) target;
                videoView.stopPlayback();
                dialog.dismiss();
                break;
        }
    }
}
