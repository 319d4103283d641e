/*
 * Shows each item of a string list as a square thumbnail inside a linear container, inflating one
 * row layout per view and reusing it through a holder kept in the view's tag. Paths ending in .mp4
 * are swapped for a jpg thumbnail path before the picture is shown, and tapping a thumbnail
 * reports its position to the item listener.
 */
package app.contacts2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.ui2.ItemClickListener;
import app.ui2.VideoThumbnailUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.basetype.AbstractLinearAdapter;

public class CareerImageAdapter extends AbstractLinearAdapter {
    int imageSize = 0;
	
    public CareerImageAdapter(LinearLayout itemContainer, Context context, ItemClickListener listener) {
    	super(itemContainer, context, listener);
    	// The edge is 50 units times the screen scale, so a scale of 3.0 gives 150 pixels, and the
    	// same size goes to the loader and to the display call.
    	this.imageSize=(int)(50*AppState.screenScale);
    	this.imageLoader = new ImageRequest2(imageSize, imageSize);
    }

	@Override
    public View createView(Object itemData, final int position, View convertView) {
		return bindImageView((String)itemData, position, convertView);
	}

	public View bindImageView(String url, final int position, View convertView)
	{
    	ViewHolder holder;
        if (convertView == null) {
        	holder=new ViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.friend_career_img_item, null);
    		holder.image=(ImageView)convertView.findViewById(R.id.item_image);
        	convertView.setTag(holder);       
        }else{ 
            holder = (ViewHolder)convertView.getTag();
        }
        // Positions past the end of the list return the recycled view unbound, so it keeps
        // whatever picture it last showed.
        if(position >= items.size())
        {
        	return convertView;
        }
        // Lowercasing makes the check ignore case, so "clip.MP4" also switches to the jpg path.
        if(url.toLowerCase().endsWith(".mp4"))
        	url=VideoThumbnailUtil.toJpgPath(url);
		// pendingLoads comes from the base adapter and is passed on to ImageCache with the view
		// and its size.
		ImageCache.showPicture(pendingLoads,holder.image,url,imageSize, imageSize);   	
        convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The listener may be absent, and the position is passed as both arguments.
				if(itemListener!=null)
				  itemListener.onItemClick(position, position);
			}
		});
        return convertView;
	}

	final class ViewHolder {
		ImageView image;		
	}
}
