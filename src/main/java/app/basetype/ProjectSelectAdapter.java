/*
 * Lists ClubProject entries with a sort-letter header on the first row of each run of equal
 * letters, plus a logo, notice text and a check mark on the single selected project. As a
 * SectionIndexer, it uses the first character of the sort letters as the section number. A tap on
 * a project with show == 1 moves the check mark and reports through the ItemClickListener or, with
 * the handler constructor, as a message. A tap on any other project only toasts "not open", and
 * only when the project has no notice text. selectedProjectId and checkedView carry the selection
 * across binds.
 */
package app.basetype;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.api.ApiUrls;
import app.image.ImageCache;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;
import app.text.FormatUtils;

public class ProjectSelectAdapter extends RecycledViewAdapter implements SectionIndexer {
	private Context context;
    /**
     * Starts at 0, so no row is checked unless a project has id 0.
     */
    public int selectedProjectId ;//被选中的项目id（单选）
    /**
     * Check image currently shown; its tag holds the project id it was bound for.
     */
    public ImageView checkedView;
    ItemClickListener listener;
    private LayoutInflater inflater;
    int avatarSize;
    int normalTextColor;
    int selectedTextColor;
    /**
     * When false, the letter header is hidden on every row.
     */
    boolean showSectionHeader  = true;

    public ProjectSelectAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedTextColor = context.getResources().getColor(R.color.black);
        normalTextColor = context.getResources().getColor(R.color.text_gray);
        avatarSize = (int)(40.0f * AppState.screenScale);
    }

    /**
     * A project tap is sent to the handler as what 0x30 (arg1 the project id, obj its title).
     */
    public ProjectSelectAdapter(Context context, Handler handler, String tag) {
        // The listener is null here, so taps are reported only through the handler; the tag
        // argument is not stored.
        this(context, null);
        this.handler = handler;
    }

    private Handler handler;
    //获取排序首字母的值
    @Override
    public int getSectionForPosition(int position) {
        ClubProject item = (ClubProject) items.get(position);
        // The section number is the character code of the first sort letter, e.g. "B..." gives 66.
        return item.getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Stays -1 when no project starts with that section letter.
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            ClubProject item = (ClubProject) items.get(i);
            // Only this side upper-cases, so a row sorted under "b" is found for section 66, while
            // getSectionForPosition would report 98 for it.
            String letters = item.getSortLetters().toUpperCase();
            if (letters.charAt(0) == section) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagHolder tag;
        if (null == convertView) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.project_select_item, null);
            tag = new TagHolder();
            tag.titleView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_title);
            tag.symbolView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_symbol);
            tag.noticeView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_notice);
            tag.logoView = (MyImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_logo);
            tag.selectView = (ImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_select);
            tag.introduceButton = (Button) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_introduce);
            // The introduce button is hidden on every inflated row.
            tag.introduceButton.setVisibility(View.GONE);
            convertView.setTag(tag);
        } else {
            tag = (TagHolder) convertView.getTag();
        }
        // This range check runs after inflation, so an out-of-range position still returns a blank
        // inflated row.
        if(position >= items.size())
            return convertView;
        final ClubProject project = (ClubProject)items.get(position);
        final int projectId = project.getId();
        final String title = FormatUtils.nullToEmpty(((ClubProject)items.get(position)).getTitle());
        String sortLetter = FormatUtils.nullToEmpty(((ClubProject)items.get(position)).getSortLetters());
        final int show = ((ClubProject)items.get(position)).getShow();
        tag.titleView.setText(title);
        tag.symbolView.setText(sortLetter);
        String logo = FormatUtils.nullToEmpty(((ClubProject)items.get(position)).getLogo());
        // Logos load at a square avatarSize, 40 scaled units.
        ImageCache.showPicture(cacheKeys, tag.logoView, logo, avatarSize, avatarSize);
        /**
         * 比较前一个项目的首字母，来决定是否显示tag
         */
        if (!showSectionHeader) {
            tag.symbolView.setVisibility(View.GONE);
        }else {
            // The first row always shows its letter; later rows show it only when it differs from
            // the previous row, e.g. A, A, B gives shown, hidden, shown.
            if (position == 0) {
                tag.symbolView.setVisibility(View.VISIBLE);
            }else {
                //当前项目的tag值
                String currentSymbol = sortLetter;
                //前一个项目的tag值
                String preSymbol = FormatUtils.nullToEmpty(((ClubProject)items.get(position -1)).getSortLetters());
                //相同时隐藏tag，不同时显示
                if (currentSymbol.equals(preSymbol)) {
                    tag.symbolView.setVisibility(View.GONE);
                }else {
                    tag.symbolView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The id is boxed as an Integer tag so a later click can tell which project this check
        // image belongs to.
        tag.selectView.setTag(projectId);
        if(selectedProjectId == projectId) {
            tag.selectView.setVisibility(View.VISIBLE);
            // Remembers the check of the selected row so the next tap can hide it.
            checkedView = tag.selectView;
        } else {
            tag.selectView.setVisibility(View.INVISIBLE);
        }
        // Open projects (show == 1) get the dark colour, others the gray one.
        if(show == 1)
            tag.titleView.setTextColor(selectedTextColor);
        else
            tag.titleView.setTextColor(normalTextColor);
        tag.noticeView.setText(FormatUtils.nullToEmpty(project.notice_str));
        // An empty listener makes the header clickable, so taps on it are handled by the header
        // and do not select the row.
        tag.symbolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final TagHolder tagHolder = tag;
        convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project_select_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed project never changes the selection; the toast shows only when there is
                // no notice text to explain why.
                if(show != 1)
                {
                    if(FormatUtils.nullToEmpty(project.notice_str).length() == 0)
                        DateTimeUtils.showToastResourceShort(context, cn.pelranor.zsyl.qmdd.activity.R.string.no_open);
                    return;
                }
                if(listener != null) {
                    // The check is hidden before the listener runs, then shown again a few lines
                    // below once the old check is cleared.
                    selectedProjectId = ((ClubProject)items.get(position)).getId();
                    tagHolder.selectView.setVisibility(View.INVISIBLE);
                    listener.onItemClick(-1, position);
                }
                // The Integer tag unboxes for the compare, so the old check is hidden only when it
                // belongs to a different project.
                if(checkedView != null && (Integer)checkedView.getTag() != projectId)
                    checkedView.setVisibility(View.INVISIBLE);
                checkedView = tagHolder.selectView;
                checkedView.setVisibility(View.VISIBLE);
                // Handler path: updates the selection and posts the id and title as a message.
                if(handler != null) {
                    selectedProjectId = ((ClubProject)items.get(position)).getId();
                    tagHolder.selectView.setVisibility(View.VISIBLE);
                    Message msg = handler.obtainMessage();
                    msg.what = 0x30;
                    msg.arg1 = projectId;
                    msg.arg2 = 0;
                    msg.obj = title;
                    handler.sendMessage(msg);
                }
            }
        });
        tagHolder.introduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", ((ApiUrls) null).getPageSwitchUrl(String.valueOf(projectId)));
                intent.setClass(context, EventWebview.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
