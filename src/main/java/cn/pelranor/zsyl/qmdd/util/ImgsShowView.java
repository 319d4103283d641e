/*
 * Composite view that inflates a layout with a title, a detail icon, an image container and two
 * separator lines, and shows a list of images through a CareerImageAdapter bound to that
 * container. The two-argument constructor inflates and wires everything, while the one-argument
 * constructor passes null attributes, which skips all styled settings. setImages splits a
 * comma-separated string and hands the list to the adapter, and setListener forwards item clicks
 * to it.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contacts2.CareerImageAdapter;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;

import java.util.ArrayList;

public class ImgsShowView extends FrameLayout {

	private TextView titleView;
	private MyImageView detailView;
	public LinearLayout imgGridView;

	View titleLine;
	View bottomLine;
	int imageSize=0;
	CareerImageAdapter gridAdapter;

	public ImgsShowView(Context context) {
		this(context, null);
	}

	public void setImages(String imgsStr){
		setImageList(TextHelper.splitToList(imgsStr, ",", true));
	}
	
	public void setImageList(ArrayList imgList){
		gridAdapter.setItems(imgList);
	}
	public void setListener(ItemClickListener listener){
		gridAdapter.setItemListener(listener);
	}
	public void setTitle(String text){
		titleView.setText(text);
	}
	public void setTitle(Spanned text){
		titleView.setText(text);
	}
	public ImgsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_show_imgs_view, this);

		titleView = (TextView) findViewById(R.id.tv_title);
		detailView = (MyImageView) findViewById(R.id.iv_todetail);
		imgGridView=(LinearLayout) findViewById(R.id.img_gridview);
		titleLine=findViewById(R.id.title_line);
		bottomLine=findViewById(R.id.bottom_line);
		// Only a tenth of this scaled value is used, as the divider width: with a screen scale of
		// 2, padding is 100 and the divider is 10.
		int padding=(int) (50*AppState.screenScale);
		gridAdapter=new CareerImageAdapter(imgGridView,context, null);
		gridAdapter.setDivider(padding/10,cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		
		// Views built in code stop here with the adapter ready, so the title and bottom line keep
		// what the layout gives them.
		if(attrs==null)return;
		// The Edit_Text_View styleable is read by raw index: 11 title, 12 icon, 9 image size, 0
		// bottom line colour.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Edit_Text_View);
		CharSequence title_str=ta.getText(11);
		if(title_str!=null) titleView.setText(title_str);
		Drawable icon= ta.getDrawable(12);
		if(icon!=null) {
			detailView.setImageDrawable(icon);
			// Worked: a 60 px wide icon at scale 2 gives 30 + 10 = 40.
			imageSize=(int) (icon.getIntrinsicWidth()/AppState.screenScale)+(int)(5*AppState.screenScale);
		}
		// An explicit dimension at index 9 replaces the icon-derived value; without it the derived
		// value, or 0, stays.
		imageSize=ta.getDimensionPixelSize(9, imageSize);
		// The default is fully transparent, so without the attribute the bottom line's background
		// becomes transparent.
		int bgColor=ta.getColor(0, 0x00000000);
		bottomLine.setBackgroundColor(bgColor);
		ta.recycle();
	}

}
