/*
 * Handles a video playback error by logging and toasting a message and closing the dialog that
 * hosts the player. Returning true marks the error as handled, so MediaPlayer does not also call
 * its completion listener.
 */
package app.shop.callbacks;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.telvario.shop.ProductDetailActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final ProductDetailActivity activity;
    public final AlertDialog dialog;

    public VideoErrorListener(ProductDetailActivity productDetailActivity, AlertDialog alertDialog) {
        this.activity = productDetailActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ProductDetailActivity productDetailActivity = this.activity;
        // The what code is appended only when extra is not -1, e.g. what 1 with extra -1004 gives
        // "播放失败 (1)".
        String errorMsg = "播放失败" + (extra != -1 ? " (" + what + ")" : "");
        Log.e("SHOP_PRODUCT_DETAIL", errorMsg);
        Toast.makeText(productDetailActivity, errorMsg, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        return true;
    }
}
