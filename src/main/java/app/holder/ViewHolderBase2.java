package app.holder;

import android.widget.TextView;

/**
 * A list row's views with the extra texts of goods and video rows.
 */
public class ViewHolderBase2 extends ViewHolderBase {
    public TextView extra;
    public TextView time;
    public TextView date;
    public TextView playView;
    public TextView origin;
    public TextView originalCost;
}
