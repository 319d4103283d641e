package app.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import app.imageload.ImageLoader;
import app.imageload.ImageRequest2;
import app.text.MediaFileUtils;

/**
 * An emoticon in text: the picture named imageName from the image cache folder, drawn as a square
 * of the given size. Until the file is there it shows the placeholder; with a listener the file
 * is fetched on a worker thread and the listener is told when it has arrived.
 */
public class BrowImageSpan extends ImageSpan {
    private final Drawable placeholder;
    private final String folder;
    private final String imageName;
    private final int size;
    private Drawable picture;

    public BrowImageSpan(Drawable placeholder, final String folder, final String imageName, int size, final SpanUpdateListener listener) {
        super(placeholder);
        this.placeholder = placeholder;
        this.folder = folder;
        this.imageName = imageName;
        this.size = size;
        if (listener != null && loadPicture() == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Off the main thread fetchAsync downloads before it returns.
                    ImageLoader.getInstance(ImageLoader.getContext()).fetchAsync(folder, imageName);
                    if (loadPicture() != null) listener.update();
                }
            }).start();
        }
    }

    public BrowImageSpan(String folder, String imageName, int size) {
        this(null, folder, imageName, size, null);
    }

    private synchronized Drawable loadPicture() {
        if (picture == null) {
            String path = ImageRequest2.buildFullPath(folder, imageName);
            if (MediaFileUtils.isValidPath(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) picture = new BitmapDrawable(null, bitmap);
            }
        }
        return picture;
    }

    @Override
    public Drawable getDrawable() {
        Drawable d = loadPicture();
        if (d == null) d = placeholder;
        if (d != null) d.setBounds(0, 0, size, size);
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (loadPicture() == null) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable b = getDrawable();
        canvas.save();
        int transY = bottom - b.getBounds().bottom;
        if (getVerticalAlignment() == ALIGN_BASELINE) transY -= paint.getFontMetricsInt().descent;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
