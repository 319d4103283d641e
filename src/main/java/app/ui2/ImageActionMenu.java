/*
 * Builds a bottom popup of actions for an image or a video (send, save, decode a QR code) and
 * provides QR helpers: writing a QR image file, drawing a logo over it, building a signed QR url,
 * and opening the scanner or the result screen. The popup's click listener maps visible rows to
 * fixed action indices. QR decoding goes through one static ImageFetchTask whose result reaches a
 * main-looper Handler, and that Handler opens QrResultActivity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.text.BitmapUtils;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.api.ApiUrls;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MipcaActivityCapture;
import cn.pelranor.zsyl.qmdd.common.activity.QrResultActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogListAdapter;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import qrcode.ImageFetchTask;
import qrcode.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ImageActionMenu {
    /**
     * Shared by every popup. It is non-null while a decode runs, so further taps on decode are
     * ignored until the Handler sets it back to null.
     */
    private static ImageFetchTask loadingTask = null;

    /*
     * 弹窗功能
     * */
    public static PopupWindow createActionMenu(final Activity activity, String url, final String tempFile, boolean isVideo) {
        final String finalUrl = FormatUtils.nullToEmpty(url);

        final PopupWindow popup = ChannelFactory.showBottomListCancel(activity, true);
        popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);

        ArrayList<String> items = new ArrayList<>();


        final boolean isHttp = finalUrl.toLowerCase().startsWith("http");
        if (isHttp)
            items.add(activity.getString(R.string.pic_send));

        // Resulting rows: an http image gets [send, save, decode], a local image [save, decode],
        // an http video [send, save video], a local video [save video].
        if (!isVideo) {
            items.add(activity.getString(R.string.pic_save));
            items.add(activity.getString(R.string.pic_qrdecode));
        } else {
            items.add(activity.getString(R.string.video_save));

        }
        final ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);
        listView.setPadding((int) (20 * AppState.screenScale), 0, 0, 0);
        DialogListAdapter adapter = new DialogListAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions shift by one when the send row is missing, so that 0 always means
                // send, 1 save and 2 decode. Example: for a local image, tapping the first row
                // gives position 0 and clickPos 1, which is save.
                final int clickPos = isHttp ? position : (position + 1);
                if (isVideo) {
                    if (clickPos == 0) {
                        Intent intent = new Intent();
                        // Video send passes the url as the message body with msg_type 20 and
                        // msg_time 0 to SjSendToActivity.
                        intent.putExtra("msg_time", 0);
                        intent.putExtra("msg_type", 20);
                        intent.putExtra("msg_str", finalUrl);
                        intent.setClass(activity, SjSendToActivity.class);
                        activity.startActivity(intent);
                        popup.dismiss();
                    } else if (clickPos == 1) {
                        // The popup closes only when saveMedia returns true and otherwise stays
                        // open. The video save passes an empty url and the true flag; the image
                        // save below passes the url and false.
                        if (PermissionUtil.saveMedia(activity, "", tempFile, true)) {
                            popup.dismiss();
                        }
                    }

                } else {
                    if (clickPos == 0) {
                        //分享给好友
                        popup.dismiss();

                        // The share task gets both the remote url and the local file, with
                        // is_invite set to "0".
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("invite_card_url", finalUrl);
                        params.put("invite_card", tempFile);
                        params.put("is_invite", "0");
                        ChatShare.newShareTask(activity, params).showSheet(true);
                    } else if (clickPos == 1) {
                        if (PermissionUtil.saveMedia(activity, finalUrl, tempFile, false)) {
                            popup.dismiss();
                        }
                    } else if (clickPos == 2) {
                        popup.dismiss();
                        // The result is handled on the main looper so that openQrResult can start
                        // an activity. Only a non-empty String result opens anything. loadingTask
                        // is cleared whatever the message holds, so a failed decode does not block
                        // the next one.
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (activity != null) {
                                    Object obj = msg.obj;
                                    if (obj != null && (obj instanceof String)) {
                                        String result = msg.obj.toString();
                                        if (result.length() > 0) {
                                            openQrResult(activity, msg.obj.toString());
                                        }
                                    }
                                }
                                loadingTask = null;
                            }
                        };
                        // Decoding reads the local tempFile, not the url.
                        if (loadingTask == null) {
                            loadingTask = new ImageFetchTask(handler, 0);
                            loadingTask.execute(tempFile);
                        }
                    }
                }
            }
        });
        return popup;
    }

    public static void openQrResult(Context context, String result) {

        // A null result returns without doing anything. An empty string would still open the
        // screen; only the Handler above filters empty results.
        if (result == null)
            return;
        Intent intent = new Intent(context, QrResultActivity.class);
        intent.putExtra("result", result);
        context.startActivity(intent);
    }

    /**
     * Passes a null path so createQrFile falls back to the cache directory. Returns null when no
     * file name comes back.
     */
    public static Bitmap loadQrBitmap(String strType, int pixel) {
        String fileName = createQrFile(strType, pixel, null);
        return fileName != null ? BitmapFactory.decodeFile(fileName) : null;
    }

    public static String createQrFile(String strType, int pixel, String tempFile) {
        // A null or empty path falls back to AppState.fcCachePath. The directory is created before
        // encodeToFile writes into it. The return value is whatever encodeToFile gives.
        if (FormatUtils.nullToEmpty(tempFile).length() == 0)
            tempFile = AppState.fcCachePath;
        MediaFileUtils.createDirectory(tempFile, false);
        return ImageFetcher.encodeToFile(strType, pixel, tempFile);
    }

    public static Bitmap createQrWithLogo(String url, int pixel, Bitmap bitmap) {
        return composeQrWithLogo(url, pixel, bitmap, true);
    }

    /**
     * 先生成二维码，将二维码和logo组装函数
     */
    public static Bitmap composeQrWithLogo(String url, int pixel, Bitmap logo, boolean circle_round) {
        // Returns null for a null or empty url. If logo or the generated QR is null, the QR
        // (possibly null) is returned without a logo.
        if (url == null || "".equals(url) || url.length() < 1) {
            return null;
        }
        Bitmap src = loadQrBitmap(url, pixel);
        if (logo != null && src != null) {
            int width = src.getWidth();
            int height = src.getHeight();

            //logo大小为二维码宽度的1/13
            Bitmap logoSmall = BitmapUtils.createLogo(logo, width / 13, circle_round);

            //定义logo画到二维码的位置
            float offset = (width - logoSmall.getWidth()) / 2.0F;

            //在二维码上面画上logo
            Bitmap newBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            // The canvas is width by width and the same offset is used for both axes. Example: a
            // 390-pixel QR gets a 30-pixel logo at offset (390-30)/2 = 180.
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(logoSmall, offset, offset, null);
            canvas.save();
            canvas.restore();

            //释放资源
            if (!logoSmall.isRecycled()) {
                // The scaled logo and the plain QR are recycled and the new composite is returned.
                // The caller's logo bitmap is not recycled.
                logoSmall.recycle();
            }
            if (!src.isRecycled()) {
                src.recycle();
            }

            src = newBitmap;
        }
        return src;
    }

    public static String signParams(String signCode, String orderNum) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "sign");
        param.put("id", String.valueOf(AppState.userId));
        param.put("sign_code", signCode);
        param.put("service_order_num", orderNum);
        StringBuffer stringBuffer = new StringBuffer();
        // The keys come in the HashMap's iteration order and are not sorted, so the pairs join as
        // key=value with "&" in that order. The string is then Base64-encoded and wrapped by
        // ApiUrls.getQrUrl.
        List<String> sortedKeys = new ArrayList<>(param.keySet());
        int size = sortedKeys.size();
        for (int i = 0; i < size; i++) {
            String key = sortedKeys.get(i);
            String value = param.get(key);
            if (stringBuffer.length() > 0)
                stringBuffer.append("&");

            stringBuffer.append(key).append("=").append(value);
        }
        sortedKeys.clear();
        String code = Base64Codec.encode(stringBuffer.toString());
        return ApiUrls.getQrUrl(code);
    }

    public static void openCaptureScanner(Activity activity, int back, int request) {
        // Returns without opening the scanner when checkPermissions returns false.
        if(!PermissionUtil.checkPermissions(activity, PermissionUtil.cameraPermissions(), activity.getString(R.string.set_permission_camera))){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("back", back);
        intent.putExtra("from_package", activity.getPackageName());
        intent.setClass(activity, MipcaActivityCapture.class);
        // Only back == 1 starts the scanner for a result under the given request code. Any other
        // value starts it plainly and ignores request.
        if (back == 1)
            activity.startActivityForResult(intent, request);
        else
            activity.startActivity(intent);
    }

}
