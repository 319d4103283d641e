package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;

import cn.pelranor.zsyl.qmdd.game.bean.GameResultInfo;

/**
 * The last tab of the results: the final standing, loaded and shown like a round's results.
 */
public class GameResultTotalView extends GameResultRoundView {

    public GameResultTotalView(Activity activity, int layoutId, String gameId, GameResultInfo resultInfo, int index) {
        super(activity, layoutId, gameId, resultInfo, index);
    }
}
