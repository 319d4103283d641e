/*
 * Shows a list of image path strings as a grid of square, round-cornered thumbnails and opens a
 * full-screen pager at the tapped picture. Images load through ImageRequest with shared options
 * whose cache keys land in imageList, which DiscussListAdapter.clearCache recycles.
 */
package app.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class PicGridAdapter extends RecycledViewAdapter {
	private LayoutInflater inflater;
	private Context context;
	Handler handler;
	/**
	 * Given to ImageRequest2 as its cache-key list, so it collects the keys of loaded thumbnails.
	 */
	public ArrayList imageList = new ArrayList();
	public String keyword;
    String extraText;

	int itemSize, spacing;
	
	public PicGridAdapter(Context context, ArrayList list, final int position, String fCon, Handler handler) {
		this.items = list;
		this.context = context;
        this.extraText = fCon;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float scale = AppState.screenScale;
        itemSize = (int)(60* scale);
		spacing = (int)(3*scale);

		// Thumbnails are requested cropped at itemSize square rather than at original size.
		imageOptions = new ImageRequest2(itemSize, itemSize).setOriginal(false).setCacheKeys(imageList).setCrop(true);
	}
	
	/**
	 * Unlike the first constructor, this one does not set items; the caller supplies them through
	 * the base class.
	 */
	public PicGridAdapter(Context context, int size, Handler handler) {
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemSize = size;
		spacing = (int)(3 * AppState.screenScale);

		imageOptions = new ImageRequest2(itemSize, itemSize).setOriginal(false).setCacheKeys(imageList).setCrop(true);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imageview, null);
			image = (MyImageView) convertView.findViewById(R.id.imageview);	
			image.setCornerRadii(spacing, spacing, spacing, spacing);
			image.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			
		} else {
			// A recycled view is cast straight to MyImageView, so the layout's root must be that
			// image view.
			image = (MyImageView) convertView;
		}
		
		if (position >= items.size()) return convertView;
		
		String path = (String)items.get(position);

		new ImageRequest(context, imageOptions).into(image).url(path).build();
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer opens only while external storage is mounted; otherwise an error
				// toast is shown.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Intent intent = new Intent(context, PicShowViewPagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("pre", 1);
					intent.putExtra("f_con", extraText);
					// The whole path list plus the tapped position is passed, so the viewer can
					// page through all images.
					intent.putStringArrayListExtra("data", items);
					context.startActivity(intent);
				} else {
					DateTimeUtils.showErrorToast(context, context.getString(R.string.confirm_sdcard_exist));
				}
			}
		});
				
		return convertView;
	}

    /**
     * Updates the caption text that later clicks pass as f_con.
     */
    public void setKeyAndExtra(String key, String con) {
        keyword = key;
        extraText = con;
    }
}
