/*
 * Lists event entries (EventTabInfo.GameBean) as rows with a logo, name, type, time, venue, price
 * with smaller currency signs and a coloured state badge. A tap opens the event detail through
 * PageNavigator, passing the sourceType given at construction. Each inflated row gets one
 * ImageRequest bound to its image view, kept in MyImageView.imageLoader and reused with a new url
 * on every bind. The SectionIndexer methods map sections to positions one to one and provide no
 * section labels. Before styling, an open sign-up entry whose end date has passed is rewritten in
 * the bean itself to the enrollment-over state.
 */
package app.event.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.download.PageNavigator;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;

public class GameListAdapter extends RecycledViewAdapter<EventTabInfo.GameBean>  implements SectionIndexer {

    private Context context;
    int itemHeight = 0;
    public int columnCount;
    private LayoutInflater inflater;
    public int sourceType;

    int defaultBg = R.drawable.rounded_gray_f7f7f9_3dp;
    int grayBg = R.drawable.rounded_gray_f7f7f9_3dp;
    int redBg = R.drawable.rounded_red_fff1f0_3dp;
    int orangeBg = R.drawable.rounded_orange_ff9243_30_3dp;
    int greenBg = R.drawable.rounded_green_e8f8f2_3dp;

    int grayColor, blackColor, redColor, orangeColor, greenColor;

    public GameListAdapter(Context context, int type) {
        this.context = context;
        sourceType = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Row image size is 100 base units times screenScale; at scale 2.0 that is 200 pixels
        // square.
        itemHeight = (int) (AppState.screenScale * 100f);

        imageOptions = new ImageRequest2(itemHeight, itemHeight).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        
        // Integer count of rows that fit the screen height, e.g. 1920 / 200 = 9 after truncation.
        columnCount = AppState.screenHeight / itemHeight;
        grayColor = context.getResources().getColor(R.color.gray_6b7280);
        blackColor = context.getResources().getColor(R.color.black_1f2937);
        redColor = context.getResources().getColor(R.color.red_f23c3c);
        orangeColor = context.getResources().getColor(R.color.orange_f24812);
        greenColor = context.getResources().getColor(R.color.green_4caf50);
    }


    @Override
    public Object[] getSections() {
        // No section objects are provided, and sections and positions are returned as the same
        // index.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class's result replaces convertView, so a null from it leads to a fresh inflate
        // below.
        convertView = super.getView(position, convertView, parent);
        if (position >= items.size())
            return convertView;

        GameHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gf_event_item, null);
            holder = new GameHolder();
            holder.stateView = convertView.findViewById(R.id.game_state);
            holder.titleView = convertView.findViewById(R.id.game_title);
            holder.image = convertView.findViewById(R.id.game_img);
            // The loader is created once per inflated row and only receives a new url at bind
            // time.
            holder.image.imageLoader = new ImageRequest(context, imageOptions).into(holder.image);
            holder.typeView = convertView.findViewById(R.id.game_type);
            holder.timeView = convertView.findViewById(R.id.game_time);
            holder.livingIcon = convertView.findViewById(R.id.game_living);
            holder.areaView = convertView.findViewById(R.id.game_area);
            holder.priceView = convertView.findViewById(R.id.game_price);
            convertView.setTag(holder);
        } else {
            holder = (GameHolder) convertView.getTag();
        }

        final EventTabInfo.GameBean game = (EventTabInfo.GameBean) items.get(position);
        holder.titleView.setTag(game.id);
        holder.image.imageLoader.url(game.logo).build();
        holder.titleView.setText(game.name);
        holder.typeView.setText(game.type_name);
        // type_name and live_state_name must be non-null; an empty string hides the type label or
        // the live icon.
        holder.typeView.setVisibility(game.type_name.isEmpty() ? View.GONE : View.VISIBLE);
        holder.timeView.setText(game.getShowTime());
        holder.livingIcon.setVisibility(game.live_state_name.isEmpty() ? View.GONE : View.VISIBLE);
        holder.areaView.setText(game.address);

        // show the currency signs slightly smaller than the amounts
        int startPos = game.fee.indexOf("¥");
        // Spans apply only when the fee starts with the sign. For "¥10-¥20", startPos is 0 and
        // startPos2 is 4, giving 0.8 on 0–1, 1.0 on 1–4, 0.8 on 4–5 and 1.0 on 5–7. A fee with no
        // second sign scales only index 0. Any other fee, including one with the sign later in the
        // string, is set as plain text.
        if (startPos == 0) {
            SpannableString spannableString = new SpannableString(game.fee);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), startPos, startPos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startPos2 = game.fee.indexOf("¥", startPos + 1);
            if (startPos2 > 0) {
                spannableString.setSpan(new RelativeSizeSpan(1f), startPos + 1, startPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), startPos2, startPos2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1f), startPos2 + 1, game.fee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new RelativeSizeSpan(1f), startPos + 1, game.fee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.priceView.setText(spannableString);
        } else {
            holder.priceView.setText(game.fee);
        }

        // sign-up deadline has passed: show the event as enrollment over
        if (game.state_id == 151 && 0 >= DateTimeUtils.timeDifference(null, game.signup_date_end)) {
            // The bean itself is changed, not just the view, so later binds keep the rewritten
            // state and the switch below takes the 145 branch.
            game.state_id = 145;
            game.state_name = context.getString(R.string.game_type_enter_over);
        }
        holder.stateView.setText(game.state_name);

        // Badge text colour and background follow the state id. Ids other than the four listed
        // fall back to black on the default background, which is the same drawable as the gray
        // one.
        switch (game.state_id) {
            case 145:
                holder.stateView.setTextColor(redColor);
                holder.stateView.setBackgroundResource(redBg);
                break;

            case 151:
                holder.stateView.setTextColor(greenColor);
                holder.stateView.setBackgroundResource(greenBg);
                break;

            case 146:
                holder.stateView.setTextColor(orangeColor);
                holder.stateView.setBackgroundResource(orangeBg);
                break;

            case 219:
                holder.stateView.setTextColor(grayColor);
                holder.stateView.setBackgroundResource(grayBg);
                break;

            default:
                holder.stateView.setTextColor(blackColor);
                holder.stateView.setBackgroundResource(defaultBg);
                break;
        }

        // The bean is captured as final, so each row's click opens the event bound to it at that
        // moment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openActivityDetails(context, game.id, sourceType);
            }
        });

        return convertView;
    }


    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    public class GameHolder {
        TextView titleView, typeView, stateView, timeView, areaView, priceView;
        MyImageView image;
        View livingIcon;
    }
}
