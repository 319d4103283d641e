/*
 * Lists HomeMenuBean entries as single-line toggle buttons, at most one of which is selected, and
 * mirrors the selection into a search field's hint. getView binds each row and records name-to-id
 * pairs in menuIds as rows are shown. A tap toggles selectedPos, updates the hint and redraws the
 * list. getSelectedId and getSelectedName read the current selection back for the caller.
 */
package app.basetype;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.text.FormatUtils;

import java.util.HashMap;

public class HomeMenuAdapter  extends RecycledViewAdapter{
    Context context;
    EditText searchEdit;
    String hint;
    /**
     * -1 means nothing is selected; both getters treat any value outside the item range the same
     * way.
     */
    public int selectedPos = -1;
    int menuType;
    /**
     * Filled from getView, so it holds only the names of rows that have been displayed, and the
     * first id seen for a name is the one kept.
     */
    public HashMap menuIds = new HashMap();
    String title;
    int normalColor,selectedColor;
    private LayoutInflater inflater;

    public HomeMenuAdapter(Context context, EditText searchEdit, String hint, int menuType, String title) {
        super();
        this.context = context;
        this.searchEdit = searchEdit;
        this.hint = hint;
        this.menuType = menuType;
        this.title = title;
        inflater = LayoutInflater.from(context);
        normalColor = this.context.getResources().getColor(R.color.black_1a1a1a);
        selectedColor = this.context.getResources().getColor(R.color.orange_ff7e00);
    }








    /**
     * 公用item
     */
    public class HomeMenuHolder {
        TextView textView;
    }

    public int getSelectedId() {
        // The id string is parsed with FormatUtils.parseInt; a selection outside the item range
        // gives -1.
        return selectedPos>=0 && selectedPos<items.size()? FormatUtils.parseInt(((HomeMenuBean) items.get(selectedPos)).id) : -1;
    }

    public String getSelectedName() {
        return selectedPos>=0 && selectedPos<items.size() ? ((HomeMenuBean) items.get(selectedPos)).name : "";
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        HomeMenuHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.normal_textview, null);
            holder = new HomeMenuHolder();
            holder.textView= (TextView) v.findViewById(R.id.normal_textview);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)v.getLayoutParams();
            // Inflating with a null parent leaves no layout params, so a full-width row 30 units
            // high is set; at scale 2.0 that is 60 px.
            if (params == null) params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (AppState.screenScale * 30));
            v.setLayoutParams(params);
            holder.textView.setSingleLine(true);
            holder.textView.setGravity(Gravity.CENTER);
            v.setTag(holder);
        } else {
            holder = (HomeMenuHolder) v.getTag();
        }
        if (position >= items.size()) return v;
        int id = FormatUtils.parseInt(((HomeMenuBean) items.get(position)).id);
        final String name = FormatUtils.nullToEmpty(((HomeMenuBean) items.get(position)).name);
        // Negative ids, and names that are already mapped, are not stored.
        if (menuIds.get(name)==null && id >= 0) {
            menuIds.put(name, id);
        }

        // Text size steps down with name length: more than 8 characters uses 24px, 6 to 8 uses
        // 30px, and shorter names use 36px.
        holder.textView.setTextAppearance(context, name.length() > 8 ? R.style.textsize_24px : (name.length() > 5 ? R.style.textsize_30px : R.style.textsize_36px));
        if (selectedPos == position) {
            holder.textView.setBackgroundResource(R.drawable.rounded_f0f0f0_orange_ff9227_5dp);
            holder.textView.setTextColor(selectedColor);
        } else {
            holder.textView.setBackgroundResource(R.drawable.rounded_f0f0f0_gray_c8c8c8_5dp);
            holder.textView.setTextColor(normalColor);
        }



        holder.textView.setText(name);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears the selection and restores the default hint.
                // Tapping any other row moves the selection there and puts its name into the hint.
                if (selectedPos == position) {
                    selectedPos = -1;
                    searchEdit.setHint(R.string.search_dd_hint);
                } else {
                    selectedPos = position;
                    searchEdit.setHint(context.getString(R.string.search_dd_hint_, name));
                }
                notifyDataSetChanged();
            }
        });
        return v;
    }
}
