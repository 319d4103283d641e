package cn.pelranor.zsyl.qmdd.game.adapter;

import android.widget.TextView;

/**
 * Views of one battle row: its title, state and score. position is the row's index in the
 * battle list; teamIndex is the team the score belongs to, -1 for the match itself.
 */
public class BattleViewHolder {
    public TextView titleView;
    public TextView stateView;
    public TextView scoreView;
    public TextView teamsView;
    public int position;
    public int teamIndex = -1;
}
