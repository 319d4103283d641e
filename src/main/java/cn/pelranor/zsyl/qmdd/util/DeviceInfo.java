/*
 * Builds a device descriptor from Build fields plus an HEVC encoder check, and keeps a per-install
 * UUID in a file named INSTALLATION in the app's files directory. The codec result is cached in
 * hevcSupportState and the id in installationId, so each is worked out at most once per process.
 * Both public methods are synchronized on the class, so concurrent first calls cannot create the
 * id file twice.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Collects device identity and capability information.
 */
public abstract class DeviceInfo {
	// 设备的唯一标识
	private static String installationId = null;

	public static int hevcSupportState = 0;    // 0无效，未检查；1支持；2不支持

	/**
	 * Builds the device descriptor string from system build fields.
	 * 设备信息
	 */
	public static synchronized String getDeviceInfo() {
		// Fields are joined with "_". The boolean appended at the end gives a descriptor that ends
		// in "_Hevctrue" or "_Hevcfalse".
		String devivceinfo =
				android.os.Build.BRAND + "_" +
						android.os.Build.MODEL + "_" +
						android.os.Build.ID + "_" +
						android.os.Build.VERSION.SDK_INT + "_" +
						android.os.Build.MANUFACTURER + "_" +
						android.os.Build.PRODUCT + "_" +
						android.os.Build.DEVICE + "_" +
						android.os.Build.VERSION.RELEASE + "_" +
						android.os.Build.VERSION.INCREMENTAL + "_Hevc" + isHevcSupported();
		return devivceinfo;
	}

	/**
	 * Returns (and lazily initializes) a stable installation identifier.
	 * 获得设备的唯一id
	 */
	public synchronized static String getInstallationId(Context context) {
		//使用单例模式
		if (installationId == null) {
			//创建文件对象
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			// A new random UUID is written only when the file is missing. Later calls, and later
			// launches, read back the same id until the app's files are removed.
			try {
				//如果文件不存在，就创建一个文件
				if (!installation.exists())
					writeInstallationId(installation);
				//读取文件的内容
				installationId = readFileContent(installation);
			} catch (Exception e) {
				// Any I/O failure is rethrown unchecked; installationId stays null, so the next
				// call tries again.
				throw new RuntimeException(e);
			}
		}
		//将内容返回
		return installationId;
	}

	/**
	 * Iterates codec capabilities to check H.265/HEVC encoder support.
	 */
	private static boolean isHevcSupported() {
		// After the first check, the cached state is returned without listing the codecs again.
		if (hevcSupportState > 0) {
			if (hevcSupportState == 1) {
				return true;
			} else {
				return false;
			}
		}
		boolean ret = false;
		// Only encoders among REGULAR_CODECS are checked, and their MIME types are compared
		// without regard to case.
		MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
		int numCodecs = codecInfos.length;
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = codecInfos[i];
			if (codecInfo.isEncoder()) {
				String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (types[j].equalsIgnoreCase("video/hevc") || types[j].equalsIgnoreCase("video/h265")) {
						hevcSupportState = 1;
						return true;
					}
				}
			}
		}
		Log.e("player", "H265 not Supported");
		// The negative result is cached as 2 so that the codec scan and this log line happen only
		// once.
		hevcSupportState = 2;
		return ret;
	}

	/**
	 * 从一个文件里面读取内容
	 */
	private static String readFileContent(File installation) throws IOException {
		//创建一个流  随机访问文件的类 RandomAccessFile
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		//创建一个二进制的数组
		byte[] bytes = new byte[(int) f.length()];
		//将文件的内容读到数组
		f.readFully(bytes);
		//关闭流
		f.close();
		//将二进制转字符串
		return new String(bytes);
	}

	/**
	 * 往文件里面写入内容
	 */
	private static void writeInstallationId(File installation) throws IOException {
		//创建了一个文件的输出流
		FileOutputStream out = new FileOutputStream(installation);
		//创建了一个uuid对象，并转换成字符串，在转成字节
		String id = UUID.randomUUID().toString();
		//直接将字节通过文件流写入文件
		out.write(id.getBytes());
		//关闭流
		out.close();
	}
}
