/*
 * Uploads a local file and returns its server id and URL, with public entry points retrying up to
 * three times. doUploadFile builds a tag from the file's MD5, the user id and Tag, and reuses a
 * server reply saved under that tag in ChatDao. Otherwise it asks FileUploader for an upload slot.
 * It then sends missing 1 MiB segments on background tasks and polls their states. Results are
 * saved back under the tag so an interrupted upload can resume, and progress reaches the listener
 * as 1, 10, 10 to 90, 90 and 100.
 */
package app.image;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.iceteck.silicompressorr.SiliCompressor;

import app.api.JsonBeanUtil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.VideoThumbnailUtil;
import app.ui2.Md5Util;

import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import app.text.BackgroundTaskRunner;

import app.upload.FileUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**文件上传帮助类 */
public abstract class FileUploadHelper {
	/**
     * 上传文件，最多尝试3次，直到取得url为止
     * @param localPath 需要上传的文件路径
     * @param Tag 上传标识符
     * @param FileType 上传类型
     * @return String 上传成功之后上传的文件信息，为null或者空字符串则表示上传失败
     */
	public static String uploadFile(String localPath, String Tag, String FileType) {
		return uploadFileAndGetUrl(localPath, Tag, FileType, true, null);
	}
	
	/**
     * 上传文件，最多尝试3次，直到取得url为止
     * @param localPath  需要上传的文件路径
     * @param Tag  上传标识符
     * @param FileType  上传类型
     * @param listener 监听器
     * @return String 上传成功之后上传的文件信息，为null或者空字符串则表示上传失败
     */
	public static String uploadFileWithListener(String localPath, String Tag, String FileType, SelectCallback listener) {
		return uploadFileAndGetUrl(localPath, Tag, FileType, true, listener);
	}
	
	/**
     * 上传文件，最多尝试3次，直到取得url为止
     * @param localPath  需要上传的文件路径
     * @param Tag  上传标识符
     * @param FileType  上传类型
     * @param bIsSeparator  为true时fileUrl与filename直接拼接，为false时以逗号分隔
     * @return String 上传成功之后上传的文件信息，为null或者空字符串则表示上传失败
     */
	public static String uploadFileWithFlag(String localPath, String Tag, String FileType, boolean bIsSeparator) {
		return uploadFileAndGetUrl(localPath, Tag, FileType, bIsSeparator, null);
	}
	
	public static String uploadFileAndGetUrl(String localPath, String Tag, String FileType, boolean bIsSeparator, 
			SelectCallback listener) {
		// A path starting with "http" is taken as already uploaded and returned unchanged.
		if (localPath.indexOf("http") == 0) {
			return localPath;
		}

		String strUrl = null;
		int iLimitCount = 3;
		// Each try is a full doUploadFile call. A null map or a missing "url" becomes "" and
		// triggers another try, so three failures return "".
		for(int iCount=0; iCount < iLimitCount; iCount++) {
			if (FormatUtils.nullToEmpty(strUrl).length() != 0) {
				break;
			}
			HashMap map = doUploadFile(localPath, Tag, FileType, bIsSeparator, listener);
			if (map == null) {
				strUrl = "";
			} else {
				strUrl = FormatUtils.nullToEmpty((String)map.get("url"));
			}
		}
		return strUrl;
	}
	
	/**
     * 上传文件，最多尝试3次，直到返回id为止
     * @param localPath  需要上传的文件路径
     * @param Tag  上传标识符
     * @param FileType  上传类型
     * @param listener 监听器
     * @param bIsSeparator  为true时fileUrl与filename直接拼接，为false时以逗号分隔
     * @return HashMap 上传结果（id、url），文件路径为空时为null
     */
	public static HashMap uploadFileUntilId(String localPath, String Tag, String FileType, boolean bIsSeparator, SelectCallback listener) {
		// Success here means a non-empty "id". The third result is returned unchecked, and an
		// empty path gives null.
		int iCount = 0;
		int iLimitCount = 3;
		HashMap map = null;
		while (true) {
			if (iCount == iLimitCount) {
				break;
			}
			if (map != null) {
				String id =FormatUtils.nullToEmpty((String)map.get("id"));
				if (id.length() != 0) {
					break;
				}
			}
			map = doUploadFile(localPath, Tag, FileType, bIsSeparator, listener);
			iCount += 1;
		}

		return map;
	}

	private static HashMap doUploadFile(String localPath, String Tag, String FileType, boolean bIsSeparator, 
			SelectCallback listener) {
		if (FormatUtils.nullToEmpty(localPath).length() == 0) {
			return null;
		}
		HashMap map = new HashMap();
		if (localPath.indexOf("http") == 0) {
			 map.put("url", localPath);
			 return map;
		}
		String filePath = localPath;
		// For the "253" type, the file is compressed with SiliCompressor into AppState.videoPath
		// after cancelling ImageCache's request for that path; if compression throws, the original
		// file is sent.
		if (FileType.equals("253")) {
			ImageCache.cancelRequest(AppState.videoPath);
			try {
				filePath = SiliCompressor.with(QmddApplication.context)
						.compressVideo(localPath, AppState.videoPath);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		if (listener != null) {
			 //步骤1:等待开始上传文件
			listener.onIndexSelected(1);
		}
		String N = AppState.loginSignId;
		String M = AppState.loginSignKey;
		
		File file = new File(filePath);
		// Path plus size becomes the key when the MD5 cannot be computed.
		String strMd5 = filePath + "_" + MediaFileUtils.getPathSize(filePath);
		try {
			strMd5 = Md5Util.md5File(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tag keys the saved resume state by file content, AppState.userId and Tag, so the same
		// file sent again picks up the stored result.
		String strTag = strMd5 + AppState.userId + "_" + Tag;
		// Ext is the text after the last dot, for example "mp4" for "clip.mp4". It stays empty
		// when there is no dot or the path ends with one.
		int iPosition = filePath.lastIndexOf(".");
		String Ext = "";
		if ((iPosition != -1) && (iPosition != filePath.length() - 1)) {
			Ext = filePath.substring(iPosition + 1, filePath.length());
		}
		long iSize = file.length();
		long s = 1024 * 1024;
		// The segment count is the size in 1 MiB units rounded up: 2.5 MiB gives 3, and an empty
		// file gives 0. A count of 0 or 1 marks the request as complete in one piece.
		int iSegNum = (int)((iSize + (s - 1)) / s);
		boolean bComplete = false;
		if (iSegNum <= 1) {
			bComplete = true;
		}
		String Address = String.valueOf(AppState.userId);
		// A saved state is a Base64-encoded JSON object whose "result" holds the server's earlier
		// reply.
		String strDbJson = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, strTag, "upload_file_chat_post");
		JSONObject resultJa = null;
		JSONObject jaTemp = null;
		if (strDbJson.length() > 0) {
			jaTemp = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(strDbJson));
			resultJa = JsonBeanUtil.getJsonObject(jaTemp, "result");
		}
		String strUrl = null;
		boolean bSuccess = true;
		int iSize_Temp = 0;
		String vpicfile = null;
		try {
			String strSize = String.valueOf(iSize);
			String strSegNum = String.valueOf(iSegNum);
			if (FileType.equals("253")) {
				// A .jpg thumbnail beside the file, created when absent, is sent as a second part.
				// Each field then carries two comma-joined values, such as Ext "mp4,jpg" and
				// segment count "3,1".
				vpicfile = filePath.substring(0, filePath.lastIndexOf(".")) + ".jpg";
				boolean bValidPath = MediaFileUtils.isValidPath(vpicfile);
				if (bValidPath == false) {
					//获取视频Video图
					VideoThumbnailUtil.saveVideoThumbnail(filePath);
				}
				iSize_Temp =  (int)MediaFileUtils.getPathSize(vpicfile);
				Ext = Ext + ",jpg";
				strSegNum = strSegNum + ",1";
				strSize = strSize + "," + iSize_Temp;
				bComplete = false;
			}
			int iCode = 1;
			String strUserId = null;
			if (resultJa != null) {
				iCode = JsonBeanUtil.getIntOrDefault(resultJa, "code", iCode);
				JSONObject oTemp = JsonBeanUtil.getJsonObject(resultJa, "moreInfo");
				strUserId = JsonBeanUtil.getString(oTemp, "id");
			}
			// A saved reply is reused only when its code is 0 and moreInfo has an id. Otherwise a
			// new request is made; if it throws, resultJa keeps the saved reply or stays null.
			if ((iCode != 0) || (FormatUtils.nullToEmpty(strUserId).length() == 0)) {
				try {
					resultJa = FileUploader.askWithRetry(N, M, FileType, Tag, Ext, 
							strSize, Address, strSegNum, bComplete, filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (listener != null) {
				 //步骤2:询问开始上传文件
				listener.onIndexSelected(10);
			}
			if (resultJa != null) {
				iCode = JsonBeanUtil.getIntOrDefault(resultJa, "code", 1);
				JSONObject moreInfo = JsonBeanUtil.getJsonObject(resultJa, "moreInfo");
				strUserId = JsonBeanUtil.getString(moreInfo, "fileId");
				String vpicfileId = null;
				// fileId may hold two ids split by the split_separate string; for "253" the second
				// id is the thumbnail's.
				String[] fileIdArray = strUserId.split(DateTimeUtils.getCurrentContext().getString(R.string.split_separate));
				if ((FileType.equals("253")) && (fileIdArray.length > 1)) {
					vpicfileId = fileIdArray[1];
					strUserId = fileIdArray[0];
				}
				// "id" is stored whenever a reply exists, even if the upload later fails, while
				// the URL is kept only for codes 106, 0 and 103.
				map.put("id", JsonBeanUtil.getString(moreInfo, "id"));
				strUrl = JsonBeanUtil.getString(moreInfo, "fileUrl");
				String strFileName = JsonBeanUtil.getString(moreInfo, "filename");
				if (bIsSeparator) {
					strUrl = strUrl + strFileName;
				} else {
					strUrl = strUrl + "," +  strFileName;
				}
				if ((iCode != 106) && (iCode != 0) && (iCode != 103)) {
					strUrl = null;
				}
				// bSuccess starts true and turns false only when the upload is finished; only then
				// is "url" put into map.
				if (iCode == 106) {
					//106快速上传成功
					if (strUserId.trim().length() > 0) {
						 bSuccess = false;
					}
				} else if ((iCode == 0) || (iCode == 103)) {
					if (strUserId.trim().length() > 0) {
						//剩余某些分段未上传
						//0成功
						//103 传部分分段
						if (jaTemp == null) {
							jaTemp = new JSONObject();
						}
						jaTemp.put("result", resultJa);
						// Segments are sent when the file has several, carries a thumbnail part,
						// or the server answered 103.
						if ((iSegNum > 1) || (bComplete == false) || (iCode == 103)) {
							// file_result maps zero-based segment indexes to 1 for done and 2 for
							// failed. Saved segs and seg_len replace the local count and the 1 MiB
							// default, so a resumed upload keeps its layout.
							final JSONObject sect = JsonBeanUtil.getJsonObject(jaTemp, "file_result");
							int segs = JsonBeanUtil.getInt(jaTemp, "segs");
							int	seg_len = 1048576;
							if (segs > 0) {
								iSegNum = segs ;
								seg_len = JsonBeanUtil.getIntOrDefault(jaTemp, "seg_len", seg_len);
							}

							// Background tasks report one-based segment numbers, which are turned
							// back into zero-based keys here.
							ItemClickListener callback = new ItemClickListener() {
								@Override
					     		public void onItemClick(int iStatus, int iINT_E) {
					     			int iOrder = iINT_E - 1;
					     			if (iStatus == 0) {
					     				JsonBeanUtil.putObject(sect, String.valueOf(iOrder), 1);
					     			} else {
					     				JsonBeanUtil.putObject(sect, String.valueOf(iOrder), 2);
					     			}
					     		}
					     	};
					     	
					     	//启动未成功分段的上传任务
							int segIndex;
							// Only segments not marked done are sent, and each key is removed
							// first so polling waits for a fresh result. For 2.5 MiB the offsets
							// are 0, 1048576 and 2097152, and the last segment is 524288 bytes.
							for(segIndex=0; segIndex < iSegNum; segIndex++) {
								if (JsonBeanUtil.getInt(sect, String.valueOf(segIndex)) != 1) {
									s =  seg_len * segIndex;
									int segLength = (segIndex < iSegNum - 1)?seg_len:(int)(iSize - s);
									sect.remove(String.valueOf(segIndex));
									BackgroundTaskRunner.runTask(N, M, strUserId, (int)s, segLength, segIndex + 1, filePath, callback);
								}
							}
							
							//取得成功上传的分段，计算进度
							s = 1;
							int nSucCount = 0;
							//轮询分段状态，直到全部成功或有分段失败
							boolean bSuccessAll = true;
							// s now acts as the loop flag. Each pass counts done segments from
							// index 0. A failed segment ends polling, and a segment without a
							// result yet sleeps 500 ms and restarts the pass, so the calling
							// thread blocks until all segments finish or one fails.
							while (s != 0) {
								nSucCount = 0;
								segIndex = 0;
								while (segIndex < iSegNum) {
									if ((sect.isNull(String.valueOf(segIndex))) == false) {
										if (JsonBeanUtil.getInt(sect, String.valueOf(segIndex)) == 1) {
			    	       				   //分段已经上传成功
			    	       				   nSucCount += 1;
			    	       			   } else if (JsonBeanUtil.getInt(sect, String.valueOf(segIndex)) == 2) {
			    	       				   //分段已经上传失败，停止等待
			    	       				   bSuccessAll = false;
			    	       			   	   s =  0;
			    	       			   	   break;
			    	       			   	}
									} else{
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											 e.printStackTrace();
										}
										break;
									}

									segIndex += 1;
								}

								if (nSucCount >= iSegNum) {
					    	        //全部分段上传成功
                                   s= 0;
								}

								if (listener != null) {
									//分段进度映射到10~90
									int p =  nSucCount * 80 / iSegNum + 10;
				                    // Progress maps done segments onto 10 to 90; 2 of 3 done gives
				                    // 2 * 80 / 3 + 10 = 63.
				                    listener.onIndexSelected(p);
				                }
							}

							if (listener != null) {
								 //步骤4:异步上传文件
								listener.onIndexSelected(90);
							}
							//在本地重新生成返回信息JSONObject，保存所有的分段：
							jaTemp.put("segs", iSegNum);
							// Saving the layout and segment states lets a later call with the same
							// tag skip segments already marked 1.
							jaTemp.put("seg_len", seg_len);
							jaTemp.put("file_result", sect);

							if ((FileType.equals("253")) && (bSuccessAll)) {
								// The thumbnail goes up as one segment of its own size at offset
								// 0; a nonzero reply or an exception marks the whole upload
								// failed.
								if ((JsonBeanUtil.getInt(jaTemp, "vpic_result")) == 0) {
									try {
										int vpic_result = FileUploader.uploadWithRetry(N, M, vpicfileId, 0, iSize_Temp, 1, vpicfile);
										if (vpic_result != 0) {
											bSuccessAll = false;
										} else {
											jaTemp.put("vpic_result", vpic_result);
										}
									} catch (Exception e) {
										e.printStackTrace();
										bSuccessAll = false;
									}
								}
							}
							bSuccess = !bSuccessAll;
						} else {
							// A single-part upload answered with code 0 needs no segments and
							// counts as finished.
							bSuccess = false;
						}
					}
				}
			}
		} catch (JSONException e) {
			 e.printStackTrace();
			 // A malformed reply counts as a failed attempt, so the caller's loop tries again.
			 bSuccess = true;
		}

		if (jaTemp != null) {
			// The state is written back under the same tag even after a failure, so the next
			// attempt resumes from it.
			ChatDao.saveJsonData(AppState.userId, strTag, "upload_file_chat_post", TextHelper.encodeBase64String(jaTemp.toString()));
		}
		ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, strTag, "upload_file_chat_post");
		if (bSuccess == false) {
			 map.put("url", strUrl);
			 if (listener != null) {
				 //步骤5:异步完成文件上传
				 listener.onIndexSelected(100);
			 }
		}
		return map;
	}
}
