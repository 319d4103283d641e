package viewholder;

import android.widget.TextView;

/**
 * A name and value line, such as one reply under a comment.
 */
public class AttrViewHolder {
    public TextView name;
    public TextView value;
}
