/*
 * A list adapter for the chat screen. The screen first calls init, then adds pages of rows through
 * addNewer and addOlder. getView inflates one of the two bubble layouts, and updateItemView binds
 * each row according to its msg_type. Several pieces of state live in this adapter: the selection
 * map used for multi-select delete and forward, per-sender caches of names and icons for group
 * chats, and the voice player. These are shared between binding and the click handlers. Results go
 * back to the screen in two ways: Handler messages on uiHandler, and the ChatEventListener's
 * message menu.
 */
package app.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonBeanUtil;
import app.image.EmoticonHelper;
import app.image.ImageCache;
import app.task2.DownloadThread;
import app.text.MediaFileUtils;
import app.ui2.FileIntents;
import app.ui2.LinkRouter;
import app.ui2.VideoThumbnailUtil;
import chatcore.ApiConfig;
import chatcore.ChatEventListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatPicPreview;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * The message bubbles of the chat screen. Rows are ChatMsgEntity items: send_rec 1 is the user's
 * own message (chat_item_right), anything else a received one (chat_item_left). Long-pressing a
 * bubble opens the message menu through the listener; tapping a voice message plays it and
 * reports the playing row to the screen with message 11, a picture or video opens the viewer and
 * a file opens (after its download when it was received). The service desk's rating request (type
 * 1000) shows a score to choose and a button that asks the screen to commit it (message 1011).
 */
public class ChatAdapter extends BaseAdapter {
    /** A date line is shown above a message sent this long after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * Used for inflating, for starting screens and toasts, and for database lookups.
     */
    public Context context;
    private final String tag;
    private final Handler uiHandler;
    /**
     * This can be null, and then long-presses do nothing.
     */
    private final ChatEventListener listener;
    private final LayoutInflater inflater;

    /**
     * A raw list that holds only ChatMsgEntity. Every read casts each element to that type.
     */
    public ArrayList items = new ArrayList();
    /**
     * A value of 1 means a group chat. In a group, sender names and icons come from the member
     * tables, and the name line shows above received bubbles.
     */
    public int group;
    public int gfId;
    public int account;
    public String chatName = "";
    public String iconUrl = "";
    public int serviceType = 0;
    /**
     * Maps a selected message id to the row position it had when it was ticked. Only the keys are
     * read here.
     */
    public String serviceId = "0";

    public boolean selectMode = false;
    public HashMap<String, Integer> selectedMap = new HashMap<>();

    public int playingPosition = 0;
    public String playingRowid = "0";
    public ImageView playingView;
    public HashMap animators = new HashMap();
    private MediaPlayer player;

    /**
     * Holds member icons keyed by the sender's gfid. A lookup that returns null is stored as "",
     * so the database is queried only once per sender.
     */
    public HashMap<Integer, String> memberCache = new HashMap<>();
    public HashMap<Integer, String> nameCache = new HashMap<>();
    public boolean imageLoadPending = false;
    /**
     * Applied as both the width and the height limit when loading picture, sticker and video
     * thumbnails.
     */
    public int imageMaxSize = 240;

    /**
     * Created once for each inflated row and kept in the view's tag, so a recycled view can be
     * rebound without calling findViewById again.
     */
    private static class Holder extends ChatMessageViewHolder {
        CheckBox select;
        ImageView failedView;
        RatingBar ratingBar;
        Button commitButton;
    }

    public ChatAdapter(Context context, String tag, Handler uiHandler, ChatEventListener listener) {
        this.context = context;
        this.tag = tag;
        this.uiHandler = uiHandler;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void init(int group, int gfId, int account, String name, String iconUrl) {
        this.group = group;
        this.gfId = gfId;
        this.account = account;
        this.chatName = name == null ? "" : name;
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }

    /** Another chat is opened on the same screen: its member names and icons are read anew. */
    public void switchChat(int group, int gfid) {
        // A gfid of 0, or the chat that is already open, leaves every cache alone.
        if (gfid == 0 || (gfid == this.gfId && group == this.group)) {
            return;
        }
        this.group = group;
        this.gfId = gfid;
        // The caches are keyed only by the sender's gfid. The same sender can have a different
        // member name in another group, so both caches are emptied.
        memberCache.clear();
        nameCache.clear();
        stopVoice();
    }

    public void clearMessages() {
        stopVoice();
        // The voice is stopped before the rows go, so its stop report still points at the old row.
        items.clear();
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /** Newer rows go below the list. */
    public void addNewer(ArrayList datas) {
        items.addAll(datas);
        notifyDataSetChanged();
    }

    /** Older rows go above the list, at index, when top is true, else below it. */
    public void addOlder(ArrayList datas, boolean top, int index) {
        if (top) {
            // The index is clamped to the list size. With 12 rows and an index of 20, the older
            // rows are simply appended.
            items.addAll(Math.min(index, items.size()), datas);
        } else {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setMultiSelect(boolean on) {
        selectMode = on;
        if (!on) {
            // Turning the mode off drops the selection, so it can't come back ticked the next time
            // the mode is turned on.
            selectedMap.clear();
        }
        notifyDataSetChanged();
    }

    /** After a multi-select delete: the selection and the rows go, and the screen reloads the latest page. */
    public void clearSelection() {
        selectedMap.clear();
        items.clear();
        notifyDataSetChanged();
    }

    /** The ids of the selected messages, joined by commas in list order. */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        // The ids come out in list order rather than the order they were ticked. With rows 7, 8
        // and 9, ticking 9 and then 7 gives "7,9".
        for (Object item : items) {
            String id = ((ChatMsgEntity) item).getId();
            if (id != null && selectedMap.containsKey(id)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
        }
        return ids.toString();
    }

    /**
     * The selected messages for forwarding. sendType 0 gives one record (type 46) holding all of
     * them, with their senders in gf_datas; 1 forwards them one by one. Recalled messages and
     * voice messages cannot be forwarded; "notify" tells why nothing is left.
     */
    public JSONObject buildForwardJson(String name, int sendType) {
        JSONObject json = new JSONObject();
        JSONArray datas = new JSONArray();
        JSONArray gfDatas = new JSONArray();
        // Stops a sender from appearing twice in gf_datas. Each distinct sender is listed once, in
        // the order they are first seen.
        HashMap<Integer, Boolean> senders = new HashMap<>();
        try {
            for (Object item : items) {
                ChatMsgEntity entity = (ChatMsgEntity) item;
                if (entity.getId() == null || !selectedMap.containsKey(entity.getId())) {
                    continue;
                }
                int type = entity.getMsgType();
                // Skips types 2 and 16 (voice), 24 (notice) and 29 and 30 (calls), plus any
                // recalled message.
                if (entity.getRecall() || type == 2 || type == 16 || type == 24 || type == 29 || type == 30) {
                    continue;
                }
                // For the user's own messages the sender is the logged-in user.
                int sender = entity.getSend_rec() == 1 ? AppState.userId : entity.getS_gfid();
                JSONObject data = new JSONObject();
                data.put("s_gfid", String.valueOf(sender));
                data.put("content", entity.getText());
                data.put("time", entity.getDate());
                data.put("msg_type", type);
                datas.put(data);
                if (!senders.containsKey(sender)) {
                    senders.put(sender, true);
                    JSONObject gf = new JSONObject();
                    gf.put("s_gfid", String.valueOf(sender));
                    gf.put("s_name", senderName(entity));
                    gf.put("s_icon", senderIcon(entity));
                    gfDatas.put(gf);
                }
            }
            json.put("name", name);
            json.put("datas", datas);
            json.put("gf_datas", gfDatas);
            json.put("send_type", sendType);
            // For example, if only voice messages were selected, datas ends up empty and notify
            // carries the explanation.
            json.put("notify", datas.length() == 0 ? context.getString(R.string.chat_forward_none) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, so ListView keeps separate pools for right and left bubbles and
        // never hands an own-message view to a received row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ChatMsgEntity) items.get(position)).getSend_rec() == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout depends on the row's type, so a recycled convertView always already has
            // the right layout.
            convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
            Holder holder = new Holder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.avatarView = (MyImageView) convertView.findViewById(R.id.iv_userhead);
            holder.nameView = (TextView) convertView.findViewById(R.id.content_name);
            holder.bubbleView = convertView.findViewById(R.id.msg_bg);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.picture = (MyImageView) convertView.findViewById(R.id.content_tp);
            holder.imageView = (MyImageView) convertView.findViewById(R.id.content_yuyin);
            holder.detailText = (TextView) convertView.findViewById(R.id.content_length);
            holder.failedView = (ImageView) convertView.findViewById(R.id.msg_state);
            // The status and failed marks share the same view.
            holder.statusView = holder.failedView;
            holder.select = (CheckBox) convertView.findViewById(R.id.content_sel);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.commitButton = (Button) convertView.findViewById(R.id.commit);
            convertView.setTag(holder);
        }
        updateItemView(position, convertView);
        return convertView;
    }

    /** Binds one row; also used to redraw a single visible row. */
    public void updateItemView(final int position, View view) {
        // This guards calls from outside that pass a stale position or a view that is not on
        // screen.
        if (view == null || position >= items.size()) {
            return;
        }
        final Holder holder = (Holder) view.getTag();
        final ChatMsgEntity entity = (ChatMsgEntity) items.get(position);
        final int type = entity.getMsgType();

        String date = entity.getDate();
        // The first row always shows its date. Later rows show it after a gap of at least 300000
        // ms, so 10:00:00 followed by 10:05:00 shows the line, while 10:04:59 does not.
        boolean showTime = position == 0 || timeGap(((ChatMsgEntity) items.get(position - 1)).getDate(), date) >= TIME_GAP;
        holder.timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.timeText.setText(date);

        holder.select.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.select.setChecked(entity.getId() != null && selectedMap.containsKey(entity.getId()));
        // A fresh listener is set on every bind, so it always acts on this row's message. Messages
        // without an id cannot be selected.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = entity.getId();
                if (id == null) {
                    return;
                }
                if (selectedMap.containsKey(id)) {
                    selectedMap.remove(id);
                } else {
                    selectedMap.put(id, position);
                }
            }
        });

        // Rows are recycled, so every optional view and click listener is reset here before the
        // type-specific binding.
        holder.picture.setVisibility(View.GONE);
        holder.picture.setOnClickListener(null);
        holder.imageView.setVisibility(View.GONE);
        holder.detailText.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.VISIBLE);
        // The chat size chosen in Settings, in sp as its preview takes it.
        holder.contentText.setTextSize(ApiConfig.chatTextSize);
        holder.ratingBar.setVisibility(View.GONE);
        holder.commitButton.setVisibility(View.GONE);

        // A recalled message and the notices (24, 303, 304) show as a line of text without avatar.
        boolean notice = entity.getRecall() || type == 24 || type == 303 || type == 304;
        holder.avatarView.setVisibility(notice ? View.GONE : View.VISIBLE);
        // Received messages in a group chat show the sender's name.
        holder.nameView.setVisibility(!notice && group == 1 && entity.getSend_rec() != 1 ? View.VISIBLE : View.GONE);
        // The failed mark appears only on the user's own messages whose zt is 2 or 4.
        holder.failedView.setVisibility(!notice && entity.getSend_rec() == 1 && (entity.getZt() == 2 || entity.getZt() == 4) ? View.VISIBLE : View.GONE);
        if (notice) {
            holder.contentText.setText(entity.getRecall() ? context.getString(R.string.chat_msg_recalled) : entity.getText());
            // The listeners are cleared because a recycled view may still carry a previous row's
            // handlers. Notices return early, so they get no long-press menu.
            holder.bubbleView.setOnClickListener(null);
            holder.bubbleView.setOnLongClickListener(null);
            return;
        }

        holder.nameView.setText(senderName(entity));
        ImageCache.displayImage(holder.avatarView, senderIcon(entity), 0, 0);

        switch (type) {
            case 2:
            case 16:
                // Voice: the icon is the one ChatActivity animates while the message plays.
                holder.contentText.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText(entity.getTime() + "\"");
                // When the playing message's row is rebound, playingView is moved to this view, so
                // the animation follows the row after recycling.
                if (entity.getRowid() != null && entity.getRowid().equals(playingRowid)) {
                    playingView = holder.imageView;
                }
                holder.bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(position, entity, holder.imageView);
                    }
                });
                break;
            case 4:
            case 8:
            case 17:
                // Picture: the local or remote image.
                holder.contentText.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
                // A message url, when one is set, takes precedence over the text.
                String url = entity.getMsg_url() != null && entity.getMsg_url().length() > 0 ? entity.getMsg_url() : entity.getText();
                ImageCache.displayImage(holder.picture, url, imageMaxSize, imageMaxSize);
                holder.bubbleView.setOnClickListener(null);
                holder.picture.setOnClickListener(viewerOpener(entity));
                break;
            case 3:
                // Sticker: the message holds the sticker's id in the local sets (BrowDao).
                BrowDataBean sticker = BrowDao.getBrowData(entity.getText());
                holder.contentText.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
                ImageCache.displayImage(holder.picture, sticker == null ? "" : sticker.brow_img, imageMaxSize, imageMaxSize);
                holder.bubbleView.setOnClickListener(null);
                break;
            case 19:
            case 20:
                // Small video: its first frame, stored beside the video as a .jpg.
                holder.contentText.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
                ImageCache.displayImage(holder.picture, VideoThumbnailUtil.toJpgPath(entity.getText()), imageMaxSize, imageMaxSize);
                holder.bubbleView.setOnClickListener(null);
                holder.picture.setOnClickListener(viewerOpener(entity));
                break;
            case 23:
                // A link card (ChatShare.fillWebLink's JSON): its title; a tap opens its linkurl as the app's other links open.
                final JSONObject card = JsonBeanUtil.parseJsonObject(entity.getText());
                holder.contentText.setText(JsonBeanUtil.getString(card, "title"));
                holder.bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkRouter.openLink(context, JsonBeanUtil.getString(card, "linkurl"));
                    }
                });
                break;
            case 18:
            case 26:
            case 29:
            case 30:
                // Location, file and calls carry JSON: their preview line is shown.
                holder.contentText.setText(ChatDao.getMessagePreview(type, entity.getText(), 0));
                // Only a file message (type 26) reacts to a tap.
                holder.bubbleView.setOnClickListener(type != 26 ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile(entity);
                    }
                });
                break;
            case 1000:
                holder.bubbleView.setOnClickListener(null);
                bindRating(position, holder, entity);
                break;
            default:
                String text = entity.getText();
                // A finished translation (translating 2) is shown on a second line under the
                // original text.
                if (entity.translation != null && entity.translation.length() > 0 && entity.translating == 2) {
                    text = text + "\n" + entity.translation;
                }
                holder.contentText.setText(EmoticonHelper.buildBrowText(context, text, holder.contentText, false));
                holder.bubbleView.setOnClickListener(null);
                break;
        }

        holder.bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In multi-select mode the press is still consumed, but no menu opens.
                if (listener != null && !selectMode) {
                    listener.showMessageMenu(v, position, type, entity.getId(), entity.getText(), entity.getTime(), entity.getMsg_url(), null, holder.failedView);
                }
                return true;
            }
        });
    }

    /**
     * The rating request: the chosen score goes into the card's set_score, which the commit (message
     * 1011 with the row in arg2) sends; a committed card ("commit" 1) shows its score, fixed.
     */
    private void bindRating(final int position, Holder holder, final ChatMsgEntity entity) {
        final JSONObject card = JsonBeanUtil.parseJsonObject(entity.getText());
        boolean committed = JsonBeanUtil.getInt(card, "commit") == 1;
        holder.contentText.setText(committed ? R.string.customer_servie_evaluate_already : R.string.customer_servie_evaluate);
        holder.ratingBar.setVisibility(View.VISIBLE);
        // The old listener is removed before setRating. Otherwise a recycled row's listener would
        // fire on the new value and write it into the card of a different message.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        // When the card has no set_score, five stars are shown.
        holder.ratingBar.setRating(JsonBeanUtil.getIntOrDefault(card, "set_score", 5));
        holder.ratingBar.setIsIndicator(committed);
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                JsonBeanUtil.putObject(card, "set_score", (int) rating);
                // The score is written back into the message text, so rebinding the row and the
                // later commit both read the chosen score.
                entity.setText(card.toString());
            }
        });
        holder.commitButton.setVisibility(committed ? View.GONE : View.VISIBLE);
        holder.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is always 0, and the row position goes in the second.
                uiHandler.sendMessage(uiHandler.obtainMessage(1011, 0, position));
            }
        });
    }

    /** Tapping a picture or a video opens the conversation's pictures and videos at this message. */
    private View.OnClickListener viewerOpener(final ChatMsgEntity entity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the message id plus the chat's kind and gfid, so it can load
                // this conversation's media.
                context.startActivity(new Intent(context, ChatPicPreview.class).putExtra("id", entity.getId()).putExtra("s_g", group).putExtra("ngfid", gfId));
            }
        };
    }

    /**
     * A file on the device opens in the app that takes its type. A received one is first
     * downloaded into the received-files folder, where the chat's file list looks for it (the
     * download records the path on the message); the next tap opens it.
     */
    private void openFile(ChatMsgEntity entity) {
        JSONObject json = JsonBeanUtil.parseJsonObject(entity.getText());
        // Text that is not JSON is taken as the file's address or path itself.
        String url = json == null ? entity.getText() : JsonBeanUtil.getString(json, "fileUrl");
        String local = MediaFileUtils.isValidPath(entity.getMsg_url()) ? entity.getMsg_url()
                : url.startsWith("http") ? AppState.recFilePath + MediaFileUtils.buildFileName(url) : url;
        if (MediaFileUtils.isValidPath(local)) {
            Intent intent = FileIntents.getFileIntent(context, local, "");
            try {
                if (intent != null) {
                    context.startActivity(intent);
                    return;
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Shown both when no intent could be built and when no app accepts it.
            DateTimeUtils.showToastResource(context, R.string.open_file_faild);
        } else if (url.startsWith("http") && DownloadThread.getByUrl(url) == null) {
            new DownloadThread(entity.getId(), url, local, null, null, 3).start();
            DateTimeUtils.showToastResource(context, R.string.start_downloading);
        }
    }

    private String senderName(ChatMsgEntity entity) {
        if (entity.getSend_rec() == 1) {
            // One-to-one chats use the chat's own name, and group chats look up each member.
            return AppState.userName;
        }
        if (group != 1) {
            return chatName;
        }
        int gfid = entity.getS_gfid();
        String name = nameCache.get(gfid);
        if (name == null) {
            name = ChatDao.getMemberName(context, gfId, gfid);
            // A missing name is cached as "" so the lookup isn't repeated for every bind.
            nameCache.put(gfid, name == null ? "" : name);
        }
        return name == null ? "" : name;
    }

    private String senderIcon(ChatMsgEntity entity) {
        if (entity.getSend_rec() == 1) {
            return AppState.userIcon;
        }
        if (group != 1) {
            return iconUrl;
        }
        int gfid = entity.getS_gfid();
        String icon = memberCache.get(gfid);
        if (icon == null) {
            icon = ChatDao.getMemberIcon(context, gfId, gfid);
            memberCache.put(gfid, icon == null ? "" : icon);
        }
        return icon == null ? "" : icon;
    }

    private static long timeGap(String before, String after) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // The difference is in milliseconds.
            return format.parse(after).getTime() - format.parse(before).getTime();
        } catch (ParseException | NullPointerException e) {
            // A date that is missing or unparsable counts as a full gap, so the row shows its date
            // line.
            return TIME_GAP;
        }
    }

    /** Tapping the playing message stops it; any other voice message starts. */
    private void playVoice(int position, ChatMsgEntity entity, ImageView icon) {
        // This is read before stopVoice, because the stop can clear the record of the playing row.
        boolean same = entity.getRowid() != null && entity.getRowid().equals(playingRowid);
        stopVoice();
        if (same) {
            return;
        }
        // The local copy when there is one, else the message's own path or address.
        String path = MediaFileUtils.isValidPath(entity.getMsg_url()) ? entity.getMsg_url() : entity.getText();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            // prepare is the blocking call, and it runs on the calling thread before playback
            // starts.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup releases the half-built player and reports no playing row.
            if (player != null) {
                player.release();
            }
            player = null;
            return;
        }
        postPlaying(position, entity.getRowid(), icon);
    }

    private void stopVoice() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        // A stop is reported only while playingRowid names a row other than "0". The report
        // carries rowid "0" for the row that had been playing.
        if (!playingRowid.equals("0")) {
            postPlaying(playingPosition, "0", playingView);
        }
    }

    private void postPlaying(int position, String rowid, ImageView icon) {
        // Message 11 carries the row position in arg1 and the icon view as obj. The rowid travels
        // in the data bundle.
        Message msg = uiHandler.obtainMessage(11, position, 0, icon);
        Bundle data = new Bundle();
        data.putString("rowid", rowid);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }
}
