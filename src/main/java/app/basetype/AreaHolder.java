package app.basetype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row or tab of the area list and the state/game tab adapters.
 */
public class AreaHolder {
    public View container;
    public TextView title;
    public TextView nameView;
    public TextView countView;
    public ImageView arrow;
    public ImageView indicatorView;
    public ImageView line;
}
