/*
 * Binds a game's arrangement list, where items without show_time_name are time headers and the
 * rest are matches with a state and a player list. The two view types keep recycled rows of one
 * kind from being handed to the other, so each builder can safely cast the row tag to its holder.
 * For match rows, the top padding of the state and player areas grows with the number of lines
 * show_time_name wraps to. Match rows with match_state below 2 are recorded in positions by
 * arrange_tcode as they are bound. setMatches() replaces the list, stores the team code passed to
 * each player list and empties that map.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import app.game2.GameArrangeAdapter2;

import java.util.ArrayList;
import java.util.HashMap;

public class GameArrangeAdapter extends BaseListAdapter<GameArrange.GameArrangeMatchBean> {
    /**
     * Maps arrange_tcode to list position; it holds only rows bound since the last setMatches().
     */
    public HashMap positions = new HashMap();

	private LayoutInflater inflater;
	Context context;
    String teamCode;
    int contentWidth, lineSpacing, lineHeight;

    public GameArrangeAdapter(Context context) {
        this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Text width is the screen minus 14 scaled units on each side, for example 1080 - 84 = 996
        // pixels at scale 3.
        contentWidth = AppState.screenWidth - (int) (14 * 2 * AppState.screenScale);
        lineSpacing = (int) (4 * AppState.screenScale);
        lineHeight = (int) (18 * AppState.screenScale);
    }

    @Override
    public int getViewTypeCount() {
	    return 2;
    }

    @Override
    public int getItemViewType(int position) {
        /** 0: 时间类型， 1比赛类型 */
	    GameArrange.GameArrangeMatchBean bean = (GameArrange.GameArrangeMatchBean) items.get(position);
        // Uses the same test as getView(), so a row's type and the builder that fills it always
        // match.
        return bean.show_time_name == null ? 0 : 1;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= items.size())
			return convertView;

        GameArrange.GameArrangeMatchBean bean = (GameArrange.GameArrangeMatchBean) items.get(position);
        if (bean.show_time_name == null) {
            return buildTimeHeader(convertView, bean, position);
        } else {
            return buildMatchView(convertView, bean, position);
        }
    }

    private View buildTimeHeader(View convertView, GameArrange.GameArrangeMatchBean bean, int position) {
        ArrangeViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.game_arrange_item_member, null);
            holder = new ArrangeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.match_time);

            View headerView = convertView.findViewById(R.id.game_arrange_item_member);
            // The gray background is set once when a header row is inflated; recycled headers keep
            // it.
            headerView.setBackgroundColor(context.getResources().getColor(R.color.gray_fafafa));
            convertView.setTag(holder);
        } else {
            holder = (ArrangeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(bean.time);
        return convertView;
    }

    private View buildMatchView(View convertView, GameArrange.GameArrangeMatchBean bean, int position) {
        ArrangeViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.game_arrange_item, null);
            holder = new ArrangeViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.match_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.match_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.match_state);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.match_linear);
            // Each match row owns a player list adapter bound to its inner layout, and the adapter
            // is reused with the row.
            holder.playerListView = new GameArrangeAdapter2(holder.layout, context);

            convertView.setTag(holder);
        } else {
            holder = (ArrangeViewHolder) convertView.getTag();
        }

        int marginTop = lineSpacing;
        // The wrap count uses nameView's paint over the full content width; at scale 3, two lines
        // give 12 + 2 * 54 = 120 pixels of top padding.
        StaticLayout layout = new StaticLayout(bean.show_time_name, holder.nameView.getPaint(), contentWidth, null, 1.0F, 0.0F, true);
        marginTop += layout.getLineCount() * lineHeight;
        holder.timeView.setText(bean.show_time);
        holder.nameView.setText(bean.show_name);
        holder.nameView.setTag(bean.arrange_tcode);
        holder.stateView.setText(bean.MatchState());
        holder.stateView.setPadding(0, marginTop, 0, 0);
        holder.layout.setPadding(0, marginTop, 0, 0);
        // The player list is rebuilt on each bind with the team code stored by setMatches().
        holder.playerListView.setData(bean.player, teamCode);
        // Only matches with match_state below 2 are recorded, under their arrangement code.
        if (bean.match_state < 2) {
            positions.put(bean.arrange_tcode, position);
        }
        return convertView;
    }

    public void setMatches(ArrayList match, String teamCode) {
        super.setList(match);
        this.teamCode = teamCode;
        // Old positions refer to the previous list, so the map is emptied whenever new matches
        // arrive.
        positions.clear();
    }

    public class ArrangeViewHolder {
        TextView timeView;
        TextView nameView;
        TextView stateView;
        LinearLayout layout;
        GameArrangeAdapter2 playerListView;
    }
}
