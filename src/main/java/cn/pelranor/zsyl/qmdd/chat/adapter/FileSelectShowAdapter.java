/*
 * Binds rows of a file list from ImageBean items. Each row shows a thumbnail or a type icon, the
 * name and a formatted size, and a tap opens the file through the system. Thumbnails are requested
 * as a square of 40 scaled units, using options and cache keys held by the RecycledViewAdapter
 * base.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.FileIntents;

public class FileSelectShowAdapter extends RecycledViewAdapter {
    protected LayoutInflater inflater;
    public int thumbSize;
    Context context;
    /**
     * imageOptions and cacheKeys come from the base class; at a screenScale of 3 the thumbnails
     * are 120 by 120 pixels.
     */
    public FileSelectShowAdapter(Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        thumbSize=(int)(40* AppState.screenScale);
        imageOptions=new ImageRequest2(thumbSize,thumbSize).setCacheKeys(cacheKeys).setOriginal(false);
    }

    public class FileViewHolder {
        public MyImageView imageView;
        public TextView titleView;
        public TextView countView;
        public MyImageView checkboxView;
        TextView dateView;
        TextView explainView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A position past the list returns the given view unchanged, which may be null.
        if (position >= items.size()) {
            return convertView;
        }

        FileViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_select_item, null);
            h = new FileViewHolder();
            h.imageView = (MyImageView) convertView.findViewById(R.id.child_image);
            h.imageView.setShowBean(imageOptions);
            h.checkboxView = (MyImageView) convertView.findViewById(R.id.child_checkbox);
            h.titleView = (TextView) convertView.findViewById(R.id.child_title);
            h.countView = (TextView) convertView.findViewById(R.id.child_count);
            h.explainView=(TextView)convertView.findViewById(R.id.child_explain);
            h.dateView=(TextView)convertView.findViewById(R.id.child_date);
            // The date and checkbox views are hidden once, at inflation, and no bind here shows
            // them again.
            h.dateView.setVisibility(View.GONE);
            h.checkboxView.setVisibility(View.GONE);
            convertView.setTag(h);
        } else {
            h = (FileViewHolder) convertView.getTag();
        }
        ImageBean bean = (ImageBean) items.get(position);
        String image = FormatUtils.nullToEmpty(bean.topImagePath);
        int filetype = bean.filetype;
        long size = bean.size;
        String title = FormatUtils.nullToEmpty(bean.folderName);
        // The image view is tagged with the display name, which is empty when folderName is null.
        h.imageView.setTag(title);
        h.titleView.setText(bean.folderName);
        // The size is turned into a string before it is formatted as a byte count.
        h.countView.setText(FormatUtils.formatByteSize(String.valueOf(size), ""));
        // filetype 2 loads topImagePath as an image and 0 passes it as a URL. Other types get a
        // fixed icon picked from the name's extension, and the match is case-sensitive, so
        // report.PDF gets the generic file icon.
        if (filetype == 2) {
            h.imageView.loadImage(image, true);
        } else if(filetype==0){
            h.imageView.setUrl(image);
        } else {
            if (title.endsWith(".doc") || title.endsWith(".docx")) {
                h.imageView.loadResource(R.drawable.word_94x114);
            } else if (title.endsWith(".xls") || title.endsWith(".xlsx")) {
                h.imageView.loadResource(R.drawable.excel_94x114);
            } else if (title.endsWith(".pdf")) {
                h.imageView.loadResource(R.drawable.pdf_94x114);
            } else {
                h.imageView.loadResource(R.drawable.file_94x114);
            }
        }
        // The listener is set again on every bind, so a recycled row opens the file it now shows.
        convertView.findViewById(R.id.file_select_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens topImagePath, not the displayed name. A null intent shows a toast. A
                // missing handler app also shows a toast.
                Intent intent= FileIntents.getFileIntent(context,image,"");
                if (intent == null)
                    DateTimeUtils.showToastResource(context, R.string.open_file_faild);
                else
                {
                    try{
                        context.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        DateTimeUtils.showToastResource(context, R.string.open_file_faild);

                    }
                }
            }
        });
        return convertView;
    }
}
