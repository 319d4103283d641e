/*
 * Downloads the inclusive byte range startOffset..endOffset of a URL with an HTTP Range request
 * and writes it at the same offsets of a file, so instances given disjoint ranges can fill one
 * file. downloaded, finished and status are volatile so other threads can poll them while run
 * works. status stays 0 when the range was fully read, becomes 1 on a short read, missing
 * connection or I/O error, and 2 on a FileNotFoundException.
 */
package app.imageload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import app.text.FormatUtils;
import app.text.HttpConnections;

public class DownloadThread extends Thread
{
	private volatile int status = 0;

	private String url;
	private File file;
	private long startOffset;
	private long endOffset;
	private long position; // 当前下载进度的位置
	private volatile long downloaded = 0; // 已下载的数量
	private volatile boolean finished = false; // 是否完成下载
	private long lastDownloaded = 0;
	private long lastSpeedTime = 0;
	private String speedText = "0KB/s";

	public DownloadThread(String url, File file, long startOffset, long endOffset)
	{
		this.url = url;
		this.file = file;
		this.startOffset = startOffset;
		this.position = startOffset;
		this.endOffset = endOffset;
	}

	private void updateSpeed()
	{
		long time = System.currentTimeMillis();
		if (time - lastSpeedTime < 1000)
			return;
		long down = downloaded - lastDownloaded;
		// Bytes per second since the last update, computed at most once a second: 512000 bytes
		// over 1000 ms gives 512000.
		long speedNumber = down * 1000 / (time - lastSpeedTime);
		lastSpeedTime = time;
		lastDownloaded = downloaded;
		speedText = FormatUtils.formatByteSize(String.valueOf(speedNumber), "0KB") + "/s";
	}

	public int getStatus()
	{
		return status;
	}

	// 已经下载的内容大小
	public long getDownloaded()
	{
		return downloaded;
	}

	// 下载是否完成
	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public void run()
	{
		lastSpeedTime = System.currentTimeMillis();
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[1024];
		HttpURLConnection con = null;
		try
		{
			con = HttpConnections.openConnection(url, "GET");
			if (con != null)
			{
				con.setAllowUserInteraction(true);
				con.setRequestProperty("Range", "bytes=" + startOffset + "-" + endOffset);
				bis = new BufferedInputStream(con.getInputStream());
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startOffset);
				while (position <= endOffset && !isInterrupted())
				{
					int len = 0;
					len = bis.read(buf, 0, 1024);
					if (len <= 0)
						break;
					fos.write(buf, 0, len);
					position = position + len;
					if (position > endOffset)
					{
						// Counts only bytes up to endOffset: with endOffset 1000, position 990 and
						// a 20-byte read, position becomes 1010 and 20 - 10 + 1 = 11 bytes
						// (990..1000) are added.
						downloaded += (len - (position - endOffset) + 1);
					}
					else
					{
						downloaded += len;
					}
					updateSpeed();

				}
				// Stopping before endOffset, through end of stream or interruption, marks the
				// range incomplete.
				if (position <= endOffset)
					status = 1;
				bis.close();
				fos.close();
			}
			else
			{
				status = 1;
			}
		}
		catch (FileNotFoundException e1)
		{
			status = 2;
		}
		catch (InterruptedIOException e)
		{
			status = 1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			status = 1;
		}
		finally
		{
			finished = true;
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
			if (con != null)
			{
				con.disconnect();
			}
		}
	}
}
