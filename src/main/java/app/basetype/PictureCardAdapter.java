/*
 * Shows a horizontal strip of poster cards, one view per position kept in viewCache rather than
 * taken from the recycled view. Each card shows a valid local image if there is one, otherwise a
 * poster image or a background color, and draws the poster through a PosterDrawer kept on the
 * model. Clicking a card moves a selection mark onto it from the previously selected card and
 * reports the new position. setDrawInfo must be called before any card reaches a poster branch,
 * because those branches read drawInfo.map.
 */
package app.basetype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import cn.pelranor.zsyl.qmdd.common.bean.DrawInfoBean;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModle;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

public class PictureCardAdapter extends AbstractLinearAdapter {
    DrawInfoBean drawInfo;
    cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer cardLoader;
    private LayoutInflater inflater;

    public ArrayMap viewCache = new ArrayMap();
    public int selectedPos = 0;
    public PictureCardAdapter(LinearLayout layoutView, Context c, ItemClickListener listener) {
        super(layoutView, c, listener);
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float factor = AppState.screenScale;
        setDivider((int)(14*factor),R.color.lucid);
        // Cards load at 60 scaled units wide with height 0 and the original option set.
        imageLoader = new ImageRequest2((int)(60*factor),0).setOriginal(true);
        // The loader shares the base class's pending-load keys.
        imageLoader.cacheKeys = pendingLoads;
    }

    @Override
    public View createView(Object item, int position, View recycleView) {
        return bindCard((DrawModle)item,position,recycleView);
    }

    @Override
    public void clear(){
        // Each model's drawer is recycled before the items are dropped by the base class.
        for(DrawModle model : (ArrayList<DrawModle>)items) {
            if (model.card!=null) {
                model.card.recycle();
            }
        }

        super.clear();
        for(Object position : new ArrayList<Object>(viewCache.keySet())){
            viewCache.remove(position);
        }
        viewCache.clear();
    }

    public View bindCard(final DrawModle model, final int position, View cv){
        // The check runs before the cache lookup, so no view is created for a position past the
        // data.
        if(position>=items.size()) {
            return cv;
        }

        CardHolder holder;
        // A cached view is reused for its position whatever view the caller passes in.
        if(viewCache.get(position)==null) {
            holder = new CardHolder();
            cv = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.invite_card_show_item, null);

            holder.cardImage = (MyImageView) cv.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.card_show);
            holder.cardImage.imageLoader = new ImageRequest(context, imageLoader).into(holder.cardImage);
            holder.selectionView = (MyImageView) cv.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.card_show_sel);
            cv.setTag(holder);
            viewCache.put(position,cv);
        }else{
            cv = (View) viewCache.get(position);
            holder = (CardHolder) cv.getTag();
        }

        holder.selectionView.setVisibility(selectedPos ==position ? View.VISIBLE : View.GONE);
        String localFile = FormatUtils.nullToEmpty(model.card_path);
        // A valid local file wins; otherwise the poster image is loaded, or the view is reset to
        // the transparent drawable and given the poster's background color when one is set.
        if(MediaFileUtils.checkImageValid(localFile)>0){
            holder.cardImage.imageLoader.file(localFile).build();
        }else if(!model.poster_img.isEmpty()) {
            holder.cardImage.setBackgroundColor(Color.TRANSPARENT);
            holder.cardImage.imageLoader.file(model.poster_img).build();
            // A drawer is built once per model; later binds just redraw through it.
            if(model.card==null)
                model.card = new cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer(holder.cardImage, model, drawInfo.map, null);
            else model.card.drawPoster();
        }else{
            holder.cardImage.imageLoader.reset(cn.pelranor.zsyl.R.drawable.lucid);
            if(!model.poster_bgcolor.isEmpty())
                holder.cardImage.setBackgroundColor(Color.parseColor(model.poster_bgcolor));
            if(model.card==null)
                model.card = new cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer(holder.cardImage, model, drawInfo.map, null);
            else model.card.drawPoster();
        }

        final CardHolder cardHolder = holder;
        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the selected card does nothing.
                if(selectedPos==position)
                    return;
                String localFile = FormatUtils.nullToEmpty(model.card_path);
                // Only cards with no valid local image are redrawn on click.
                if(MediaFileUtils.checkImageValid(localFile)==0) {
                    if (model.card == null)
                        model.card = new cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer(cardHolder.cardImage, model, drawInfo.map, null);
                    else model.card.drawPoster();
                }
                cardHolder.selectionView.setVisibility(View.VISIBLE);
                // The previous selection's mark is hidden only if its view is still cached.
                if(viewCache.get(selectedPos)!=null) {
                    View lastSel = ((CardHolder) ((View) viewCache.get(selectedPos)).getTag()).selectionView;
                    if (lastSel != null)
                        lastSel.setVisibility(View.GONE);
                }
                selectedPos = position;
                // The listener gets the new position and 0.
                if(itemListener!=null)
                    itemListener.onItemClick(selectedPos,0);
            }
        });
        return cv;
    }

    public void setDrawInfo(DrawInfoBean drawInfo) {
        this.drawInfo = drawInfo;
    }
}
