/*
 * Binds evaluation entries to recycled list rows: the owner's icon, name, time, text, an optional
 * HTML reply, and an image grid when the entry has pictures. Rows are first looked up in the base
 * class's view cache and inflated only on a miss. Each grid adapter is kept by position so that
 * clearCache can recycle its bitmaps. A "more" button on each row opens a popup anchored beside
 * it. The handler passed in goes both to the grid adapters and to that popup.
 */
package app.basetype;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.discuss.PicGridAdapter;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;

public class DiscussListAdapter extends RecycledViewAdapter {
    public class DiscussViewHolder {
        public MyImageView image;
        TextView title;
        TextView time;
        TextView content;
        ImageView moreButton;
        SGridView imageGrid;
        View replyView;
        TextView replyText;
    }

    private Context context;
    private LayoutInflater inflater;
    public String sourceId;
    private final int gridSpacing = 16;
    Handler handler;
    /**
     * Grid adapters keyed by list position; binding a position again replaces its entry, and
     * clearCache walks these entries to recycle bitmaps.
     */
    public SparseArray imageAdapters = new SparseArray();
    public int gridColumns = 0;
    /** Set while the list scrolls and an image arrived; refreshImages redraws once it stops. */
    public boolean pendingRefresh = false;

    public DiscussListAdapter(Context context, Handler handler, String id) {
        super();
        this.context = context;
        this.handler = handler;
        this.sourceId = id;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view cache holds as many rows as fit along the longer screen side at 60 scaled units
        // each; for 1920x1080 at scale 3 that is 1920 / 180 = 10.
        int limit = AppState.screenWidth > AppState.screenHeight ? AppState.screenWidth : AppState.screenHeight;
        setCacheSize(limit / (int)(60* AppState.screenScale));
        // Icons load at 34 scaled units square, so 102x102 at scale 3.
        int loadSizeIc = (int)(34* AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath,null, loadSizeIc,loadSizeIc).setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // The base class may return a cached view for this position, which skips inflation.
        convertView = super.getView(position,convertView,parent);
        final DiscussViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.detail_discuss_list_item, null);
            holder = new DiscussViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.discuss_img);
            holder.image.imageLoader = new ImageRequest(context,imageOptions).into(holder.image);
            holder.time = (TextView) convertView.findViewById(R.id.discuss_time);
            holder.title = (TextView) convertView.findViewById(R.id.discuss_title);
            holder.content = (TextView) convertView.findViewById(R.id.discuss_content);
            holder.imageGrid = (SGridView)convertView.findViewById(R.id.discuss_grid);

            holder.replyView = convertView.findViewById(R.id.club_reply_view);
            // The reply block starts hidden; each bind sets its visibility from the entry's reply
            // text.
            holder.replyView.setVisibility(View.GONE);
            holder.replyText = (TextView) convertView.findViewById(R.id.club_reply);

            holder.moreButton = (ImageView) convertView.findViewById(R.id.discuss_item_more);

            convertView.setTag(holder);
            // A newly inflated row is stored under its position so later calls can reuse it.
            putCachedView(position,convertView);
        } else {
            holder = (DiscussViewHolder) convertView.getTag();
        }
        // Past the end of the data the row is returned with whatever it showed last.
        if(position>=items.size())
            return convertView;
        DetailEvaluateInfo.DetailEvaluateBean bean = (DetailEvaluateInfo.DetailEvaluateBean)items.get(position);
        final int gfId = bean.gf_id;
        // Null fields become empty strings, so the text setters and the reply length check below
        // never see null.
        final String gfIcon = FormatUtils.nullToEmpty(bean.gf_icon);
        final String ownerId = FormatUtils.nullToEmpty(bean.id);
        final String gfName = FormatUtils.nullToEmpty(bean.gf_name);
        final String json_data = FormatUtils.nullToEmpty(bean.json_attr);
        final String time = FormatUtils.nullToEmpty(bean.order_date);
        final String content = FormatUtils.nullToEmpty(bean.evaluate_info);
        final String reply = FormatUtils.nullToEmpty(bean.club_reply_html);

        holder.image.imageLoader.resource(gfName).url(gfIcon).build();
        holder.title.setText(gfName);
        holder.time.setText(time);
        holder.content.setText(content);

        holder.replyText.setText(HtmlUtils.fromHtml(reply));
        // The reply block shows only when the reply HTML is non-empty.
        holder.replyView.setVisibility(reply.length()>0 ? View.VISIBLE : View.GONE);

        if (bean.imgs.size() > 0) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind that has images, not reused from
            // imageAdapters.
            PicGridAdapter adapter = new PicGridAdapter(this.context, bean.imgs, position, content,this.handler);
            holder.imageGrid.setAdapter(adapter);
            imageAdapters.put(position, adapter);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored at the button's right edge and vertical middle. For a
                // button at (500,1200) that is 40x60, the anchor is (540,1230). The last argument
                // is true when the entry's gf_id equals AppState.userId.
                int[] viewPos = DateTimeUtils.getViewLocation(view);
                int posX = viewPos[0]+view.getWidth();
                int posY = viewPos[1]+view.getHeight()/2;
                ChannelFactory.showDelCopyReportSimple(context, 16, ownerId, context.getString(R.string.report_evaluate,gfName), "",posX,posY, 5, handler,gfId== AppState.userId);
            }
        });
        return convertView;
    }

    /**
     * Redraws only if pendingRefresh was set, then clears the flag, so several image arrivals
     * during a scroll cost one redraw.
     */
    public void refreshImages() {
        if (pendingRefresh) {
            pendingRefresh = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void clearCache(){
        // Only positions below the current item count are visited; the whole map is cleared
        // afterwards either way.
        for(int i=0;i<items.size();i++){
            if(imageAdapters.get(i)!=null && ((PicGridAdapter)imageAdapters.get(i)).imageList.size()!=0)
                ImageCache.recycleBitmaps(((PicGridAdapter)imageAdapters.get(i)).imageList);
        }
        imageAdapters.clear();
        super.clearCache();
    }
}
