/*
 * Builds a poster bitmap from a DrawModle template and shows it in an ImageView. With no model,
 * the constructor just shows a QR code for infoMap's share_ewm. Otherwise it fills each element's
 * show_content, queues async image loads that report back through handler, and sets dataReady.
 * Each finished load is recorded in loadedUrls and triggers drawPoster, which returns early until
 * every needed image is cached, then composes the canvas, rounds corners, saves the result and
 * stores its path in card_path. Later drawPoster calls show that saved file directly.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.pelranor.zsyl.R;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModle;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui2.ImageActionMenu;

import app.imageload.ImageLoader2;

import app.image.ImageCache;

import app.text.FormatUtils;
import app.text.TextHelper;

public class PosterDrawer {

    ImageView imageView;
    public Handler handler;
    DrawModle model;
    HashMap infoMap = null;
    ArrayList loadTasks = new ArrayList();
    HashMap loadedUrls = new HashMap();
    boolean dataReady = false;
    final String tag = "DrawPicture";
    Dialog dialog;

    public PosterDrawer(ImageView imageView, DrawModle model, HashMap infoMap, Dialog dialog) {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Only messages with what 16 and arg1 10 are acted on; the url string is stored as
                // a key that drawPoster compares with ImageLoader2.cacheKey values.
                if (msg.what != 16) return;

                String url = msg.getData().getString("url");

                if (msg.arg1 == 10) {
                    loadedUrls.put(url, 1);

                    drawPoster();

                    // The dialog is dismissed after every recorded load, even when drawPoster
                    // returned early because other images are still pending.
                    if (PosterDrawer.this.dialog != null)
                        PosterDrawer.this.dialog.dismiss();
                }
            }
        };

        this.imageView = imageView;
        this.infoMap = infoMap;
        this.dialog = dialog;

        if (model == null) {
            // 使用二维码方案
            int width = AppState.screenWidth - (int) (40 * AppState.screenScale);
            // A missing share_ewm entry becomes an empty string before the QR bitmap is made.
            String qr_url = FormatUtils.nullToEmpty((String) infoMap.get("share_ewm"));
            Bitmap bitmap = ImageActionMenu.loadQrBitmap(qr_url, width);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            if (this.dialog != null)
                this.dialog.dismiss();

            return;
        }

        this.model = model;

        // 预加载卡片模版制作所需的图片
        if (model.poster_img.isEmpty()) {
            // With no background image, a placeholder drawable is shown; Color.parseColor throws
            // IllegalArgumentException if poster_bgcolor is not a valid color string.
            imageView.setImageResource(R.drawable.lucid);
            if (!model.poster_bgcolor.isEmpty())
                imageView.setBackgroundColor(Color.parseColor(model.poster_bgcolor));
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            // The background is requested at poster size, so drawPoster must look it up with the
            // same width and height to find its key.
            ImageCache.loadAndNotify(loadTasks, model.poster_img, AppState.cachePath,
                    handler, 0, tag, imageView, model.poster_width, model.poster_height);
        }

        // 先填充二维码/界面值
        for (DrawModleBean bean : model.data) {

            // 直接显示模版内容
            String show_content = bean.content;
            // Every element starts with its template content; the type branches below may replace
            // it.
            bean.show_content = show_content;

            // 二维码内容为空时使用分享二维码
            if (bean.type == 2 && show_content.length() == 0) {
                // An empty QR element (type 2) falls back to the model's share_ewm value.
                bean.show_content = FormatUtils.nullToEmpty(model
                        .info_map.get("share_ewm"));
            }
            // 参数文本，从卡片信息表中读取数据
            else if (bean.type == 5) {
                // For type 5, "%s" in the content is replaced by the info_map value named by
                // content_type, e.g. "Score: %s" with 90 gives "Score: 90"; a missing key gives
                // "Score: ".
                if (bean.content_type.equals("gfname")) {
                    bean.show_content = AppState.userName;
                } else {
                    // 如果模板卡片数据中存在参数
                    if (model.info_map.containsKey(bean.content_type)) {
                        bean.show_content = bean.content
                                .replace("%s", FormatUtils.nullToEmpty(model.info_map.get(bean.content_type)));
                    } else {
                        bean.show_content = bean.content.replace("%s", "");
                    }
                }

            }
            // 图片元素
            else if (bean.type == 6) {

                // 使用用户头像
                if (bean.content_type.equals("gficon")) {
                    bean.show_content = AppState.userIcon;
                }
                // 如果模板卡片数据中存在头像
                else if (model.info_map.containsKey(bean.content_type)) {
                    // If content_type is neither gficon nor an info_map key, the template content
                    // is kept as the image address.
                    bean.show_content = model.info_map.get(bean.content_type);
                }
            }

            // Image elements are loaded at their own width and height; drawPoster's readiness
            // check rebuilds the key from these same values.
            if (bean.type == 3 || bean.type == 6) {
                ImageCache.loadAndNotify(loadTasks, bean.show_content, AppState.cachePath,
                        handler, 0, tag, imageView, bean.width, bean.height);
            }
        }

        // drawPoster returns at its dataReady check until this point, so readiness is only judged
        // once every element has show_content and its load task.
        dataReady = true;
    }

    /**
     * 释放资源
     */
    public void recycle() {
        // Recycles the composed poster and the loaded task bitmaps and forgets which urls loaded,
        // so a later drawPoster has to reload or rebuild.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        ImageCache.recycleBitmaps(loadTasks);
        loadedUrls.clear();
    }

    /**
     * Holds the last composed poster or the one read from card_path; drawPoster reuses it while it
     * is not recycled.
     */
    public Bitmap cachedBitmap = null;

    /**
     * 绘制海报，图片未就绪时直接返回
     */
    public void drawPoster() {

        // A non-empty card_path points to a poster saved by an earlier draw; if it loads, it is
        // shown and composition is skipped, otherwise the code falls through and rebuilds.
        if (FormatUtils.nullToEmpty(model.card_path).length() > 0) {

            Bitmap bitmap = cachedBitmap;

            // 加载原始图片
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = ImageCache.getBitmap(model.card_path, model.poster_width, model.poster_height, 0,
                        false, 0);
            }

            cachedBitmap = bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {

                imageView.setImageBitmap(cachedBitmap);

                if (dialog != null) dialog.dismiss();
                return;
            }
        }

        if (!dataReady) return;

        // 判断所有图片加载任务是否结束
        if (!model.poster_img.isEmpty()) {
            // Each image must have been reported by the handler before drawing; one missing key
            // stops this call, and the next load message retries.
            if (loadedUrls.get(ImageLoader2.cacheKey(model.poster_width, model.poster_height, 0, model.poster_img, false)) == null)
                return;
        }

        // 判断元素列表的图片是否就绪
        for (DrawModleBean bean : model.data) {

            // Elements with empty content are neither awaited here nor drawn below, except type 4
            // lines.
            if (bean.show_content.length() == 0) continue;

            if (bean.type == 3 || bean.type == 6) {
                if (loadedUrls.get(ImageLoader2.cacheKey(bean.width, bean.height, 0, bean.show_content, false)) == null)
                    return;
            }
        }

        // 获取模块图片
        Bitmap bg_bitmap = null;
        if (!model.poster_img.isEmpty()) {
            bg_bitmap = ImageCache.getBitmap(model.poster_img, model.poster_width, model.poster_height, 0, false, 0);
        }

        // 判断模块图片是否就绪
        if (!model.poster_img.isEmpty() && bg_bitmap == null) return;

        // The canvas is a fresh ARGB_8888 bitmap at poster size, and the elements are drawn onto
        // it in template order.
        cachedBitmap = Bitmap.createBitmap(model.poster_width,
                model.poster_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cachedBitmap);

        // 绘制背景
        if (bg_bitmap != null)
            canvas.drawBitmap(bg_bitmap, 0f, 0f, null);
        else if (!model.poster_bgcolor.isEmpty())
            canvas.drawColor(Color.parseColor(model.poster_bgcolor));

        // 绘制模板内容
        for (DrawModleBean bean : model.data) {

            if (bean.type == 4 || bean.show_content.length() > 0) {

                Bitmap bitmap;
                if (bean.type == 1 || bean.type == 5) {

                    TextPaint paint = new TextPaint();
                    // color_argb is comma separated; missing leading parts are padded with "0" at
                    // the front, so "255,0,0" becomes alpha 0, red 255, green 0, blue 0.
                    ArrayList<String> temp = TextHelper.splitToList(bean.color_argb, ",", true);
                    while (temp.size() < 4) temp.add(0, "0");
                    paint.setARGB(FormatUtils.parseInt(temp.get(0)), FormatUtils.parseInt(temp.get(1)),
                            FormatUtils.parseInt(temp.get(2)), FormatUtils.parseInt(temp.get(3)));
                    paint.setTextSize(bean.getTxtSize());
                    paint.setTypeface(bean.getTypeface());

                    // txt_align 1 centers, 0 aligns normally, and any other value aligns opposite.
                    Layout.Alignment align = Layout.Alignment.ALIGN_OPPOSITE;
                    if (bean.txt_align == 1) align = Layout.Alignment.ALIGN_CENTER;
                    else if (bean.txt_align == 0) align = Layout.Alignment.ALIGN_NORMAL;

                    // The parsed letter_spacing goes into StaticLayout's spacingadd argument,
                    // which adds extra space between lines.
                    StaticLayout layout = new StaticLayout(bean.show_content, paint, bean.width,
                            align, 1f, FormatUtils.parseFloat(bean.letter_spacing), true);
                    // Lines that fit are height divided by text size, truncated, with at least
                    // one: height 100 and size 36 give 2.
                    int maxLines = (int) (bean.height / bean.getTxtSize());
                    if (maxLines <= 0) maxLines = 1;

                    if (maxLines < layout.getLineCount()) {

                        // Text too long for maxLines is ellipsized to width times maxLines, e.g.
                        // 300 * 2 = 600 pixels, then laid out again.
                        String ellipsize = TextUtils.ellipsize(bean.show_content, paint,
                                bean.width * maxLines, TextUtils.TruncateAt.END).toString();
                        layout = new StaticLayout(ellipsize, paint, bean.width,
                                align, 1f, FormatUtils.parseFloat(bean.letter_spacing), true);
                    }

                    // Centers the text block vertically: (100 - 2 * 36) / 2 = 14 pixels of top
                    // offset, clamped to 0 when the text is taller.
                    float space = (bean.height - layout.getLineCount() * bean.getTxtSize()) / (float) 2;
                    if (space < 0) space = 0;

                    // The canvas is moved to the element's position and then moved back, so later
                    // elements still use poster coordinates.
                    canvas.translate(bean.getX(), bean.getY() + space);
                    layout.draw(canvas);
                    canvas.translate(-bean.getX(), -(bean.getY() + space));

                } else if (bean.type == 2) {

                    bitmap = ImageActionMenu.loadQrBitmap(bean.show_content, bean.width);
                    // A failed QR bitmap ends the whole draw: nothing is shown or saved and the
                    // dialog stays open.
                    if (bitmap == null) return;
                    // Rounded cropping is applied only when fillet_diameter parses above zero.
                    if (FormatUtils.parseFloat(bean.fillet_diameter) > 0) {
                        bitmap = PictureUtils.cropScaleBitmap(bitmap, bean.width, bean.height, bean.color_argb,
                                FormatUtils.parseFloat(bean.fillet_diameter), false);
                    }
                    canvas.drawBitmap(bitmap, bean.getX(), bean.getY(), null);

                } else if (bean.type == 3 || bean.type == 6) {

                    bitmap = ImageCache.getBitmap(bean.show_content, bean.width, bean.height, 0, false, 0);
                    // An image missing from the cache ends the draw the same way as a failed QR
                    // code.
                    if (bitmap == null) return;

                    bitmap = PictureUtils.cropScaleBitmap(bitmap, bean.width, bean.height, bean.color_argb,
                            FormatUtils.parseFloat(bean.fillet_diameter), false);
                    canvas.drawBitmap(bitmap, bean.getX(), bean.getY(), null);

                } else if (bean.type == 4) {

                    Paint paint = new Paint();
                    ArrayList<String> temp = TextHelper.splitToList(bean.color_argb, ",", true);
                    while (temp.size() < 4) temp.add(0, "0");
                    paint.setARGB(FormatUtils.parseInt(temp.get(0)), FormatUtils.parseInt(temp.get(1)),
                            FormatUtils.parseInt(temp.get(2)), FormatUtils.parseInt(temp.get(3)));
                    // A type 4 element is drawn as a horizontal line from its x and y, bean.width
                    // long.
                    canvas.drawLine(bean.getX(), bean.getY(), bean.getX() + bean.width, bean.getY(), paint);
                }
            }
        }
        canvas.save();
        canvas.restore();

        // 图片圆角
        int radius = 0;
        // The radius flag decides the saved file's extension (.png when rounded, .jpg otherwise)
        // and the last argument to saveBitmapToFile.
        if (model.fillet_diameter > 0) {
            radius = 1;
            cachedBitmap = PictureUtils.cropScaleBitmap(cachedBitmap, cachedBitmap.getWidth(),
                    cachedBitmap.getHeight(), null, model.fillet_diameter, false);
        }

        imageView.setImageBitmap(cachedBitmap);

        // 保存图片到缓存目录
        PictureUtils.ensureCacheDir();
        // The file name comes from the model's md5, so each template maps to one file in the
        // edited pictures folder.
        String newFileName = AppState.editedPicturesPath + model.getMd5()
                + (radius == 0 ? ".jpg" : ".png");

        boolean b = PictureUtils.saveBitmapToFile(cachedBitmap, newFileName,
                0, false, radius != 0);

        // On success, card_path makes the next drawPoster take the shortcut at the top; on failure
        // it is cleared, so the poster is rebuilt.
        model.card_path = b ? newFileName : "";

        if (dialog != null) dialog.dismiss();
    }
}
