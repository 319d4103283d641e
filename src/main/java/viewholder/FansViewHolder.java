package viewholder;

import android.widget.Button;
import android.widget.ImageView;

import app.holder.ViewHolderBase;

/**
 * A row of the fans list: logo, name and signature of ViewHolderBase, plus the follow button and
 * the sex mark.
 */
public class FansViewHolder extends ViewHolderBase {
    public Button attention;
    public ImageView sexImage;
}
