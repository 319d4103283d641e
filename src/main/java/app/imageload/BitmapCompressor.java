/*
 * Writes a downscaled, rotated and recompressed copy of an image into a target directory and
 * returns its path. compressTo names the output from the quality, the file's MD5 (or the current
 * time when hashing fails) and the source extension, and returns an existing file of that name
 * without redoing work. Otherwise it decodes bounds, picks inSampleSize, decodes, rotates and
 * calls compressBitmap, which reads the outputPath and options set earlier by compressTo, so that
 * order must hold.
 */
package app.imageload;

import app.ui2.Md5Util;
import app.text.FileCopyUtil;
import app.text.MediaFileUtils;

// 保存图片按压缩比例以及最大1000像素
public class BitmapCompressor {
	// 原始文件地址
	String sourcePath;
	// 目标文件目录
	String targetPath;
	String outputPath;
	/**
	 * Lower bound for the sample size; computeSampleSize never returns less.
	 */
	int sampleSize = 2;
	android.graphics.BitmapFactory.Options options;
	int rotation;
	int width, height;

	// 创建保存目录
	public BitmapCompressor(String sourcePath, String targetDir) {
		this.sourcePath = sourcePath;
		this.targetPath = targetDir;
		MediaFileUtils.createDirectory(targetDir, false);
	}

	private int computeSampleSize() {
		readImageInfo();
		// One sample step per 1000 px of the longer side, with 2 as the minimum: 4000x3000 gives
		// 4, while 1500x1000 gives 1 and is raised to 2.
		int result = Math.max(width, height) / 1000;
		return (result <= sampleSize) ? sampleSize : result;
	}

	private String compressBitmap(android.graphics.Bitmap obsImage, int quality, String mimeStr) {
		MediaFileUtils.createDirectory(targetPath, true);
		android.graphics.Bitmap.CompressFormat format = android.graphics.Bitmap.CompressFormat.JPEG;
		if ("image/png".equals(mimeStr))
			format = android.graphics.Bitmap.CompressFormat.PNG;
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		int options = quality;
		obsImage.compress(format, quality, baos);
		// quality is both the starting compression quality and the size limit in KB. From 100 the
		// loop steps to at least 80 even for a small file; if the data still exceeds 100 KB it
		// goes to 70, then to 60 and stops, so the result lands between 60 and 80.
		while (baos.toByteArray().length / 1024 > quality || options > 80) {
			baos.reset();
			options = options - 10;
			obsImage.compress(format, options, baos);
			if (options < 70) {
				break;
			}
		}
		if (!obsImage.isRecycled())
			obsImage.recycle();
		String filePath = "";
		try {
			// An empty string is returned when the write fails.
			if (FileCopyUtil.writeBytes(outputPath, baos.toByteArray()))
				filePath = outputPath;
			baos.flush();
			baos.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	private void readImageInfo() {
		rotation = MediaFileUtils.getJpegRotation(sourcePath, options.outMimeType);
		// A 90 or 270 degree rotation swaps the decoded width and height so sizing uses the
		// displayed orientation.
		if (rotation == 90 || rotation == 270) {
			width = options.outHeight;
			height = options.outWidth;
		} else {
			width = options.outWidth;
			height = options.outHeight;
		}
	}

	public static BitmapCompressor create(String oldPath, String newDir) {
		return new BitmapCompressor(oldPath, newDir);
	}

	public String compress() {
		return compressTo(100);
	}

	public String compressTo(int quality) {
		String checksum = null;
		try {
			checksum = Md5Util.md5File(sourcePath);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		String fileExt = sourcePath.substring(sourcePath.lastIndexOf("."));
		outputPath = targetPath + quality + "_" + ((checksum == null) ? System.currentTimeMillis() : checksum) + fileExt;
		if (MediaFileUtils.isValidPath(outputPath))
			return outputPath;
		options = new android.graphics.BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(sourcePath, options);
		options.inSampleSize = computeSampleSize();
		options.inJustDecodeBounds = false;
		android.graphics.Bitmap obsImage = android.graphics.BitmapFactory.decodeFile(sourcePath, options);
		android.graphics.Bitmap newImage = null;
		if (obsImage != null && !obsImage.isRecycled()) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			if (rotation != 0) {
				matrix.postRotate(rotation);
				newImage = android.graphics.Bitmap.createBitmap(obsImage, 0, 0, obsImage.getWidth(), obsImage.getHeight(), matrix, true);
				if (!obsImage.isRecycled())
					obsImage.recycle();
				obsImage = newImage;
			}
			if (obsImage == null || obsImage.isRecycled())
				obsImage = newImage;
			return (obsImage != null && !obsImage.isRecycled()) ? compressBitmap(obsImage, quality, options.outMimeType) : "";
		} else {
			// An undecodable source is returned unchanged rather than as an empty path.
			return sourcePath;
		}
	}
}
