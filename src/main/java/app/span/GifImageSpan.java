package app.span;

import android.text.style.ImageSpan;

/** An emoticon in text that plays an animated gif. */
public class GifImageSpan extends ImageSpan {
    public GifImageSpan(AnimatedGifDrawable drawable) {
        super(drawable);
    }
}
