/*
 * Builds a new TextView tag for each ProjectHistoryBean inside a line-wrapping layout. Each tag is
 * sized to its measured title, clamped between a minimum width and the screen width. The tag whose
 * project id equals selectedId gets the orange background and text colour. Tapping another tag
 * calls setSelectedId, which stores the id and refreshes the layout, then the listener is told -1
 * and the tag's position.
 */
package app.basetype;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.bean.ProjectHistoryBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class ProjectTagAdapter extends AbstractLineWrapAdapter {
    ItemClickListener listener;
    private final LayoutInflater inflater;
    int selectedId;
    int textColor;
    int selectedColor;
    /**
     * Used only to measure title width at 12 scaled units when sizing each tag.
     */
    final Paint textPaint = new Paint();
    /**
     * Padding is 5 scaled units and is the base unit for both tag width limits and tag height.
     */
    final int padding;
    public ProjectTagAdapter(LineWrapLayout rootView, Context context, ItemClickListener listener) {
        super(rootView, context);
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.darkorange);
        textPaint.setTextSize(12.0f * AppState.screenScale);
        padding = (int)(5.0f * AppState.screenScale);
    }

    @Override
    public View createView(Object bean, int position, View convertView) {
        return createTagView((ProjectHistoryBean) bean, position, convertView);
    }

    public View createTagView(ProjectHistoryBean bean, final int position, View convertView) {
        if(position >= items.size())
            return convertView;
        final int projectId = bean.getProject_id();
        final String title = bean.getProject_title();
        // convertView is not reused; every bind creates a new TextView.
        TextView tagView = new TextView(context);
        // 宽度限制在屏幕宽度与最小宽度之间
        int textWidth = (int)(textPaint.measureText(title) + padding * 2);
        if(textWidth > AppState.screenWidth - padding * 6)
            textWidth = AppState.screenWidth - padding * 6;
        if(textWidth < padding * 10)
            textWidth = padding * 10;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(textWidth, padding * 6);
        tagView.setLayoutParams(params);
        tagView.setTextAppearance(context, R.style.large_tag);
        tagView.setSingleLine(true);
        tagView.setGravity(Gravity.CENTER);
        // Titles clamped to the maximum width are cut with a trailing ellipsis on a single line.
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setBackgroundResource(selectedId == projectId ? cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp : cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
        tagView.setText(title);
        tagView.setTextColor(selectedId == projectId ? selectedColor : textColor);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected tag neither refreshes nor notifies the listener.
                if(selectedId == projectId)
                    return;
                setSelectedId(projectId);
                if(listener != null) {
                    listener.onItemClick(-1, position);
                }
            }
        });
        return tagView;
    }

    /**
     * Stores the new id, then calls refresh so the tags are redrawn with the new highlight.
     */
    public void setSelectedId(int projectId) {
        this.selectedId = projectId;
        refresh();
    }
}
