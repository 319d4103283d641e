package decoding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import cn.pelranor.zsyl.qmdd.zxing.view.ViewfinderView;

/**
 * What the scan screen gives the decode handler: its viewfinder and handler, and what to do with
 * a decoded result.
 */
public interface CaptureCallback {
    ViewfinderView getViewfinderView();

    Handler getHandler();

    void onCameraUnavailable();

    void openUrl(String url);

    void drawViewfinder();

    void setResultAndFinish(Intent intent);

    void handleDecode(Result result, Bitmap bitmap);
}
