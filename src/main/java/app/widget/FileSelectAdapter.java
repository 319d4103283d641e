/*
 * Binds FileBean entries, both folder-like entries and files, into selectable rows for a file
 * picker. Selection lives in the shared FileSelectInfo: selMap maps each path to true and
 * seletedFile holds the beans. The row checkbox updates both together, capped at total_sel.
 * Tapping a row with a negative type sends Handler message 2 with its path, and tapping any other
 * row opens the file with a system intent. getSelectedFiles and setSelectedFiles read the
 * selection from outside or seed it.
 */
package app.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.FileBean;
import cn.pelranor.zsyl.qmdd.chat.bean.FileSelectInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.FileIntents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileSelectAdapter extends RecycledViewAdapter {

    // 图片缓存对象
    public HashMap imageCache = new HashMap();
    protected LayoutInflater inflater;
    // 缩略图大小
    public int thumbSize;

    // 是否可操作
    public boolean checkable = false;
    int checkedIcon = R.drawable.circular_orange_ff9936_border_gray_dddddd_20x20;
    int uncheckedIcon = R.drawable.circular_border_gray_dddddd_20x20;
    Context context;
    FileSelectInfo selectInfo;
    Handler handler;

    public FileSelectAdapter(Context context, Handler handler, FileSelectInfo selectInfo) {
        this.context = context;
        this.selectInfo = selectInfo;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        // Thumbnail edge in pixels, 40 times the screen scale; for example, a scale of 2.0 gives
        // 80.
        thumbSize = (int)(40F*AppState.screenScale);
        imageOptions = new ImageRequest2(thumbSize, thumbSize)
                       .setCacheKeys(cacheKeys).setOriginal(false);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Positions past the list return the recycled view, which may be null, without binding it.
        if(position >= items.size()) {
    		return convertView;
    	}
        FileViewHolder holder;
        if (convertView == null) {
            // 创建布局文件
            convertView = inflater.inflate(R.layout.file_select_item, null);

            // 创建对象
            holder = new FileViewHolder();
            // 赋值
            holder.image = (MyImageView)convertView.findViewById(R.id.child_image);
            holder.image.setShowBean(imageOptions);
            holder.checkBox = convertView.findViewById(R.id.child_checkbox);
            holder.titleText = (TextView)convertView.findViewById(R.id.child_title);
            holder.countText = (TextView)convertView.findViewById(R.id.child_count);
            holder.explainText = (TextView)convertView.findViewById(R.id.child_explain);
            holder.dateText = (TextView)convertView.findViewById(R.id.child_date);
            // The date and explain rows are hidden once at creation and are never shown again in
            // this adapter.
            holder.dateText.setVisibility(View.GONE);
            holder.explainText.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder)convertView.getTag();
        }

        final FileBean file = (FileBean)items.get(position);
        // Null paths and names become empty strings, so the selMap lookups and endsWith checks
        // below never see null.
        final String topImagePath = FormatUtils.nullToEmpty(file.topImagePath);
        final int fileType = file.filetype;
        final long size = file.size;
        final long imageCounts = file.imageCounts;
        String folderName = FormatUtils.nullToEmpty(file.folderName);
        String from_str = FormatUtils.nullToEmpty(file.from_str);

        // 设置值
        holder.image.setTag(folderName);
        holder.titleText.setText(file.folderName);
        holder.countText.setText(FormatUtils.formatByteSize(String.valueOf(size), ""));
        // Negative types get an invisible checkbox that keeps its layout space. Types below -1
        // also drop the count line entirely, while -1 keeps that line to show its item count.
        holder.checkBox.setVisibility(fileType < 0?View.INVISIBLE:View.VISIBLE);
        holder.countText.setVisibility(fileType < -1? View.GONE:View.VISIBLE);

        // Icon choice: -1 is a folder showing imageCounts, -2 a folder, -3 the SD icon, 2 a local
        // image and 0 a URL image. Anything else is chosen by name suffix. The suffix checks are
        // case-sensitive, so a name ending in .PDF gets the generic file icon.
        if(fileType == -1) {
            holder.countText.setText(context.getString(R.string.directory_files_num, String.valueOf(imageCounts)));
            holder.image.loadResource(R.drawable.wjj_gray_84x84);
        } else if(fileType == -2) {
            holder.image.loadResource(R.drawable.wjj_gray_84x84);
        } else if(fileType == -3) {
            holder.image.loadResource(R.drawable.file_sd_60x60);
        } else if(fileType == 2) {
            // 显示本地图像
            holder.image.loadImage(topImagePath, true);
        } else if(fileType == 0) {
            // 下载网络图像
            holder.image.setUrl(topImagePath);
        } else if(folderName.endsWith(".doc") || folderName.endsWith(".docx")) {
            holder.image.loadResource(R.drawable.word_94x114);
        } else if(folderName.endsWith(".xls") || folderName.endsWith(".xlsx")) {
            holder.image.loadResource(R.drawable.excel_94x114);
        } else if(folderName.endsWith(".pdf")) {
            holder.image.loadResource(R.drawable.pdf_94x114);
        } else {
            holder.image.loadResource(R.drawable.file_94x114);
        }

        // 判断当前文件是否已经被选
        if(selectInfo.selMap.get(topImagePath) != null) {
            holder.checkBox.setImageResource(checkedIcon);
        } else {
            holder.checkBox.setImageResource(uncheckedIcon);
        }

        // 设置点击事件
        convertView.findViewById(R.id.file_select_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative types navigate: the Handler receives what=2 with the entry's path.
                // Other types are opened through openFile.
                if(fileType < 0) {
                    handler.sendMessage(handler.obtainMessage(2, topImagePath));
                } else {
                    openFile(file);
                }
            }
        });
        // This final copy lets the checkbox listener update this row's own icon.
        final FileViewHolder clickHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断文件是否已经选择
                if(selectInfo.selMap.get(topImagePath) != null) {
                    // 移除选择的文件
                    selectInfo.selMap.remove(topImagePath);
                    // The bean is removed from seletedFile as well, so the two collections stay in
                    // step; ArrayList.remove(Object) matches by equals.
                    selectInfo.seletedFile.remove(file);
                    clickHolder.checkBox.setImageResource(uncheckedIcon);
                } else {
                    // 判断文件是否已超过限制
                    if(selectInfo.selMap.size() < selectInfo.total_sel) {
                        selectInfo.selMap.put(topImagePath, true);
                        selectInfo.seletedFile.add(file);
                        clickHolder.checkBox.setImageResource(checkedIcon);
                    } else {
                        DateTimeUtils.showErrorToast(context, context.getString(R.string.select_files_over, selectInfo.total_sel));
                    }
                }
            }
        });

        return convertView;
    }
    
    @Override
    public void clearCache() {
        super.clearCache();
    }

    /**
     * Returns a new list of the selected beans in seletedFile order, skipping any whose path is no
     * longer in selMap.
     */
    public ArrayList getSelectedFiles() {
        ArrayList files = new ArrayList();
        for(Iterator it = selectInfo.seletedFile.iterator(); it.hasNext();) {
            ImageBean bean = (ImageBean)it.next();
            if(selectInfo.selMap.get(bean.topImagePath) != null) {
                files.add(bean);
            }
        }
        return files;
    }
    
    // 根据传入的路径,获取文件类型并通过系统打开
    public void openFile(ImageBean bean) {
        int filetype = bean.filetype;
        String file_name = bean.topImagePath;
        // 获取文件打开的系统意图
        Intent intent = FileIntents.getFileIntent(context, file_name, "");
        // A null intent and an ActivityNotFoundException both end in the same failure toast
        // instead of a crash.
        if(intent == null) {
            DateTimeUtils.showToastResource(context, R.string.open_file_faild);
        } else {
            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                DateTimeUtils.showToastResource(context, R.string.open_file_faild);
            }
        }
    }

    /**
     * Null or empty input is ignored. The caller's list object itself becomes seletedFile, so
     * later changes to it show up in the selection. Its paths are added to selMap without clearing
     * earlier entries, and then all rows are redrawn.
     */
    public void setSelectedFiles(ArrayList selectedFiles) {
        if(selectedFiles == null || selectedFiles.size() == 0) {
            return;
        }
        if(selectInfo != null) {
            selectInfo.seletedFile = selectedFiles;
            for(Iterator it = selectedFiles.iterator(); it.hasNext();) {
                ImageBean bean = (ImageBean)it.next();
                if(selectInfo.selMap.get(bean.topImagePath) == null) {
                    selectInfo.selMap.put(bean.topImagePath, true);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    // 定义局部类FileViewHolder,当视图复用时使用它
    public class FileViewHolder {
        public MyImageView image;
        public MyImageView checkBox;
        public TextView titleText;
        public TextView countText;
        TextView dateText;
        TextView explainText;
    }
}
