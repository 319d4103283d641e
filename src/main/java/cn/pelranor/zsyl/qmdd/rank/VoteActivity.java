/*
 * Lets the user vote for one participant in a project. onCreate reads the participant, project and
 * game identifiers from intent extras, and initViews shows them with a progress bar of votes
 * against the ranking line. The bean vote button opens a password dialog, then runs
 * ScoreRequest.vote on a background thread that answers through the local handler. Handler message
 * 0 with arg1 0 sets voted, and closeActivity turns that into RESULT_OK. Bitmaps are loaded
 * through ImageCache with the shared imageUrls list, which onDestroy passes to recycleBitmaps.
 */
package cn.pelranor.zsyl.qmdd.rank;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.api.ScoreRequest;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class VoteActivity extends MyBaseActivity {
    /**
     * Used both as the log tag and as AppState.currentPageTag in onResume.
     */
    private final String tag = VoteActivity.class.getSimpleName();

    MyImageView iconView;
    TextView nickView;
    TextView gfNumView;
    TextView projectView;
    TextView voteNumView;
    // 投票数增加量
    TextView voteNumAddView;
    // 投票上榜线数与差距的提示
    TextView voteNotifyView;
    // 投票进度条
    ProgressBar progressBar;
    // 投票数RelativeLayout
    RelativeLayout voteNumLayout;
    // 订票密币图片，短信图片
    ImageView beanImage, shortMsgImage;

    int gfId;
    String gfNumber;
    String gfName;
    String iconUrl;
    int projectId;
    String projectName;

    String arrangeId;
    String gameId;
    String gameDataId;
    String teamId;
    int gamePlayerId;
    // 竞赛模式
    int gameMode;
    String voteStart;
    String voteEnd;
    // 投票分类
    private int voteType;
    /**
     * Shared list handed to every ImageCache call on this screen and then to recycleBitmaps in
     * onDestroy.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    // 标示本场节目的已经达到的投票量
    int voteCount = 0;
    // 标示上榜线与本场节目投票量之间的差距
    int voteBefore = 0;
    /**
     * Written on the UI thread before the vote thread starts and read by voteRunnable on that
     * thread.
     */
    private String password;
    private Dialog passwordDialog;
    private Thread voteThread;
    /**
     * Set only by a successful handler message 0; closeActivity reads it to decide the result
     * code.
     */
    boolean voted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_layout);

        Intent intent = getIntent();

        gfId = intent.getIntExtra("gfid", 0);
        gfNumber = intent.getStringExtra("gfnum");
        gfName = intent.getStringExtra("gfname");
        iconUrl = intent.getStringExtra("icon");
        projectId = intent.getIntExtra("project_id", 0);
        projectName = intent.getStringExtra("project");
        voteType = intent.getIntExtra("type", 0);

        // The game-related strings go through nullToEmpty before being sent with the vote, while
        // the display strings above are read as they come.
        arrangeId = FormatUtils.nullToEmpty(intent.getStringExtra("arrange_id"));
        gameId = FormatUtils.nullToEmpty(intent.getStringExtra("game_id"));
        gameDataId = FormatUtils.nullToEmpty(intent.getStringExtra("game_data_id"));
        teamId = FormatUtils.nullToEmpty(intent.getStringExtra("team_id"));
        gamePlayerId = intent.getIntExtra("game_player_id", 0);
        gameMode = intent.getIntExtra("game_mode", 0);
        voteStart = FormatUtils.nullToEmpty(intent.getStringExtra("vote_start"));
        voteEnd = FormatUtils.nullToEmpty(intent.getStringExtra("vote_end"));

        initViews();
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        }else if(id == R.id.vote_bean_btn){
            passwordDialog = DialogUtil.showEditDialogWithPassword(this, "请支付密码", "", "", "取消", "确定", true);
            passwordDialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passwordDialog.dismiss();
                }
            });
            passwordDialog.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText pwdView = (EditText) passwordDialog.findViewById(R.id.edit_pass);
                    password = pwdView.getText().toString();
                    passwordDialog.dismiss();

                    // Stored in the inherited dialog field so handler cases 0, 1 and 2 can dismiss
                    // it when the reply arrives.
                    dialog = DialogUtil.showTimedWaitDialog(VoteActivity.this, "", true);

                    // Each confirmation starts a new thread, so the network vote stays off the UI
                    // thread.
                    voteThread = new Thread(voteRunnable);
                    voteThread.start();
                }
            });
        }
    }

    private Runnable voteRunnable = new Runnable() {
        @Override
        public void run() {
            // The handler is passed in so the result comes back to the UI thread as a message.
            ScoreRequest.vote(password, gfId, projectId, voteType, gameId, gameDataId, arrangeId, teamId,
                    0, handler);
            // Clears the reference once the blocking call returns.
            voteThread = null;
        }
    };

    private void initViews() {
        ((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.vote_title);

        iconView = (MyImageView) findViewById(cn.pelranor.zsyl.R.id.icon);
        beanImage = (ImageView) findViewById(R.id.bean_img);
        shortMsgImage = (ImageView) findViewById(R.id.short_msg_img);
        nickView = (TextView) findViewById(R.id.nich);
        gfNumView = (TextView) findViewById(R.id.gf_num);
        projectView = (TextView) findViewById(R.id.project);
        voteNumView = (TextView) findViewById(R.id.vote_num);
        voteNumAddView = (TextView) findViewById(R.id.vote_num_add);

        voteNotifyView = (TextView) findViewById(R.id.vote_notify);
        progressBar = (ProgressBar) findViewById(R.id.vote_progress);
        voteNumLayout = (RelativeLayout) findViewById(R.id.vote_num_view);
        voteNumAddView.setVisibility(View.GONE);
        nickView.setText(getString(R.string.rank_vote_gf_name, gfName));
        gfNumView.setText(getString(R.string.rank_vote_gf_account, gfNumber));
        projectView.setText(getString(R.string.rank_vote_project_name, projectName));
        voteNumView.setText("" + voteCount);

        voteNotifyView.setText(getString(R.string.rank_vote_before, String.valueOf(voteBefore)));
        // Type 4 hides the account line and shows the bare name instead of the formatted string.
        if(voteType == 4){
            gfNumView.setVisibility(View.INVISIBLE);
            nickView.setText(gfName);
        }

        // The bar spans votes already won plus the gap to the ranking line, with a floor of 10;
        // for example 0 and 0 give max 10, and 30 and 20 give max 50 with progress 30.
        int max = voteCount + voteBefore;
        if (max < 10) max = 10;
        progressBar.setMax(max);
        progressBar.setProgress(voteCount);

        // 根据voteCount的值来设置出voteNumView的位置和padding
        int left = AppState.screenWidth - (int) (130 * AppState.screenScale);
        // Multiplies before dividing so integer division does not lose the fraction; for example a
        // 1080 width at scale 1.5 gives 1080 - 195 = 885, and 885 * 30 / 50 = 531 pixels of left
        // padding.
        left = left * voteCount / max;
        voteNumLayout.setPadding(left, 0, 0, 0);
        if (voteCount == 0) {
            voteNumView.setVisibility(View.GONE);
        }

        beanImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageUrls, R.drawable.ranking_a3_r3_c4, "ranking_a3_r3_c4"));
        shortMsgImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageUrls, R.drawable.ranking_a3_r5_c2, "ranking_a3_r5_c2"));

        int imageWidth = (int) (110 * AppState.screenScale);
        // Loads the icon as a square 110 scaled pixels wide; the result comes back as handler
        // message 16.
        ImageCache.loadCover(imageUrls, iconUrl, handler, iconView, imageWidth, imageWidth, 0, false);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "   page=" + tag);
            try {
                switch (msg.what) {
                    case 0:
                        if (dialog != null) dialog.dismiss();
                        // arg1 0 means success and marks the vote for RESULT_OK; otherwise a
                        // server message, if there is one, is shown before falling back to the
                        // generic failure text.
                        if (msg.arg1 == 0) {
                            voted = true;
                            DateTimeUtils.showToastObject(VoteActivity.this, R.string.vote_success);
                        } else if (msg.obj != null) {
                            DateTimeUtils.showToastObject(VoteActivity.this, msg.obj.toString());
                        } else {
                            DateTimeUtils.showToastObject(VoteActivity.this, R.string.vote_fail);
                        }
                        break;
                    case 1:
                        if (dialog != null) dialog.dismiss();
                        if (msg.obj != null)
                            DateTimeUtils.showToastObject(VoteActivity.this, (String) msg.obj);
                        break;
                    // Same reply handling as case 0 but with a fixed success text, and it does not
                    // set voted.
                    case 2:
                        if(dialog != null) dialog.dismiss();
                        if(msg.arg1 == 0){
                            DateTimeUtils.showToastObject(VoteActivity.this, "投票成功");
                        }else{
                            DateTimeUtils.showToastObject(VoteActivity.this, (String) msg.obj);
                        }
                        break;
                    case 16:
                        // A finished image load: the cached bitmap is applied only while the
                        // view's tag still equals the loaded url, so a view that now shows another
                        // url is left alone.
                        if (msg.arg1 == 10) {
                            ImageView imageView = (ImageView) msg.obj;
                            String url = (String) msg.getData().getString("url");

                            if (imageView == null || !imageView.getTag().equals(url)) break;
                            if (imageView != null && imageView.getTag().equals(url)) {
                                Bitmap bitmap = (Bitmap) ImageCache.bitmapCache.get(url);
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }catch (Exception e){}
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current page when it comes to the front.
        AppState.currentPageTag = tag;
    }

    @Override
    protected boolean closeActivity(boolean isDirect) {
        // RESULT_OK is set only after a successful vote; when isDirect is true the activity is not
        // finished here and true is returned to the caller.
        if(voted) {
            setResult(RESULT_OK);
        }
        if (!isDirect) {
            finish();
        }
        return isDirect;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles this screen's bitmaps only after the base class has run its own teardown.
        ImageCache.recycleBitmaps(imageUrls);
    }
}
