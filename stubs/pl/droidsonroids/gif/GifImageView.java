package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView. The served library decodes GIFs in a native
 * library built for Android devices only, which can't load on the JVM that runs the app here
 * (Robolectric): its GifImageView fails as soon as it is given an image. This one shows the
 * resource as a plain, still image.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
