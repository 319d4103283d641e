/*
 * Uploads each entry of a comma-separated source string on a background thread. It sends one
 * Handler message per entry, in list order: arg1 0 with the returned path in obj on success, or
 * arg1 1 on failure.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.image.FileUploadHelper;
import app.text.TextHelper;

import java.util.ArrayList;

public class ListItemTask extends Thread
{
	Handler handler;
	int what;
	String source;
	
	public ListItemTask(String url, Handler mHandler, int iWhat)
	{
		handler = mHandler;
		what = iWhat;
		source = url;
	}
	
	public void run()
	{
		ArrayList<String> sources = TextHelper.splitToList(source, ",", true);
		
		for (String url : sources)
		{
			Message msg = handler.obtainMessage(what, 1, 1);
			String path = FileUploadHelper.uploadFileWithFlag(url, "56", "252", true);
			// An empty returned path counts as a failed upload just like null, so obj stays null
			// for that entry.
			if (path == null || path.length() == 0)
			{
				msg.arg1 = 1;
			}
			else
			{
				msg.arg1 = 0;
				msg.obj = path;
			}
			handler.sendMessage(msg);
		}
	}
}
