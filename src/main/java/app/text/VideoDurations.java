package app.text;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Frame counting starts at offset 6, after the file header; each frame adds 20 to t and the result
 * is t/1000 + 1.
 */
public abstract class VideoDurations {
	public static int getVideoDuration(String filePath){
		int result = 0;
		File f = new File(filePath);
		if(!f.exists()){
			return result;
		}
		if(f.length() == 0){
			return result;
		}
		long t=-1;
		// frame payload size, indexed by the frame type in bits 3-6 of the frame header
		int toc[] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
		RandomAccessFile raf = null;
		try {
			// "r" needs only read access to the file; if the open fails, the exception is caught and
			// the method returns 1.
			raf = new RandomAccessFile(f, "r");
			long length = f.length();
			int index = 6;
			byte buf[] = new byte[1];
			int k = 0;
			while (index <= length) {
				raf.seek(index);
				int l = raf.read(buf, 0, 1);
				if (l != 1) {
					if (length > 0) {
						// Reached only when the read lands exactly at end of file; a jump past the
						// end leaves t at -1.
						t = (((length - 6) / 650));
					} else {
						t =  0;
					}
					break;
				}
				index += toc[((buf[0] >> 3) & 0x0f)] + 1;
				k++;
			}
			t = (t + k * 20);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Long division: t = 1999 gives 2, and t = -1 gives 1, so any read failure still returns
		// 1.
		return (int)(t/1000 + 1);
	}
}
