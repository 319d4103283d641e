/*
 * Lays out a row of text menu items in a linear container and tracks one selected position. Each
 * item binds its title with either the selected look (its own color, text style and a background
 * that may differ for the first and last item) or the normal look with a top padding. A click
 * routes through selectItem, which updates selectedPos, calls reset and then notifies the item
 * listener. setStyle and setEdgeBackground change the looks that later binds use.
 */
package app.basetype;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

public class MenuAdapter extends AbstractLinearAdapter {
    /**
     * Index of the highlighted item; it starts at the first item.
     */
    public int selectedPos = 0;
    private int normalTextStyle = R.style.textsize_36px;
    private int selectedTextStyle = R.style.textsize_36px;
    private int firstItemBg;
    private int lastItemBg;
    private int normalBg = cn.pelranor.zsyl.R.drawable.lucid;
    private int selectedBg = cn.pelranor.zsyl.R.drawable.lucid;
    private boolean selectable = true;
    /**
     * When true, clicking the already selected item, or any item while selection is off, still
     * notifies the listener.
     */
    public boolean notifyOnReselect = false;
    private String filterText;
    public int itemWidth5;
    public int itemHeight5;
    public int textGravity = Gravity.CENTER;
    private HashMap positionById = new HashMap();
    int normalTextColor;
    int selectedTextColor;
    public boolean clickable = true;
    int topPadding = 0;

    public MenuAdapter(LinearLayout layoutView, Context c, ItemClickListener listener) {
        super(layoutView, c, listener);
        dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        layoutView.setGravity(Gravity.CENTER_VERTICAL);
        float factor = AppState.screenScale;
        // Default item size is 60x30 scaled units, e.g. 120x60 at scale 2.
        itemWidth5 = (int)(60*factor);
        itemHeight5 = (int)(30*factor);
        setItemSize(itemWidth5,itemHeight5);
        normalTextColor = c.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        selectedTextColor =  c.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
    }

    @Override
    public View createView(Object item, int position, View recycleView) {
        return bindItem((SimpleBean)item, position, recycleView);
    }

    public View bindItem(final SimpleBean bean, final int position, View cv){
        MenuViewHolder holder;
        if (cv == null) {
            holder = new MenuViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            cv = inflater.inflate(R.layout.rank_home_menu_item, null);
            holder.root = cv.findViewById(R.id.rank_home_menu_item);
            holder.title = (TextView) cv.findViewById(R.id.menu_title);
            holder.title.setGravity(textGravity);

            // Style and typeface are applied once at inflation; binds then overwrite the style to
            // match the selection state.
            holder.title.setTextAppearance(context, normalTextStyle);
            holder.title.setTypeface(Typeface.DEFAULT);
            cv.setTag(holder);
        } else {
            holder = (MenuViewHolder) cv.getTag();
        }

        // Binding past the end of the data leaves the view as it was.
        if(position>=items.size()){
            return cv;
        }
        positionById.put(bean.id,position);
        holder.title.setText(bean.name);
        if (position == selectedPos) {
            holder.root.setPadding(0,0,0,0);
            holder.title.setTextColor(selectedTextColor);
            // The first and last items may use their own selected background when one was set
            // above zero; e.g. with 3 items, selectedPos 2 and a last background set, the last
            // background is used, and otherwise selectedBg.
            if(position == 0 && firstItemBg>0){
                holder.title.setBackgroundResource(firstItemBg);
            }else if(position == items.size() - 1 && lastItemBg>0){
                holder.title.setBackgroundResource(lastItemBg);
            }else {
                holder.title.setBackgroundResource(selectedBg);
            }
            holder.title.setTextAppearance(context, selectedTextStyle);
        } else{
            // Only unselected items get the top padding, so the selected one sits higher by
            // topPadding.
            holder.root.setPadding(0,topPadding,0,0);
            holder.title.setTextColor(this.normalTextColor);
            holder.title.setBackgroundResource(normalBg);
            holder.title.setTextAppearance(context, normalTextStyle);
        }
        // An item is hidden only when a filter text is set, its content is non-empty and the
        // content does not contain the filter.
        boolean hide = filterText!=null && bean.content.length()>0 && bean.content.indexOf(filterText)==-1;
        cv.setVisibility(hide ? View.GONE : View.VISIBLE);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
            }
        });

        return cv;
    }

    /**
     * Colors are resource ids resolved here; a background id of zero or less falls back to the
     * transparent drawable.
     */
    public void setStyle(int w,int h,int textNormal,int textSelected,int colorNormal,int colorSelected,int bgNormal,int bgSelected, int topPadding){
        this.itemWidth5 = w;
        this.itemHeight5 = h;
        setItemSize(w,h);
        this.normalTextStyle = textNormal;
        this.selectedTextStyle = textSelected;
        this.normalTextColor = this.context.getResources().getColor(colorNormal);
        this.selectedTextColor = this.context.getResources().getColor(colorSelected);
        normalBg = bgNormal<=0 ? cn.pelranor.zsyl.R.drawable.lucid : bgNormal;
        selectedBg = bgSelected<=0 ? cn.pelranor.zsyl.R.drawable.lucid : bgSelected;
        this.topPadding = topPadding;
    }
    /**
     * Zero disables the special first or last background, since bindItem only uses values above
     * zero.
     */
    public void setEdgeBackground(int firstBgResource,int lastBgResource){
        this.firstItemBg = firstBgResource;
        this.lastItemBg = lastBgResource;
    }

    public void selectItem(int pos) {
        // A click on the current item, or any click while selection is off, leaves selectedPos
        // unchanged.
        if (!selectable || this.selectedPos == pos) {
            if(this.notifyOnReselect && this.itemListener!=null)
                this.itemListener.onItemClick(pos,pos);
            return;
        }
        // The new position is stored before reset and the listener run, so both see it; the
        // listener gets the position as both arguments.
        this.selectedPos = pos;
        this.reset();
        if(this.itemListener!=null)
            this.itemListener.onItemClick(pos,pos);
    }

    final class MenuViewHolder {
        View root;
        TextView title;
    }
}
