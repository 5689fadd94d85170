/*
 * Once the video is prepared, turns looping off, starts playback in the VideoView, and starts a
 * background thread that runs MediaLoader with action 3 to cache the same URL to a file.
 */
package app.shop.callbacks;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.telvario.shop.ProductDetailActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ProductDetailActivity activity;

    public final VideoView videoView;
    public final String url;

    public VideoPreparedListener(ProductDetailActivity productDetailActivity, VideoView videoView, String url) {
        this.activity = productDetailActivity;
        this.videoView = videoView;
        this.url = url;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ProductDetailActivity productDetailActivity = this.activity;
        mediaPlayer.setLooping(false);
        videoView.start();
        new Thread(new MediaLoader(productDetailActivity, this.url, 3)).start();
    }
}
