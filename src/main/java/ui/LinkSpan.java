package ui;

import android.text.style.ClickableSpan;
import android.view.View;

import app.ui2.LinkRouter;

/**
 * A web link inside a text (AutoLinkTextView): a tap opens it through the app's link handling.
 */
public class LinkSpan extends ClickableSpan {
    private final String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        LinkRouter.openLink(widget.getContext(), url);
    }
}
