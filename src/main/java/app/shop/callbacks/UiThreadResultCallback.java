package app.shop.callbacks;

import com.telvario.shop.OrderListActivity;

public final class UiThreadResultCallback implements ResultCallback {
    public final int mode;
    public final OrderListActivity orderListActivity;

    public UiThreadResultCallback(OrderListActivity orderListActivity, int mode) {
        this.mode = mode;
        this.orderListActivity = orderListActivity;
    }

    @Override
    public final void onError(String message) {
        switch (this.mode) {
            case 0:
                UiUpdateTask2 uiTask2 = new UiUpdateTask2(this, 13, message);
                this.orderListActivity.runOnUiThread(uiTask2);
                return;
            default:
                UiUpdateTask2 uiTask22 = new UiUpdateTask2(this, 15, message);
                this.orderListActivity.runOnUiThread(uiTask22);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                UiUpdateTask2 uiTask2 = new UiUpdateTask2(this, 14, (org.json.JSONArray) result);
                this.orderListActivity.runOnUiThread(uiTask2);
                return;
            default:
                org.json.JSONObject response = (org.json.JSONObject) result;
                app.tasks.TaskRunnable task = new app.tasks.TaskRunnable(15, this);
                this.orderListActivity.runOnUiThread(task);
                return;
        }
    }
}
