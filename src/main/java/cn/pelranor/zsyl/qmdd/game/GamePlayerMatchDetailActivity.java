/*
 * Shows one player's matches in a game: a header with the player name and summary values, and a
 * list of match rows. The player_id, player_name and game_data_id intent extras are written into a
 * GamePlayerMatches object. A PlayerMatchesLoader thread then fills that object further and
 * reports back with handler message 0. While loadThread is non-null, onRetry refuses to start a
 * second load.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GamePlayerMatches;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.game2.GameArrangeAdapter3;
import app.game3.PlayerMatchesLoader;

public class GamePlayerMatchDetailActivity extends NetworkTipsBaseActivity
{
    TextView matchTimeText;
    TextView matchScoreText;
    TextView matchNoText;
    TextView matchGfcreditsText;
    GamePlayerMatches matches;
    GameArrangeAdapter3 matchAdapter;
    private ListView matchList;
    /**
     * Loader currently running, or null when none is running; cleared when message 0 arrives.
     */
    private Thread loadThread;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        matches = new GamePlayerMatches();
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.normal_textview);
        addHeadView(R.layout.game_player_matches_item_member);
        setContentLayout(R.layout.normal_listview_none_divider);

        // Intent extras fill the shared object before the loader reads it in onRetry.
        matches.player_id = getIntent().getStringExtra("player_id");
        matches.player_name = getIntent().getStringExtra("player_name");
        matches.game_data_id = getIntent().getStringExtra("game_data_id");

        TextView titleText = findViewById(androidx.media.R.id.title);
        titleText.setText("");

        TextView titleTextView = (TextView) findViewById(R.id.normal_textview);
        titleTextView.setText(matches.player_name);
        titleTextView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

        // Padding of 1.3 times spacing, e.g. a spacing of 10 gives 13 in integer arithmetic.
        int padding = spacing * 13 / 10;
        titleTextView.setPadding(padding, padding, padding, padding);
        findViewById(R.id.game_player_matches_item_member).setBackgroundColor(getResources().getColor(R.color.gray_f3f3f3));

        matchTimeText = (TextView) findViewById(R.id.match_time);
        matchScoreText = (TextView) findViewById(R.id.match_score);
        matchNoText = (TextView) findViewById(R.id.match_no);
        matchGfcreditsText = (TextView) findViewById(R.id.match_gfcredits);
        matchList = baseLayout.findViewById(R.id.normal_listview);
        matchList.setVerticalScrollBarEnabled(false);
        matchAdapter = new GameArrangeAdapter3(this, matches.player_id);
        matchList.setAdapter(matchAdapter);

        onRetry();
    }

    @Override
    public void LoginClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                // Cleared first so that a later onRetry can start a new load.
                loadThread = null;
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                // On success, copies the summary fields into the header row and the match rows
                // into the adapter.
                if (msg.arg1 == 0)
                {
                    matchTimeText.setText(matches.player);
                    matchScoreText.setText(matches.scaor_name);
                    matchNoText.setText(matches.rank_name);
                    matchGfcreditsText.setText(matches.gfscore_name);
                    matchAdapter.setData(matches.datas);
                }

                // arg1 -100 shows state 1. Any other code shows state 2 with the message when the
                // list is empty and msg.obj is present, and state 0 otherwise.
                if (msg.arg1 == -100)
                {
                    if (dialog != null)
                        dialog.dismiss();
                    showState(1);
                }
                else
                {
                    if (matchAdapter.items.size() == 0 && msg.obj != null)
                    {
                        showStateWithMessage(2, msg.obj.toString());
                    }
                    else
                    {
                        showState(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry()
    {
        // Ignores the retry while a load is still running.
        if (loadThread != null)
            return;
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        // Waiting dialog, dismissed when message 0 arrives.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new PlayerMatchesLoader(matches, handler, 0);
        loadThread.start();
    }
}
