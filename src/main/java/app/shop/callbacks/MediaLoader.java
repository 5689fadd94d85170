/*
 * Runnable whose action selects one of four jobs for a ProductDetailActivity: 0 downloads an image
 * and posts the bitmap to the UI thread, 1 fills two text views, 2 shows a load-failure toast with
 * the URL, and any other value caches a video file. Action 0 and the default do blocking network
 * I/O and belong on a worker thread, while 1 and 2 touch views and must run on the UI thread; on
 * failure, action 0 schedules action 2 that way itself. VideoPreparedListener starts the caching
 * job with action 3.
 */
package app.shop.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MediaLoader implements Runnable {
    public final int action;
    public final ProductDetailActivity activity;
    /**
     * Its meaning depends on action: an image or video URL, a file name to display, or the URL
     * shown in the failure toast.
     */
    public final String url;

    public MediaLoader(ProductDetailActivity activity, String url, int action) {
        this.action = action;
        this.activity = activity;
        this.url = url;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                final ProductDetailActivity activity = this.activity;
                String imageUrl = this.url;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // Timeouts are in milliseconds: 10 s to connect and 15 s between reads for the
                    // image.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.connect();
                    // Only a 200 response is decoded; any other code ends the job with no bitmap
                    // posted and no toast.
                    if (connection.getResponseCode() == 200) {
                        try (InputStream in = connection.getInputStream()) {
                            final Bitmap bitmap = BitmapFactory.decodeStream(in);
                            // The bitmap reaches the UI thread through runOnUiThread; decodeStream
                            // returns null for undecodable data, and that null is passed on as is.
                            activity.runOnUiThread(new UiUpdateTask2(activity, 22, bitmap));
                        }
                    }
                } catch (Exception e) {
                    // Failures post a new MediaLoader with action 2, so the toast is made on the
                    // UI thread.
                    activity.runOnUiThread(new MediaLoader(activity, imageUrl, 2));
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return;
            case 1:
                ProductDetailActivity labelActivity = this.activity;
                String videoFileName = this.url;
                TextView fileText = (TextView) labelActivity.findViewById(R.id.txtFile);
                TextView shippingText = (TextView) labelActivity.findViewById(R.id.txtProductName);
                if (fileText != null) {
                    fileText.setText(videoFileName);
                }
                if (shippingText != null) {
                    shippingText.setText("📦 快递发货 · 送货上门");
                }
                return;
            case 2:
                ProductDetailActivity toastActivity = this.activity;
                Toast.makeText(toastActivity, "图片加载失败: " + this.url, Toast.LENGTH_LONG).show();
                return;
            default:
                ProductDetailActivity cacheActivity = this.activity;
                String url = this.url;
                try {
                    File cacheDir = new File(cacheActivity.getCacheDir() + "/videos/");
                    boolean cacheDirExists = cacheDir.exists();
                    if (!cacheDirExists) {
                        cacheDir.mkdirs();
                    }
                    // The cache file name comes from activity.videoUrl, while the bytes are
                    // downloaded from this.url.
                    String fileName = cacheActivity.videoUrl;
                    // Keeps only the text after the last match of character code 47, when one is
                    // present.
                    int lastSlash = fileName.lastIndexOf(47);
                    if (lastSlash >= 0) {
                        fileName = fileName.substring(lastSlash + 1);
                    }
                    // A name without a dot gets .mp4, e.g. "clip" becomes "clip.mp4".
                    if (!fileName.contains(".")) {
                        fileName = fileName + ".mp4";
                    }
                    File targetFile = new File(cacheDir, fileName);
                    // If a file with that name already exists, no download happens. The bytes go
                    // to a part file that takes that name only once the download is complete.
                    if (!targetFile.exists()) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        conn.connect();
                        File partFile = new File(cacheDir, fileName + ".part");
                        // Copies in 4096-byte chunks until read returns -1; both streams close
                        // before the finally block disconnects.
                        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(partFile)) {
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int bytesRead = in.read(buffer);
                                if (bytesRead == -1) {
                                    break;
                                }
                                out.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            conn.disconnect();
                        }
                        partFile.renameTo(targetFile);
                        Log.i("SHOP_PRODUCT_DETAIL", "Video cached: " + targetFile.getAbsolutePath() + " (" + targetFile.length() + " bytes)");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any failure, including connect or write errors, is only logged, and nothing
                    // is shown to the user.
                    Log.e("SHOP_PRODUCT_DETAIL", "Background cache failed: " + e.getMessage());
                    return;
                }
        }
    }

}
