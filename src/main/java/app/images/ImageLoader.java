package app.images;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The app's image loader, handing on to Picasso. get() gives the loader, load(url) a request for
 * one image, whose placeholder and error drawables are set before into(view).
 */
public final class ImageLoader {
    private static final ImageLoader LOADER = new ImageLoader(null);

    public final String url;
    public int placeholderResId;
    public int errorResId;

    private ImageLoader(String url) {
        this.url = url;
    }

    public static ImageLoader get() {
        return LOADER;
    }

    public ImageLoader load(String url) {
        return new ImageLoader(url);
    }

    public void into(ImageView target) {
        RequestCreator request = Picasso.get().load(url);
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        request.into(target);
    }
}
