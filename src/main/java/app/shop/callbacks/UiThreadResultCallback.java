/*
 * Result listener for OrderListActivity that forwards each outcome to a UI task through
 * runOnUiThread, which runs it at once when already on the UI thread, as results posted by
 * HttpResponseCallback are. Mode 0 sends errors to UiUpdateTask2 with code 13 and successes with
 * code 14; other modes use code 15 for errors and a TaskRunnable with code 15 for successes.
 */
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
                UiUpdateTask2 loadErrorTask = new UiUpdateTask2(this, 13, message);
                this.orderListActivity.runOnUiThread(loadErrorTask);
                return;
            default:
                UiUpdateTask2 deleteErrorTask = new UiUpdateTask2(this, 15, message);
                this.orderListActivity.runOnUiThread(deleteErrorTask);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                // The cast requires a list result, so mode 0 must be paired with an array-mode
                // request; an object result throws ClassCastException.
                UiUpdateTask2 ordersTask = new UiUpdateTask2(this, 14, (org.json.JSONArray) result);
                this.orderListActivity.runOnUiThread(ordersTask);
                return;
            default:
                org.json.JSONObject deleteResponse = (org.json.JSONObject) result;
                app.tasks.TaskRunnable deletedTask = new app.tasks.TaskRunnable(15, this);
                this.orderListActivity.runOnUiThread(deletedTask);
                return;
        }
    }
}
