/*
 * Binds a grid of digital goods: each cell shows the title and image of the PersonalDigitalInfo at
 * its position in the inherited items list, plus a checkbox. The checkbox is visible only in
 * selection mode, and every cell's checkbox takes the single shared checked flag. The holder of
 * each newly bound position is appended to itemViews, which getItem returns instead of data. A tap
 * opens the image or video detail screen picked by goodType. removeItem deletes from both lists at
 * the same index, and setChecked and setSelectionMode only change fields that the next getView
 * pass reads.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonalDigitalInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

/**
 * 数字商品列表适配器
 */
public class DigitalGridAdapter extends RecycledViewAdapter {

    Context context;
    LayoutInflater inflater;
    Handler handler;
    /**
     * Side length, in pixels, requested from ImageCache for every picture: 80 scaled by
     * AppState.screenScale, so a scale of 2.0 gives 160 by 160.
     */
    int imageSize;
    /**
     * Applies to all cells at once, not to single items.
     */
    public boolean selectionMode;
    public boolean checked;
    /**
     * Holders in the order their positions were first bound; the holder is appended, so its index
     * matches the position only when positions are bound 0, 1, 2 in turn.
     */
    private ArrayList itemViews = new ArrayList();
	
	/**
	 * 1 opens the image detail screen and 2 opens the video detail screen; any other value,
	 * including the constructor's 0, makes a tap do nothing.
	 */
	public int goodType;

    public DigitalGridAdapter(Context context, LayoutInflater inflater, Handler handler){
        super();
        this.context = context;
        this.inflater = inflater;
        this.handler = handler;
		this.goodType = 0;
        this.selectionMode = false;
        this.checked = false;
        this.imageSize = (int)(AppState.screenScale*80);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the stored ViewHolder, not the data entry, and uses the same position; null for a
     * position not bound yet.
     */
    public Object getItem(int position) {
        return position < itemViews.size() ? itemViews.get(position) : null;
    }

    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
    
    @SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_digital_grid_item, null);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.digital_img);
            /* 计算图片展示高度 */
            /* 获取屏幕宽度 */
            int disWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The image fills the cell's width and is half the screen width tall, so a 1080 px
            // wide screen gives 540 px; this is set only when a new cell is inflated.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, disWidth / 2);
            holder.image.setLayoutParams(params);

            holder.title = (TextView) convertView.findViewById(R.id.digital_text);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.digital_checkbox);

            // The tag lets a recycled convertView skip the findViewById lookups above.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(this.selectionMode){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // Every cell gets the same checked state, so per-item selection cannot be shown.
        holder.checkBox.setChecked(this.checked);

        holder.title.setText(((PersonalDigitalInfo) items.get(position)).getTitle());
        ImageCache.showPicture(cacheKeys, holder.image, ((PersonalDigitalInfo) items.get(position)).getImageurl(), imageSize, imageSize);

        // Only a position past the current list length adds a holder, so rebinding a position
        // never appends it twice.
        if(itemViews.size()<=position){
            itemViews.add(holder);
        }

        // A new listener is set on every bind; it reads items.get(position) at tap time, so it
        // uses whatever entry sits at that index then.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch(goodType){
	                case 1:{
	                    intent = new Intent(context, PersonalDigitalImageDetails.class);
	                    intent.putExtra("product_id",((PersonalDigitalInfo) items.get(position)).getId());
	                	break;
	                }
	                case 2:{
	                    intent = new Intent(context, PersonalDigitalVideoDetails.class);
	                    intent.putExtra("product_id",((PersonalDigitalInfo) items.get(position)).getId());
	                	break;
	                }
                }
                if(intent!=null){
	                // The flag is required by Android when startActivity is called from a context
	                // that is not an Activity.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                Bundle bundle = new Bundle();
					// goodType travels with product_id so the detail screen knows which kind it
					// opened.
					bundle.putInt("goodType", goodType);
					intent.putExtras(bundle);
	                context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        ImageView image;
        TextView title;
        CheckBox checkBox;
    }

    public void removeItem(int index){
        // An index at or past the end is ignored; removing at the same index in both lists keeps
        // them aligned.
        if(items.size()>=index + 1){
            items.remove(index);
        }
        if(this.itemViews.size()>=index + 1){
            itemViews.remove(index);
        }
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
    }

}
