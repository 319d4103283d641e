/*
 * Static helpers for the picture tools: copying content-URI media into a local cache file, writing
 * bitmaps to disk as PNG or size-capped JPEG, fitting a bitmap into a fixed-size canvas with
 * optional background and rounded corners, and showing a camera-or-gallery picker as a dialog or
 * bottom popup. The JPEG savers form a chain, saveBitmapJpg through saveJpg, saveJpgQuality and
 * saveJpgRecycle down to saveBitmapToFile, each fixing one more argument. saveBitmapTemp, the JPEG
 * savers and cropScaleBitmap recycle the bitmap they are given, so callers must not draw it
 * afterwards. The picker methods narrow to showPickDialogFull, and both picker forms start
 * activities for result with request codes the calling activity must match.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.video.RecordVideoActivity;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import app.text.BitmapUtils;
import app.ui2.Md5Util;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class PictureUtils {
    /**
     * Anti-aliasing and bitmap filtering smooth the scaled drawing done in cropScaleBitmap.
     */
    private static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 获取缓存的图片路径，Uri路径需要另存为本地路径
     *
     * @return 返回的路径问本地路径
     */
    public static String getCachedImagePath(Context context, String uri) {
        // Anything that is not a content URI yields null; only content URIs need copying to a
        // local path.
        if (!MediaLoader.isContentUri(uri)) return null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The cache name is the MD5 of the URI, so the same URI always maps to the same file
            // and later calls can reuse it.
            String fileName = StoragePaths.getFilesSubPath( "cache/" ) + Md5Util.md5(uri);
            // Video URIs get .mp4 without being opened; images are opened once just to read their
            // type.
            if (MediaLoader.isVideoContentUri(uri)) {
                fileName += ".mp4";
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
                if (inputStream.available() == 0) return null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds only reads the header to find the MIME type, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                // PNG keeps .png; every other image type is stored with .jpg.
                fileName += ("image/png".equals(options.outMimeType) ? ".png" : ".jpg");
                // The bounds decode has consumed part of the stream, so it is closed here and
                // reopened before copying.
                inputStream.close();
            }

            // A file already cached under this name is returned without copying again.
            if (StoragePaths.isFileReady(fileName)) {
                return fileName;
            }

            inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
            // A stream reporting zero available bytes is treated as empty and yields null.
            if (inputStream.available() == 0) return null;

            fileOutputStream = new FileOutputStream(fileName);
            // The content is copied raw in 1 KB chunks; no re-encoding takes place.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * 生成缓存目录
     */
    public static void ensureCacheDir() {
        MediaFileUtils.createDirectory( AppState.editedPicturesPath, false );
    }

    /**
     * 获得一个新的图片路径，并保存图片
     */
    public static String saveBitmapTemp(Bitmap bitmap) {
        ensureCacheDir();
        // Configs with an alpha channel (ARGB_8888, ARGB_4444, ALPHA_8) are saved as PNG to keep
        // transparency; any other config, such as RGB_565, becomes a JPEG.
        boolean isPng = bitmap.getConfig() == Bitmap.Config.ARGB_8888 || bitmap.getConfig() == Bitmap.Config.ARGB_4444 || bitmap.getConfig() == Bitmap.Config.ALPHA_8;
        FileOutputStream fileOutputStream = null;
        try {
            // The name uses the current time in milliseconds, so two saves in the same millisecond
            // would share a path.
            String fileName = AppState.editedPicturesPath + AppState.fileNamePrefix + System.currentTimeMillis() + (isPng ? ".png" : ".jpg");
            fileOutputStream = new FileOutputStream(fileName);
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            // The bitmap is recycled whether or not saving worked.
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /**
     * 保存JPG
     */
    public static String saveBitmapJpg(Bitmap bitmap) {
        ensureCacheDir();
        // The path is built before saving and returned only on success; failure gives an empty
        // string, not null.
        String fileName = AppState.editedPicturesPath + AppState.fileNamePrefix + System.currentTimeMillis() + ".jpg";
        if (!saveJpg(bitmap, fileName)) {
            return "";
        }
        return fileName;
    }

    /**
     * 保存JPG文件,最高质量
     */
    public static boolean saveJpg(Bitmap bitmap, String path) {
        // Passes 100, which saveBitmapToFile reads as a size cap of 100 KB, not as a JPEG quality.
        return saveJpgQuality(bitmap, path, 100);
    }

    /**
     * 保存JPG文件，自定义质量
     */
    public static boolean saveJpgQuality(Bitmap bitmap, String path, int quality) {
        // Always recycles the bitmap after encoding.
        return saveJpgRecycle(bitmap, path, quality, true);
    }

    /**
     * 保存JPG，自定义是否回收图像
     */
    public static boolean saveJpgRecycle(Bitmap bitmap, String path, int quality, boolean recycle) {
        return saveBitmapToFile( bitmap, path, quality, recycle, false );
    }

    /**
     * quality here is a maximum file size in KB: the bitmap is first encoded at 100, then
     * re-encoded 10 points lower while the size stays above the cap, stopping at 10. A value of 0
     * or less skips the loop and writes at full quality.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, int quality, boolean recycle, boolean isPng ) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //这里压缩options%，把压缩后的数据存放到baos中,用于把原来的bitmap压缩后保存到文件
        bitmap.compress(format, options, baos);
        if (quality > 0) {
            // Size is whole KB by integer division; for example, with a cap of 100, a 350 KB first
            // pass is redone at 90, 80 and so on until it is at most 100 KB or options reaches 10.
            while (quality < baos.toByteArray().length / 1024) {
                baos.reset();// 置为0
                options -= 10;
                bitmap.compress(format, options, baos);
                if (options == 10) {
                    break;
                }
            }
        }

        // Recycling is safe here because the encoded bytes already sit in baos and the file write
        // no longer needs the bitmap.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(filePath));
            fileOutputStream.write(baos.toByteArray());
            baos.flush();
            fileOutputStream.flush();
            baos.close();
            fileOutputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 裁剪并缩放图片
     *
     * @param bitmap        原图
     * @param destWidth     目标宽度
     * @param destHeight    目标高度
     * @param color         为空时使用这个颜色来填充背景,格式为4个整数："ALPHA,R,G,B"
     * @param round         圆角半径
     * @param isSquareCrop  为true时只截取中间的正方形，不缩放
     */
    public static Bitmap cropScaleBitmap(Bitmap bitmap, int destWidth, int destHeight, String color, float round, boolean isSquareCrop) {
        if (bitmap == null) return null;

        float left, top;
        int width, height;
        float ratio_w, ratio_h, ratio_i;
        // Square mode returns the centred square of side min(width, height) at source size,
        // ignoring the target size, color and round, and leaves the source unrecycled.
        if (isSquareCrop) {
            // 截取正方形
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int mm = width < height ? width : height;
            return Bitmap.createBitmap(bitmap, (width - mm) / 2, (height - mm) / 2, mm, mm);
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            ratio_w = 1f * destWidth / width;
            ratio_h = 1f * destHeight / height;
            // The smaller factor fits the whole image inside the target, so the target may show a
            // border on one axis.
            ratio_i = ratio_w < ratio_h ? ratio_w : ratio_h;

            // The offset is in source pixels because the canvas is scaled by ratio_i before
            // drawing; for 400 x 200 into 100 x 100, ratio_i is 0.25, left is 0 and top is (400 -
            // 200) / 2 = 100, centring a 100 x 50 image.
            left = destWidth / ratio_i - width;
            left = left > 0 ? left / 2 : 0;

            top = destHeight / ratio_i - height;
            top = top > 0 ? top / 2 : 0;
        }

        // 创建放置的图片
        Bitmap newBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // 填充背景色
        if (color != null && color.length() > 0) {
            ArrayList<String> list = TextHelper.splitToList(color, ",", true);
            // Missing leading parts are filled with 0; for example, "255,0,0" becomes alpha 0, red
            // 255, green 0, blue 0.
            while (list.size() < 4) {
                list.add(0, "0");
            }
            canvas.drawARGB(FormatUtils.parseInt(list.get(0)), FormatUtils.parseInt(list.get(1)), FormatUtils.parseInt(list.get(2)), FormatUtils.parseInt(list.get(3)));
        }

        canvas.scale(ratio_i, ratio_i);
        canvas.setDrawFilter(drawFilter);
        Paint paint = new Paint();
        paint.setShadowLayer(10.0f, 15.0f, 15.0f, 0xCCCCCC);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.save();
        canvas.restore();
        // The source bitmap is recycled once it has been drawn into the new bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (round > 0) {
            // Rounding replaces the result with the bitmap returned by BitmapUtils.
            newBitmap = BitmapUtils.roundCornersWithBackground(newBitmap, round, 0, true);
        }
        return newBitmap;
    }

    /**
     * 显示图片的选择框
     *
     * @param imagePath 已选图片路径，可选多张时传给相册
     * @param page      为3时显示视频
     * @param totalSel  最多选择的张数
     */
    public static Dialog showPickDialog(final Activity activity, final ArrayList imagePath, final int totalSel, final int page) {
        // Same as showPickDialogWithListener with no listener.
        return showPickDialogWithListener(activity, imagePath, totalSel, page, null);
    }

    /**
     * 显示图片的选择框
     *
     * @param imagePath 已选图片路径，可选多张时传给相册
     * @param page      为3时显示视频
     * @param totalSel  最多选择的张数
     * @param listener  用户改变选择时的接口，在选择后触发
     */
    public static Dialog showPickDialogWithListener(final Activity activity, final ArrayList imagePath, final int totalSel, final int page, ItemClickListener listener) {
        // Same as showPickDialogFull with no extra bundle.
        return showPickDialogFull(activity, imagePath, totalSel, page, listener, null);
    }

    /**
     * 显示图片的选择框
     *
     * @param imagePath 已选图片路径，可选多张时传给相册
     * @param page      为3时显示视频
     * @param totalSel  最多选择的张数
     * @param listener  用户改变选择时的接口，在选择后触发
     * @param setBundle 设置启动相册时的请求参数
     */
    public static Dialog showPickDialogFull(final Activity activity, final ArrayList imagePath, final int totalSel, final int page, ItemClickListener listener, final Bundle setBundle) {
        // A non-empty "title" in setBundle replaces the default title, and page 3 switches the
        // options to the video list.
        final Dialog dialog = DialogUtil.showListDialog(activity,
                setBundle != null && setBundle.getString("title", "").length() > 0 ? setBundle.getString("title") : activity.getString(R.string.select_picture),
                page == 3 ? R.array.video_sel_array : R.array.pic_sel_array,
                true, true);

        ((ListView) dialog.findViewById(R.id.listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                MediaFileUtils.createDirectory( AppState.basePath, false );
                ensureCacheDir();

                // The listener is told which option was picked, with -1 as its first argument,
                // before any activity starts.
                if (listener != null) listener.onItemClick(-1, position);

                Intent intent = new Intent();
                if (setBundle != null) {
                    // Bundle extras go in first, so the total_sel written next overrides any value
                    // the bundle carries.
                    intent.putExtras(setBundle);
                }
                // A count of 0 or less is sent as 1.
                intent.putExtra("total_sel", totalSel > 0 ? totalSel : 1);

                // The first option captures new media: video recording under request 1048 for page
                // 3, otherwise the camera under request 1004.
                if (position == 0) {
                    if (page == 3) {
                        intent.setClass(activity, RecordVideoActivity.class);
                        activity.startActivityForResult(intent, 1048);
                    } else {
                        intent.setClass(activity, CamerapActivty.class);
                        activity.startActivityForResult(intent, 1004);
                    }
                } else {
                    // Current picks are passed only when more than one item may be chosen.
                    if (imagePath != null && totalSel > 1) {
                        intent.putStringArrayListExtra("pic", imagePath);
                    }
                    // Pages below 2 are sent as 0; the gallery result arrives under 1049 for page
                    // 3, otherwise 1003.
                    intent.putExtra("page", page >= 2 ? page : 0);
                    intent.setClass(activity, ShowImageActivity.class);
                    activity.startActivityForResult(intent, page==3?1049:1003);
                }
            }
        });
        return dialog;
    }

    /**
     * 显示图片的选择弹窗
     *
     * @param imagePath 已选图片路径，可选多张时传给相册
     * @param page      为2时传给相册
     * @param totalSel  最多选择的张数
     * @param listener  用户改变选择时的接口，在选择后触发
     * @param setBundle 设置启动相册时的请求参数
     */
    public static PopupWindow showPickPopup(final Activity activity, final ArrayList imagePath, final int totalSel, final int page, ItemClickListener listener, final Bundle setBundle) {
        // Unlike the dialog, the popup always lists the picture options, and any page but 2 is
        // sent as 0.
        final PopupWindow popup = ChannelFactory.showBottomListCancel(activity, true);
        popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
        ListView listView = ((ListView) popup.getContentView().findViewById(R.id.listview));
        // The list fills the popup's width and wraps its height to its items.
        listView.setLayoutParams( new LinearLayout.LayoutParams( -1, -2 ) );
        listView.setAdapter(new TextListAdapter(activity, R.array.pic_sel_array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                MediaFileUtils.createDirectory( AppState.basePath, false );
                ensureCacheDir();

                if (listener != null) listener.onItemClick(-1, position);

                Intent intent = new Intent();
                if (setBundle != null) {
                    intent.putExtras(setBundle);
                }
                intent.putExtra("total_sel", totalSel > 0 ? totalSel : 1);

                // The first option always opens the camera under request 1004; any other opens the
                // gallery under request 1003.
                if (position == 0) {
                    intent.setClass(activity, CamerapActivty.class);
                    activity.startActivityForResult(intent, 1004);
                } else {
                    if (imagePath != null && totalSel > 1) {
                        intent.putStringArrayListExtra("pic", imagePath);
                    }
                    intent.putExtra("page", page == 2 ? page : 0);
                    intent.setClass(activity, ShowImageActivity.class);
                    activity.startActivityForResult(intent, 1003);
                }
            }
        });
        return popup;
    }
}
