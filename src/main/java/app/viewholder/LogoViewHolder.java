package app.viewholder;

import android.widget.ImageView;

import app.holder.ViewHolderBase;

/**
 * A logo row with a number and a badge mark.
 */
public class LogoViewHolder extends ViewHolderBase {
    public ImageView badgeView;
}
