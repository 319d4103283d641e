package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.adapter.BattleViewHolder;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrangeInfo;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The battle tab of a game's arrangement: one row per match with its title, state, score and
 * teams. While shown it asks the chat service for the live scores of its game data, which the
 * screen then writes into the rows found by matches_code.
 */
public class BattleListFragment extends BaseLayoutHelper {
    GameArrangeInfo arrangeInfo;
    ChatPicInterface messageClient;
    LinearLayout listLayout;
    public BattleAdapter adapter = new BattleAdapter();

    public BattleListFragment(Activity activity, int layoutId, GameArrangeInfo arrangeInfo, ChatPicInterface messageClient) {
        super(activity, layoutId);
        this.arrangeInfo = arrangeInfo;
        this.messageClient = messageClient;
        listLayout = (LinearLayout) findView(R.id.edit_list_view);
    }

    public View getContentView() {
        return getRootView();
    }

    /** Shows the battle table now held in the arrangement info and follows its live scores. */
    public void refresh() {
        adapter.setItems(arrangeInfo.battle_info.battle);
        if (messageClient != null) {
            try {
                messageClient.GameRealScoreIm(1, arrangeInfo.battle_info.game_data_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        setState(adapter.items.size() == 0 ? STATE_NO_DATA : STATE_NORMAL);
    }

    @Override
    public void onMessage(Message msg) {
    }

    /** Round, group (its name in brackets when given), match, time and site of a match. */
    static String titleOf(GameArrangeInfo.GameArrangeBattleBean battle) {
        String group = FormatUtils.nullToEmpty(battle.matches_code);
        if (FormatUtils.nullToEmpty(battle.group_name).length() > 0) {
            group += "(" + battle.group_name + ")";
        }
        return FormatUtils.nullToEmpty(battle.round_name) + " " + group + " " + FormatUtils.nullToEmpty(battle.matches_name)
                + "  " + FormatUtils.nullToEmpty(battle.time) + " " + FormatUtils.nullToEmpty(battle.game_site);
    }

    /** The teams of a match, "A vs B". */
    static String teamsOf(GameArrangeInfo.GameArrangeBattleBean battle) {
        ArrayList<String> names = new ArrayList<>();
        for (GameArrangeInfo.GameArrangeBattleTeamBean team : battle.team) {
            names.add(FormatUtils.nullToEmpty(team.team_name));
        }
        return TextUtils.join(" vs ", names);
    }

    /** The battle rows, with their holders by matches_code so live scores reach them. */
    public class BattleAdapter {
        public ArrayList<GameArrangeInfo.GameArrangeBattleBean> items = new ArrayList<>();
        public HashMap<String, BattleViewHolder> holders = new HashMap<>();

        void setItems(ArrayList<GameArrangeInfo.GameArrangeBattleBean> list) {
            items = list;
            holders.clear();
            listLayout.removeAllViews();
            int pad = padding / 2;
            for (int i = 0; i < items.size(); i++) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad, pad, 0);
                BattleViewHolder holder = new BattleViewHolder();
                holder.position = i;
                holder.titleView = new TextView(activity);
                holder.stateView = new TextView(activity);
                holder.scoreView = new TextView(activity);
                holder.teamsView = new TextView(activity);
                row.addView(holder.titleView);
                row.addView(holder.teamsView);
                row.addView(holder.scoreView);
                row.addView(holder.stateView);
                listLayout.addView(row);
                holders.put(FormatUtils.nullToEmpty(items.get(i).matches_code), holder);
                bind(holder);
            }
        }

        /** Draws the row at position again from its item. */
        public void updateItem(int position) {
            for (BattleViewHolder holder : holders.values()) {
                if (holder.position == position) {
                    bind(holder);
                }
            }
        }

        private void bind(BattleViewHolder holder) {
            GameArrangeInfo.GameArrangeBattleBean battle = items.get(holder.position);
            holder.titleView.setText(titleOf(battle));
            holder.teamsView.setText(teamsOf(battle));
            String score = FormatUtils.nullToEmpty(battle.show_score);
            holder.scoreView.setText(HtmlUtils.fromHtml(score));
            holder.scoreView.setVisibility(score.length() == 0 ? View.GONE : View.VISIBLE);
            holder.stateView.setText(FormatUtils.nullToEmpty(battle.game_over_name));
        }
    }
}
