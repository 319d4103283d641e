/*
 * Pairs an ImageView with a related View for subclasses to build on.
 */
package app.imageload;

import android.view.View;
import android.widget.ImageView;

public abstract class ImageViewHolder {
    public ImageView imageView;
    public View view;

    public ImageViewHolder(ImageView iv, View view) {
        this.imageView = iv;
        this.view = view;
    }
}
