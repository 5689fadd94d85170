package app.shop.callbacks;

import com.telvario.shop.OrderDetailActivity;

import app.tasks.TaskRunnable;

import org.json.JSONObject;

// Order detail request callbacks; the mode selects how a response is handed to the UI thread.
public final class OrderDeleteCallback implements ResultCallback {
    public final int mode;
    public final OrderDetailActivity activity;

    public OrderDeleteCallback(OrderDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void ignoreError(String message) { }

    @Override
    public final void onSuccess(Object data) {
        switch (mode) {
            case 0:
                JSONObject json_4 = (JSONObject) data;
                UiUpdateTask2 task_4 = new UiUpdateTask2(this, 9, json_4);
                this.activity.runOnUiThread(task_4);
                break;
            case 1:
                JSONObject json_5 = (JSONObject) data;
                TaskRunnable action_5 = new TaskRunnable(13, this);
                this.activity.runOnUiThread(action_5);
                break;
            default:
                String landline = ((JSONObject) data).optString("landline", "").trim();
                if (!landline.isEmpty()) {
                    OrderDetailActivity activity_6 = this.activity;
                    if (activity_6.contactSection != null) {
                        activity_6.runOnUiThread(new UiUpdateTask2(this, 12, landline));
                    }
                }
                break;
        }
    }

    @Override
    public final void onError(String errorMsg) {
        switch (mode) {
            case 0:
                TaskRunnable action_4 = new TaskRunnable(12, this);
                this.activity.runOnUiThread(action_4);
                break;
            case 1:
                UiUpdateTask2 task_5 = new UiUpdateTask2(this, 10, errorMsg);
                this.activity.runOnUiThread(task_5);
                break;
            default:
                break;
        }
    }
}
