/*
 * Shows invitation card images with a tab strip for switching cards and a share sheet for the
 * current card. onCreate parses the "map" extra into drawInfo.map, shows a wait dialog and starts
 * a PosterLoader with drawInfo and the handler. The what-0 message then fills the title, notice
 * and tabs from drawInfo and calls loadCard. loadCard shows the selected card file and re-posts
 * what 2 every 500 ms until the file checks valid, dismissing the shared dialog once it is shown.
 * Share counts returned under request 1047 build up and go back as "num" on close.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DrawInfoBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.api.JsonBeanUtil;
import app.basetype.PictureCardAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.task2.PosterLoader;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.ChatShare;
import app.ui2.ItemClickListener;

public class InviteCardActivity extends NetworkTipsBaseActivity {
    TextView titleView;

    TextView noticeView;

    private final String TAG = InviteCardActivity.class.getSimpleName();

    MyImageView cardImage;

    LinearLayout tabLayout;

    PictureCardAdapter tabPagerHelper;

    HorizontalScrollView tabScroll;

    //页面信息
    DrawInfoBean drawInfo = new DrawInfoBean();

    /**
     * Sum of the positive "num" values from request-1047 results, returned by closeActivity.
     */
    int shareCount;

    /**
     * Created only when drawInfo has no cards, and recycled in onDestroy if it exists.
     */
    PosterDrawer imageLoader;

    @Override
    public void onRetry() {

    }

    private void loadCard() {
        // Returns quietly when no data has arrived yet.
        if (drawInfo.data == null) {
            return;
        }
        // With no cards at all, the poster is the share QR code (info_map share_ewm) instead.
        if (drawInfo.data.size() == 0) {
            imageLoader = new PosterDrawer(cardImage, null, drawInfo.info_map, dialog);
        }
        // Stops when the selected tab index lies past the adapter's items.
        if (tabPagerHelper.selectedPos >= tabPagerHelper.items.size()) {
            return;
        }
        String card = FormatUtils.nullToEmpty(drawInfo.data.get(tabPagerHelper.selectedPos).card_path);
        // The image request is built once and reused on every later card switch.
        if (cardImage.imageLoader == null) {
            cardImage.imageLoader = new ImageRequest(this, new ImageRequest2(0, 0)).into(cardImage);
        }
        // When the card file passes the check, it is loaded and the wait dialog closes; otherwise
        // what 2 is posted again after 500 ms, and that leads back here.
        if (MediaFileUtils.checkImageValid(card) > 0) {
            cardImage.imageLoader.file(card).build();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } else {
            //没拿到数据稍等一下
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    @Override
    protected boolean closeActivity(boolean needResult) {
        if (returnResult) {
            Intent invite = new Intent();
            invite.putExtra("num", shareCount);
            setResult(RESULT_OK, invite);
        }
        if (needResult == false) {
            finish();
        }
        return true;
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.more) {
            // Sharing does nothing without data, with an out-of-range tab, or with an empty card
            // path.
            if (drawInfo.data == null || tabPagerHelper.selectedPos >= drawInfo.data.size()) return;
            String card = FormatUtils.nullToEmpty(drawInfo.data.get(tabPagerHelper.selectedPos).card_path);
            if (card.length() == 0) {
                return;
            }
            // The card path and an is_invite of "0" are written into the shared map itself, so
            // they stay in it for later shares.
            drawInfo.map.put("invite_card", card);
            drawInfo.map.put("is_invite", "0");
            taskHelper = ChatShare.newShareTask(this, drawInfo.map);
            taskHelper.showSheet(true);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Any arg1 dismisses the dialog and calls loadCard, but only arg1 0 resets the
                // selection to the first card and fills the title, notice and tabs.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    tabPagerHelper.selectedPos = 0;
                    titleView.setText(drawInfo.title);
                    noticeView.setText(drawInfo.notice);
                    //刷新标题
                    tabPagerHelper.setDrawInfo(drawInfo);
                    tabPagerHelper.appendItems(drawInfo.data, false);
                    tabScroll.setVisibility(View.VISIBLE);
                }
                loadCard();
                break;
            case 2:
                loadCard();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive "num" marks a result to return and adds to shareCount.
        if (resultCode == RESULT_OK && data != null) {
            int num = 0;
            switch (requestCode) {
                case 1047:
                    num = data.getIntExtra("num", 0);
                    if (num > 0) {
                        returnResult = true;
                        shareCount += num;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.invite_card_show);
        //布局
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText("");

        noticeView = (TextView) findViewById(R.id.card_tab_title);
        noticeView.setText("");

        ImageView image = (ImageView) findViewById(R.id.more);
        image.setImageResource(R.drawable.more_btn_v_gray_50x40);

        // The parsed map has show_hb removed and is then filled in by ChatShare.fillWebLink before
        // any share uses it.
        drawInfo.map = JsonBeanUtil.parseStringToMap(getIntent().getStringExtra("map"));
        drawInfo.map.remove("show_hb");
        ChatShare.fillWebLink(drawInfo.map);
        cardImage = (MyImageView) findViewById(R.id.card_show);
        tabScroll = (HorizontalScrollView) findViewById(R.id.card_tab);
        tabScroll.setVisibility(View.VISIBLE);

        tabLayout = (LinearLayout) findViewById(R.id.tabPager);
        // Each tab click opens a fresh wait dialog, which loadCard dismisses once the card is
        // shown.
        tabPagerHelper = new PictureCardAdapter(tabLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                //加个遮屏
                dialog = DialogUtil.showWaitDialogWithMessage(InviteCardActivity.this, "");
                loadCard();
            }
        });
        // The dialog is created before the loader starts, so the what-0 handler always has it to
        // dismiss.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        PosterLoader poster = new PosterLoader(drawInfo, handler, 0);
        poster.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.recycle();
        }
        if (tabPagerHelper != null) {
            tabPagerHelper.clear();
        }
    }


}
