/*
 * Encodes a bitmap to bytes. It tries lossless PNG first; if that is over the size limit it
 * switches to JPEG at falling quality until the result fits or the quality floor is reached, and
 * can recycle the source bitmap afterwards.
 */
package app.ui2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BitmapCompressor {

    public static byte [] compressBitmap(Bitmap bitmap,boolean recycle) {
        int maxSize = 30;
        int options = 100;

        // 把压缩后的数据存放到baos中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Integer KB division: 31,743 bytes gives 30 and is kept as PNG.
        if (baos.toByteArray().length / 1024 > maxSize) {// 判断如果图片大于30KB,进行压缩
            // Quality steps 90, 80, … down to 10, so there are at most nine JPEG passes, and the
            // last one is returned even if it is still over the limit.
            do {
                baos.reset();// 重置baos即清空baos
                options-=10;// 每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }while (baos.toByteArray().length/1024 > maxSize && options != 10); // 循环判断如果压缩后图片是否大于30kb,大于继续压缩

        }

        // Recycling waits until every pass is done, since each pass re-reads the bitmap.
        if(recycle)
            bitmap.recycle();

        byte [] array = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

}
