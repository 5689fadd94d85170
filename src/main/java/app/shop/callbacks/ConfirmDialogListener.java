package app.shop.callbacks;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;
import android.widget.VideoView;

import okhttp3.Request;
import okhttp3.RequestBody;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.ProductDetailActivity;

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
                OrderDetailActivity activity_5 = (OrderDetailActivity) target;
                activity_5.contactEditButton.setEnabled(false);
                activity_5.contactEditButton.setText("⏳ 删除中...");
                try {
                    JSONObject body = new JSONObject();
                    body.put("order_no", activity_5.orderNo);
                    ApiClient client_5 = ApiClient.getInstance();
                    ResultCallback task = new OrderDeleteCallback(activity_5, 1);
                    Request.Builder request = new Request.Builder();
                    request.url(ApiClient.BASE_URL + "/api/order/delete");
                    request.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
                    client_5.executeObjectRequest(request.build(), task);
                } catch (Exception e) {
                    activity_5.contactEditButton.setEnabled(true);
                    activity_5.contactEditButton.setText("🗑 删除订单");
                    Toast.makeText(activity_5, "删除异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                int index_6 = ProductDetailActivity.DEFAULT_SELECTION_INDEX;
                VideoView videoView_6 = (VideoView) target;
                videoView_6.stopPlayback();
                dialog.dismiss();
                break;
        }
    }
}
