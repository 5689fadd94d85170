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

/**
 * The action value picks the job: 0 downloads and decodes an image, 1 fills the file name and
 * shipping labels, 2 shows the load-failure toast, and any other value caches a video. Actions 0
 * and 3 do network I/O and belong off the UI thread. Actions 1 and 2 touch views and must run on
 * it.
 */
public final class MediaLoader implements Runnable {
    public final int action;
    public final ProductDetailActivity activity;
    public final String url;

    public MediaLoader(ProductDetailActivity productDetailActivity, String str, int i) {
        this.action = i;
        this.activity = productDetailActivity;
        this.url = str;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                final ProductDetailActivity productDetailActivity = this.activity;
                String imgUrl3 = this.url;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imgUrl3).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.connect();
                    // Only HTTP 200 posts a bitmap, and other codes are dropped silently.
                    // decodeStream returns null for undecodable data, and that null is still
                    // posted.
                    if (connection.getResponseCode() == 200) {
                        try (InputStream in = connection.getInputStream()) {
                            final Bitmap b2 = BitmapFactory.decodeStream(in);
                            productDetailActivity.runOnUiThread(new UiUpdateTask2(productDetailActivity, 22, b2));
                        }
                    }
                } catch (Exception e) {
                    // On any exception, this class is reused with action 2 on the UI thread to
                    // show the failure toast.
                    productDetailActivity.runOnUiThread((Runnable) new MediaLoader(productDetailActivity, imgUrl3, 2));
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return;
            case 1:
                ProductDetailActivity productDetailActivity2 = this.activity;
                String videoFileName = this.url;
                TextView fileText = (TextView) productDetailActivity2.findViewById(R.id.txtFile);
                TextView shippingText = (TextView) productDetailActivity2.findViewById(R.id.txtProductName);
                if (fileText != null) {
                    fileText.setText(videoFileName);
                }
                if (shippingText != null) {
                    shippingText.setText("📦 快递发货 · 送货上门");
                }
                return;
            case 2:
                ProductDetailActivity productDetailActivity3 = this.activity;
                Toast.makeText(productDetailActivity3, "图片加载失败: " + this.url, Toast.LENGTH_LONG).show();
                return;
            default:
                ProductDetailActivity productDetailActivity4 = this.activity;
                String url = this.url;
                try {
                    File file = new File(productDetailActivity4.getCacheDir() + "/videos/");
                    boolean videoCacheDirMade = file.exists();
                    if (!videoCacheDirMade) {
                        file.mkdirs();
                    }
                    String filePath2 = productDetailActivity4.videoUrl;
                    // The cache name comes from the activity's videoUrl, while the bytes come from
                    // url. 47 is '/'. For example, ".../v/123" becomes "123.mp4", while "a/b.mov"
                    // stays "b.mov".
                    int lastSlashIndex3 = filePath2.lastIndexOf(47);
                    if (lastSlashIndex3 >= 0) {
                        filePath2 = filePath2.substring(lastSlashIndex3 + 1);
                    }
                    if (!filePath2.contains(".")) {
                        filePath2 = filePath2 + ".mp4";
                    }
                    File targetFile = new File(file, filePath2);
                    // If a file with that name already exists, no download happens. The bytes go
                    // to a part file that takes that name only once the download is complete.
                    if (!targetFile.exists()) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        conn.connect();
                        File partFile = new File(file, filePath2 + ".part");
                        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(partFile)) {
                            byte[] buffer2 = new byte[4096];
                            while (true) {
                                int bytesRead = in.read(buffer2);
                                if (bytesRead == -1) {
                                    break;
                                }
                                out.write(buffer2, 0, bytesRead);
                            }
                        } finally {
                            conn.disconnect();
                        }
                        partFile.renameTo(targetFile);
                        Log.i("SHOP_PRODUCT_DETAIL", "Video cached: " + targetFile.getAbsolutePath() + " (" + targetFile.length() + " bytes)");
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    Log.e("SHOP_PRODUCT_DETAIL", "Background cache failed: " + e2.getMessage());
                    return;
                }
        }
    }

}
