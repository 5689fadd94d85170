/*
 * Turns results of order page requests into UI tasks run through the activity's runOnUiThread,
 * with mode picking the request. Mode 0 handles the tracking result, mode 1 the delete used by
 * ConfirmDialogListener, and other modes a landline value. Each outcome is identified to the task
 * only by a numeric code.
 */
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
                JSONObject tracking = (JSONObject) data;
                UiUpdateTask2 trackingTask = new UiUpdateTask2(this, 9, tracking);
                this.activity.runOnUiThread(trackingTask);
                break;
            case 1:
                JSONObject deleteResponse = (JSONObject) data;
                // The response body is not read; task code 13 alone marks the delete as done.
                TaskRunnable deletedTask = new TaskRunnable(13, this);
                this.activity.runOnUiThread(deletedTask);
                break;
            default:
                // Defaulting to "" and trimming means a missing or blank landline posts no task.
                String landline = ((JSONObject) data).optString("landline", "").trim();
                if (!landline.isEmpty()) {
                    OrderDetailActivity activity = this.activity;
                    // The update is skipped when the activity has no contact section view.
                    if (activity.contactSection != null) {
                        activity.runOnUiThread(new UiUpdateTask2(this, 12, landline));
                    }
                }
                break;
        }
    }

    @Override
    public final void onError(String errorMsg) {
        switch (mode) {
            case 0:
                TaskRunnable trackingErrorTask = new TaskRunnable(12, this);
                this.activity.runOnUiThread(trackingErrorTask);
                break;
            case 1:
                UiUpdateTask2 deleteErrorTask = new UiUpdateTask2(this, 10, errorMsg);
                this.activity.runOnUiThread(deleteErrorTask);
                break;
            // Errors in the landline mode are dropped without any UI change.
            default:
                break;
        }
    }
}
