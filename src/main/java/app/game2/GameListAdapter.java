/*
 * Binds game cards in a list, each showing a cached picture, title, time, area, distance and fee,
 * plus a status button and two action areas whose look follows the game state code. Items with
 * game_type 4 use a separate activity layout and wording. The rest use the game layout and show a
 * badge when the game's club is the service club read from resources. Each bind copies the item's
 * fields into final locals, so the listeners attached to that row capture this item's values; the
 * share listener keeps one popup in a field shared by all rows.
 */
package app.game2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.ClubGameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.download.PageNavigator;
import app.ui2.ChatShare;
import app.ui2.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;

public class GameListAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    Handler handler;
    private Context context;
    private String logTag;
    String clubId;
    int mode;
    public int columnCount;
    /**
     * Holds the share popup last opened from any row; a new share dismisses it first, so only the
     * latest one stays on screen.
     */
    SharePopup popup;
    int sourceType = 0;
    public ArrayList pendingItems = new ArrayList();
    /**
     * Pixel edge passed to image loading, scaled from 100 by the screen scale.
     */
    int imageSize = 0;

    public GameListAdapter(Context context, String tag, int mode, Handler handler, int type) {
        this.logTag = tag;
        this.context = context;
        this.handler = handler;
        this.sourceType = type;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Compared with each item's club id to decide whether the club badge shows.
        clubId = context.getResources().getString(R.string.service_club_id);
        imageSize = (int)(100 * AppState.screenScale);
        // Integer division of the screen height by the image size: for example, scale 2 gives an
        // imageSize of 200, and a 1920 pixel height then gives a columnCount of 9.
        columnCount = AppState.screenHeight / imageSize;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report type 0, the same as any game that is not type 4.
        if (position >= items.size())
            return 0;
        ClubGameInfo info = (ClubGameInfo) items.get(position);
        int t = info.getGame_type();
        // Type 4 games get view type 1, so they are recycled only into the activity layout that
        // getView inflates for them.
        return t == 4 ? 1 : 0;
    }

    @Override
    public View getView(int position, View vi,
                        ViewGroup parent) {
        // The view from the base class is taken as the reusable view; when it is null, a new row
        // is inflated below.
        View v = super.getView(position, vi, parent);
        if (position >= items.size())
            return v;
        ClubGameInfo data = (ClubGameInfo) items.get(position);
        int t = 0;
        if (position < items.size())
            t = data.getGame_type();
        final GameViewHolder holder;
        if (v == null) {
            // The layout follows the same type 4 test as getItemViewType, so a holder is only
            // reused with the layout it was built from.
            if (t != 4)
                v = inflater.inflate(R.layout.game_list_item, null);
            else
                v = inflater.inflate(R.layout.game_activity_list_item, null);
            holder = new GameViewHolder();
            holder.gameImage = (ImageView) v.findViewById(R.id.game_img);
            holder.gameTitle = (TextView) v.findViewById(R.id.game_title);
            holder.typeButton = (Button) v.findViewById(R.id.game_type);
            holder.gameTime = (TextView) v.findViewById(R.id.game_time);
            holder.gameArea = (TextView) v.findViewById(R.id.game_area);
            holder.gameDistance = (TextView) v.findViewById(R.id.game_distance);
            holder.gamePrice = (TextView) v.findViewById(R.id.game_price);
            holder.leftImage = (ImageView) v.findViewById(R.id.game_left_img);
            holder.leftTitle = (TextView) v.findViewById(R.id.game_left_title);
            holder.rightImage = (ImageView) v.findViewById(R.id.game_right_img);
            holder.rightTitle = (TextView) v.findViewById(R.id.game_right_title);
            v.setTag(holder);
        } else {
            holder = (GameViewHolder) v.getTag();
        }

        // Null fields become empty strings before display and before the listeners and the share
        // map capture them; the club id, latitude and longitude are kept as they are.
        final String gameId = FormatUtils.nullToEmpty(data.getId());
        final String gameImage = FormatUtils.nullToEmpty(data.getImage());
        final String gameTitle = FormatUtils.nullToEmpty(data.getTitle());
        final String gameTime = FormatUtils.nullToEmpty(data.getTime());
        final String gameArea = FormatUtils.nullToEmpty(data.getArea());
        final String gameUrl = FormatUtils.nullToEmpty(data.getGame_url());
        final String gameFee = FormatUtils.nullToEmpty(data.getFee());
        final int isSignedGame = data.getGame_state();
        final int isTeamGame = data.getGame_team();
        final String gameSource = FormatUtils.nullToEmpty(data.getProject_name());
        final int isSignOnline = data.getIsSignOnline();
        final String itemClubId = data.getGame_club_id();
        final String latStr = data.getLat();
        final String lngStr = data.getLng();

        String imgName = MediaFileUtils.buildFileName(gameImage);
        // The file name built from the image URL is passed with the cache path, row position,
        // target view and imageSize to the cache loader.
        ImageCache.loadLocal(cacheKeys, imgName, gameImage, AppState.cachePath, handler, position, logTag, holder.gameImage, imageSize);
        holder.gameTitle.setText(gameTitle);
        holder.gameTime.setText(gameTime);
        holder.gameArea.setText(gameArea);
        // The distance text is built from the item's raw latitude and longitude strings.
        final String distance = DateTimeUtils.formatDistanceStrings(latStr, lngStr);
        holder.gameDistance.setText(distance);
        holder.gamePrice.setText(context.getString(R.string.rmb_symbol_people, gameFee));
        // The left action is reset to share before the switch, because only the four states
        // handled below set the right action and the status button.
        holder.leftImage.setBackgroundResource(R.drawable.event_r11_c4_s1);
        holder.leftTitle.setText(R.string.game_list_share);

        // State codes 145, 149, 146 and 151 choose the status button's background and text; 149
        // and 146 also switch to activity wording when the type is 4.
        switch (isSignedGame) {
            case 145:
                holder.leftImage.setBackgroundResource(R.drawable.event_r11_c4_s1);
                holder.leftTitle.setText(R.string.game_list_share);
                holder.rightImage.setBackgroundResource(R.drawable.event_r11_c6_s1_s1);
                holder.rightTitle.setText(R.string.detail_btn);
                holder.typeButton.setBackgroundResource(R.drawable.event_r7_c20_s1);
                holder.typeButton.setText(R.string.game_type_enter_over);
                break;
            case 149:
                holder.leftImage.setBackgroundResource(R.drawable.event_r11_c4_s1);
                holder.leftTitle.setText(R.string.game_list_share);
                holder.rightImage.setBackgroundResource(R.drawable.event_r11_c6_s1_s1);
                holder.rightTitle.setText(R.string.detail_btn);
                holder.typeButton.setBackgroundResource(R.drawable.event_r7_c10_s1);
                if(t == 4)
                    holder.typeButton.setText(R.string.game_activity_type_over);
                else
                    holder.typeButton.setText(R.string.game_type_over);
                break;
            case 146:
                holder.leftImage.setBackgroundResource(R.drawable.event_r11_c4_s1);
                holder.leftTitle.setText(R.string.game_list_share);
                holder.rightImage.setBackgroundResource(R.drawable.event_r11_c6_s1_s1);
                holder.rightTitle.setText(R.string.detail_btn);
                holder.typeButton.setBackgroundResource(R.drawable.event_r7_c15_s1);
                if(t == 4)
                    holder.typeButton.setText(R.string.game_activity_type_now);
                else
                    holder.typeButton.setText(R.string.game_type_now);
                break;
            // State 151 shows the enter button, while the right action stays on details.
            case 151:
                if (isSignOnline != 1) {
                    holder.rightImage.setBackgroundResource(R.drawable.event_r11_c6_s1_s1);
                    holder.rightTitle.setText(R.string.detail_btn);
                } else {
                    holder.rightImage.setBackgroundResource(R.drawable.event_r11_c6_s1_s1);
                    holder.rightTitle.setText(R.string.detail_btn);
                }
                holder.typeButton.setBackgroundResource(R.drawable.event_r7_c4_s1);
                holder.typeButton.setText(R.string.game_type_enter);
                break;
        }
        // The club badge is only looked up for rows that use the game layout, so type 4 rows skip
        // it.
        if (t != 4) {
            AppState.logEvent(this.logTag, "" + items.size() + " " + position + " " + t);
            ImageView clubImg = (ImageView) v.findViewById(R.id.game_gf);
            // The badge is hidden first so a recycled row does not keep one from its previous
            // item; equals returns false when the item's club id is null.
            clubImg.setVisibility(View.GONE);
            if (clubId.equals(itemClubId))
                clubImg.setVisibility(View.VISIBLE);
        }

        RelativeLayout toDetail = (RelativeLayout) v.findViewById(R.id.to_detail);
        // Listeners are replaced on every bind so each one captures the current row's gameId
        // rather than one from a recycled item.
        toDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.openGameDetails(context, gameId, 0);
            }
        });
        LinearLayout left_layout = (LinearLayout) v.findViewById(R.id.game_left);
        left_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share payload has a fixed type_id of 7 and a type of 0, plus this game's
                // title, picture, id, club, fee and time.
                HashMap map = new HashMap();
                map.put("type_id", "7");
                map.put("title", gameTitle);
                map.put("pic", gameImage);
                map.put("id", gameId);
                map.put("type", "0");
                map.put("club_id", itemClubId);
                map.put("fee", gameFee);
                map.put("time", gameTime);
                if (popup != null)
                    popup.dismissAll();
                // The context must be an Activity here, otherwise the cast throws when share is
                // tapped.
                popup = ChatShare.newShareTask((Activity) context, map);
                popup.showDefault();
            }
        });

        LinearLayout right_layout = (LinearLayout) v.findViewById(R.id.game_right);
        right_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right action opens the same details page as tapping the card body.
                PageNavigator.openGameDetails(context, gameId, 0);
            }
        });

        return v;
    }

    public class GameViewHolder {
        ImageView gameImage, leftImage, rightImage;
        TextView gameTitle, gameTime, gameArea, gamePrice, gameDistance, leftTitle, rightTitle;
        Button typeButton;
    }
}
