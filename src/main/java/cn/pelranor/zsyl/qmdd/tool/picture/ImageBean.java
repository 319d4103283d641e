/*
 * Holds one media folder or file entry (the path of its top image, counts, type, dates, size and
 * play time) and passes it between components as a Parcelable.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class ImageBean implements Parcelable {
	public String topImagePath;			// 顶上的图片路径
	public String folderId;						// 当前存储在文件夹Id
	public String folderName;				// 当前存储在文件夹名字
	public int imageCounts;					// 图片数量
	public int videoCounts;
	public int filetype = 0;
	/**
	 * Index letter for search; "#" until set.
	 */
	public String py = "#";				// 文件开头字母搜索用
	public String show_date;
	public String modify_date;
	public long size;
	public int play_time;
	public Uri uri;
	public long origId;

	public ImageBean(){}
	public ImageBean(String folderId,String folderName) {
		super();
		this.folderId = folderId;
		this.folderName = folderName;
	}

	/**
	 * Converts modify_date from the date-time format to the date-only format for display.
	 */
	public String getShowDate(){
		return DateTimeUtils.reformatDate(modify_date, DateTimeUtils.dateTimeFormat, DateTimeUtils.dateFormat);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these nine fields are written, and the Parcel constructor must read them back in
		// exactly this order; folderId, videoCounts, uri and origId are not carried and arrive as
		// null or 0.
		dest.writeString(topImagePath);
		dest.writeString(folderName);
		dest.writeInt(imageCounts);
		dest.writeInt(filetype);
		dest.writeString(py);
		dest.writeString(show_date);
		dest.writeString(modify_date);
		dest.writeLong(size);
		dest.writeInt(play_time);
	}

	public static final Parcelable.Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
		
		@Override
		public ImageBean createFromParcel(Parcel source) {
			return new ImageBean(source);
		}
	};
	
	public ImageBean(Parcel in){
		topImagePath = in.readString();
		folderName = in.readString();
		imageCounts = in.readInt();
		filetype = in.readInt();
		py = in.readString();
		show_date = in.readString();
		modify_date = in.readString();
		size = in.readLong();
		play_time = in.readInt();
	}
}
