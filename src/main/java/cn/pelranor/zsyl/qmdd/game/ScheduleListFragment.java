/*
 * Shows the schedule held in the shared GameArrangeInfo as text lines: one header with the column
 * titles, then one line per match. Match text comes from BattleListFragment's titleOf and teamsOf,
 * so both tabs format matches alike. onMessage does nothing.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrangeInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

/**
 * The schedule tab of a game's arrangement: the column titles, then per match its round, group,
 * time, site and the teams that meet.
 */
public class ScheduleListFragment extends BaseLayoutHelper {
    GameArrangeInfo arrangeInfo;
    LinearLayout listLayout;

    public ScheduleListFragment(Activity activity, int layoutId, GameArrangeInfo arrangeInfo) {
        super(activity, layoutId);
        this.arrangeInfo = arrangeInfo;
        listLayout = (LinearLayout) findView(R.id.edit_list_view);
    }

    public View getContentView() {
        return getRootView();
    }

    /** Shows the schedule now held in the arrangement info. */
    public void refresh() {
        // Cleared first so repeated refresh calls do not duplicate lines.
        listLayout.removeAllViews();
        GameArrangeInfo.GameArrangeScheduleInfo schedule = arrangeInfo.schedule_info;
        int pad = padding / 2;
        // The header appears only when there are both matches and titles, so an empty schedule
        // ends up with no lines and the no-data state.
        if (schedule.battle.size() > 0 && schedule.title_datas.size() > 0) {
            TextView header = new TextView(activity);
            header.setPadding(pad, pad, pad, 0);
            // For example, titles "Round" and "Time" give "Round  Time".
            header.setText(TextUtils.join("  ", schedule.title_datas));
            listLayout.addView(header);
        }
        for (GameArrangeInfo.GameArrangeBattleBean battle : schedule.battle) {
            TextView row = new TextView(activity);
            row.setPadding(pad, pad, pad, 0);
            // The title goes on the first line and "A vs B" on the second.
            row.setText(BattleListFragment.titleOf(battle) + "\n" + BattleListFragment.teamsOf(battle));
            listLayout.addView(row);
        }
        // Uses the child count, so the header alone would count as data, but it is only added when
        // matches exist.
        setState(listLayout.getChildCount() == 0 ? STATE_NO_DATA : STATE_NORMAL);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
