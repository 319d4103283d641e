/*
 * Pager adapter in which each page inflates an image with a caption taken from the two parallel
 * lists at the same position. The page count comes from texts, and images is read at the same
 * index, so it needs at least as many entries. Tapping the caption toggles it between hidden and
 * shown.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class PersonalDigitalDetailPagerAdapter extends PagerAdapter{

    public Context context;
    public ArrayList texts;
    public ArrayList images;

    public PersonalDigitalDetailPagerAdapter(Context context,ArrayList images,ArrayList texts){
        this.context = context ;
        this.texts = texts;
        this.images = images;
    }

    @Override
    public int getCount() {
        return texts.size() ;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object is the page view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.personal_digital_image_detail_item, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.personal_digital_imgContent);
        final TextView textView = (TextView) view.findViewById(R.id.personal_digital_textContent);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha goes from 1 to 0 or from 0 to 1, so each tap hides or shows the caption.
                float a = 1.0f - textView.getAlpha() ;
                textView.setAlpha(a);
            }
        });
        // The image is requested at the screen width, with 0 for the other dimension.
        ImageCache.displayImage(imageView,(String) images.get(position), AppState.screenWidth,0);
        if (position < texts.size() ){
            textView.setText((CharSequence) texts.get(position));
        }
        container.addView(view);
        return view ;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }

}
