/*
 * Builds and posts chat notifications and, on Android 8 and later, maintains the two notification
 * channels they use. createChannels should run before any posting because it settles
 * newMsgChannelId: it scans the existing channels, keeps the message and "other" channels, deletes
 * the rest, and then createMediaChannel may replace the message channel with one whose sound plays
 * as media. showNotificationWithExtra reads the static silent setting, builds an Intent for the
 * target activity, wraps it in a PendingIntent keyed by notifyCount, and posts it under an id or
 * tag chosen from notifyCode. The static fields are shared by every call.
 */
package app.text;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.pelranor.zsyl.qmdd.activity.BadgeManager;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import chatcore.ApiConfig;
import app.image.ImageCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class NotificationHelper {
	/**
	 * Incremented once for each notification that passes the silent check. It is used as the
	 * PendingIntent request code and as the count handed to the launcher badge, so it only grows
	 * while the process lives.
	 */
	public static int notifyCount;
	private static int notifyIdCounter = 20;

	public static int channelVersion = 1;

    /**
     * Starts as the base id but is overwritten by createChannels with a found channel's id and by
     * createMediaChannel with "new_msg_notice_media". showNotificationWithExtra posts on whatever
     * value it holds at that moment.
     */
    public static String newMsgChannelId = "new_msg_notice";
    public static String otherChannelId = "other_notice";

    /**
     * Uses the context from DateTimeUtils rather than a passed-in one, and does nothing if the
     * service lookup returns null.
     */
    public static void cancelAll() {
        Context c = DateTimeUtils.getCurrentContext();
        NotificationManager nManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancelAll();
        }
    }

    public static void cancelNotification(int notificationId) {
        Context c = DateTimeUtils.getCurrentContext();
        NotificationManager nManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancel(notificationId);
        }
    }

    /**
     * Notifications posted with a tag can only be removed with the same tag and id. For example, a
     * notifyCode 2 post for gtype 1 and gid 42 needs tag "1_42" and id 2.
     */
    public static void cancelTaggedNotification(String tag, int notificationId) {
        Context c = DateTimeUtils.getCurrentContext();
        NotificationManager nManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancel(tag, notificationId);
        }
    }

    /**
     * Below API 26 there are no channels, so this is a no-op.
     */
    public static void createChannels(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channels = null;
            NotificationChannel newMsgChannel = null;
            NotificationChannel otherChannel = null;
            try {
                // If listing fails, channels stays null, nothing is deleted, and both channels are
                // created fresh.
                channels = nManager.getNotificationChannels();
            }
            catch (RuntimeException e1) {
                // no existing channels to reuse
            }
            if (channels != null) {
                try {
					for (NotificationChannel existing : channels) {
						// The prefix match keeps both "new_msg_notice" and "new_msg_notice_media".
						// Any channel that is neither that nor exactly "other_notice" is deleted.
						if (existing.getId().startsWith("new_msg_notice")) {
                            newMsgChannelId = existing.getId();
                            newMsgChannel = existing;
                        } else if (existing.getId().equals("other_notice")) {
                            otherChannelId = existing.getId();
                            otherChannel = existing;
                        } else {
                            nManager.deleteNotificationChannel(existing.getId());
                        }
					}
                } catch (RuntimeException e) {
                    // keep the channels found so far
                }
            }
            // Passing the found channel, or null, lets its sound be carried over.
            createMediaChannel(c, nManager, newMsgChannel);
            //系统消息通道
            createOtherChannel(c, nManager, otherChannel);
        }
    }



	public static void showNotification(Class<?> cls, int photoid, String content, int notifyCode, String dataName, int gid, int omenber, String groupName, String idx, int gtype, long time) {
		showNotificationWithExtra(cls, photoid, content, notifyCode, dataName, gid, omenber, groupName, idx, gtype,"", time);
	}
	@SuppressLint("InlinedApi")
	public static void showNotificationWithExtra(Class<?> cls, int photoid, String content, int notifyCode, String dataName, int gid, int omenber, String groupName, String idx, int gtype,String ask_video_data, long time) {
		// A value of -1 in both settings means they have not been loaded yet. They are loaded from
		// the DAO only when userId is nonzero.
		if(ApiConfig.silentOn == -1 && ApiConfig.vibrateOn == -1 && AppState.userId != 0) {
            ChatDao.loadUserSettings(AppState.userId);
        }

        // Any value other than 0, including a -1 that loading left unchanged, stops the method
        // before the counter or intent is touched.
        if(ApiConfig.silentOn != 0) return;

		Context c = DateTimeUtils.getCurrentContext();

		Intent intent = new Intent(c, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These codes open a conversation, so the intent carries its identifiers. Code 10 carries
		// only the text.
		if(notifyCode==2|| notifyCode==3 || notifyCode==7 || notifyCode==14||notifyCode==17||notifyCode==18) {
			intent.putExtra("from", "Notification");
			intent.putExtra("gfid", gid);
			intent.putExtra("account", omenber);
			intent.putExtra("name", groupName);
			intent.putExtra("grqm", "");
			intent.putExtra("tTX", idx);
			intent.putExtra("group", gtype);
			// Code 17 maps to msg_type 29 and code 18 to 30. The activity is started immediately,
			// and the notification is still posted afterwards.
			if(notifyCode ==17||notifyCode==18) {
				intent.putExtra("ask_video", ask_video_data);
				intent.putExtra("msg_type", notifyCode==17?29:30);
				//只有视频电话通知才直接弹出视频
				c.startActivity(intent);
			}
		} else if(notifyCode==10) {
			intent.putExtra("from", "Notification");
			intent.putExtra("content", content);
		}



		notifyCount++;
		Bitmap largeIcon = ImageCache.getLocalBitmap(photoid, "res_"+photoid);
		// Giving each PendingIntent its own request code keeps the extras of one notification from
		// replacing another's. For example, the third notification uses request code 3.
		int listdex = notifyCount;
		int pendingFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent = PendingIntent.getActivity(c, listdex, intent, pendingFlags);
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);


		String channelId;
        channelId = newMsgChannelId;

		Notification notification = null;
		// On API 26 and later, sound and vibration come from the channel. Only the older branch
		// sets them on the builder.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

		    notificationManager.getNotificationChannel(channelId);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelId);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                builder.setPriority(NotificationManagerCompat.IMPORTANCE_HIGH); //设置该通知优先级
            } else {
                builder.setPriority(Notification.PRIORITY_HIGH); //设置该通知优先级
            }
            builder.setLargeIcon(largeIcon).setSmallIcon(cn.pelranor.zsyl.qmdd.activity.R.drawable.icon_small).setContentInfo(
							DateTimeUtils.getCurrentContext().getString(R.string.app_name)).setTicker(content).setContentTitle(dataName).setContentText(content)
					.setContentIntent(pendingIntent)
					.setNumber(1);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

			notification = builder.build();

		} else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelId);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH); //设置该通知优先级
            } else {
                builder.setPriority(Notification.PRIORITY_HIGH); //设置该通知优先级
            }
            builder.setLargeIcon(largeIcon)
                    .setSmallIcon(cn.pelranor.zsyl.qmdd.activity.R.drawable.icon_small)
                    .setContentInfo( DateTimeUtils.getCurrentContext().getString(R.string.app_name))
                    .setTicker(content)
                    .setContentTitle(dataName)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setVibrate(DateTimeUtils.getVibratePattern())
                    .setSound(DateTimeUtils.getDefaultSoundUri(c))
					.setNumber(1);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notification = builder.build();
		}

		// The caller's timestamp is shown, not the posting time.
		notification.when = time;

		notification.defaults |= Notification.DEFAULT_LIGHTS;  
        notification.ledARGB = Color.GREEN;  
        notification.ledOffMS = 300;  
        notification.ledOnMS = 1000;  
        // Plain assignment leaves only show-lights and auto-cancel set, so tapping the
        // notification dismisses it.
        notification.flags = Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;  

		try {
			// With code 2, each gtype/gid pair keeps its own entry through the tag. Every other
			// code holds a single slot, so a new post replaces the previous one with that code.
			if(notifyCode==11) {
				notificationManager.notify(notifyCode, notification);
			} else {
				if (notifyCode == 2) {
					notificationManager.notify(gtype + "_" + gid, notifyCode, notification);
				} else {
					notificationManager.notify(notifyCode, notification);
				}
				notifyIdCounter++;
			}
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}

        // set the launcher badge count on MIUI
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
					|| BadgeManager.miuiVersion < 12) && BadgeManager.miuiVersion > 0 && BadgeManager.miuiVersion <= 12) {
			try {
				// Reflection reads the extraNotification field and calls setMessageCount with
				// notifyCount. Any failure, such as the field not existing, is caught and printed.
				Field field = notification.getClass().getDeclaredField("extraNotification");
				Object extraNotification = field.get(notification);
				Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
				method.invoke(extraNotification, notifyCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Code 11 is removed right after it is posted.
		if(notifyCode==11 && notificationManager!=null)
			notificationManager.cancel(notifyCode);


	}

	/**
	 * Recreates the message channel with media-usage sound unless it already has one. Channel
	 * sound cannot be changed once the channel exists, so the old channel is deleted and a new one
	 * is registered under a different id.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void createMediaChannel(Context c, NotificationManager nManager, NotificationChannel channel) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        Uri noticeSound = DateTimeUtils.getSoundUri(c, 0);
	        if(channel != null) {
                // Missing audio attributes count as usage 0, which is not media. If the channel
                // already plays as media, it is kept along with the id createChannels stored.
                int usage = channel.getAudioAttributes() != null ? channel.getAudioAttributes().getUsage() : 0;
                if (usage == AudioAttributes.USAGE_MEDIA) return;
                // Keeps the user's chosen sound for the replacement channel. Without an existing
                // channel, the sound from getSoundUri(c, 0) is used.
                noticeSound = channel.getSound();
                nManager.deleteNotificationChannel(newMsgChannelId);
            }

		    newMsgChannelId = "new_msg_notice_media";
		    NotificationChannel chatChannel = new NotificationChannel(newMsgChannelId, c.getString(cn.pelranor.zsyl.qmdd.activity.R.string.new_msg_notice),
				    NotificationManager.IMPORTANCE_HIGH);
		    chatChannel.setDescription(c.getString(cn.pelranor.zsyl.qmdd.activity.R.string.new_msg_notice_content));
		    chatChannel.setShowBadge(true);
		    // Media usage routes the sound through the media stream instead of the notification
		    // stream.
		    chatChannel.setSound(noticeSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

		    nManager.createNotificationChannel(chatChannel);
	    }
	}

    /**
     * Reuses the channel found by createChannels or creates a new one. Registering it again
     * refreshes its name and description from the current resources. A newly created channel has
     * no sound.
     */
    public static void createOtherChannel(Context c, NotificationManager nManager, NotificationChannel channel) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(channel == null)
                channel = new NotificationChannel(otherChannelId, c.getString(cn.pelranor.zsyl.qmdd.activity.R.string.other_notice), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setName(c.getString(cn.pelranor.zsyl.qmdd.activity.R.string.other_notice));
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(c.getString(cn.pelranor.zsyl.qmdd.activity.R.string.other_notice_content));
            channel.setSound(null, null);

            nManager.createNotificationChannel(channel);
        }
    }
}
