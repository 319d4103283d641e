/*
 * Builds a full-screen, focusable PopupWindow that lists vote options, shows it immediately and
 * returns it to the caller. Cancel only dismisses it. OK dismisses it, reads the adapter's
 * selected entry and, when that entry's vote_num is non-zero, reports vote_num and the entry's
 * type to the listener.
 */
package filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.rank.adapter.RankVotePraiseAdapter;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;

import app.ui2.ItemClickListener;

import java.util.ArrayList;

public abstract class VoteSelectDialog {
    /**
     * 创建投票选择弹窗
     * @param activity 上下文
     * @param title 标题
     * @param nickName 昵称
     * @param votePraiseList 选择项数据源
     */
    public static PopupWindow createVoteSelectPopup(Context activity, String title, String nickName, ArrayList votePraiseList, final ItemClickListener selectListener) {
        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_rank_vote_select, null);
        // 设置昵称
        ((TextView)contentView.findViewById(io.dcloud.base.R.id.tv_name)).setText("“" + nickName + "”");
        // 填充列表数据
        ListView listView = contentView.findViewById(R.id.listview);
        final RankVotePraiseAdapter adapter = new RankVotePraiseAdapter(activity);
        listView.setAdapter(adapter);
        // 更新适配器
        adapter.setList(votePraiseList,false);
        // 定义PopupWindow对象
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置PopupWindow弹出窗体可点击
        popup.setFocusable(true);
        // 设置touch事件触发
        popup.setTouchable(true);
        // 设置PopupWindow外部区域是否可触摸
        popup.setOutsideTouchable(true);
        // 透明黑色背景
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90)));
        // 整个屏幕弹出
        popup.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        // 更新状态
        popup.update();
        // 定义关闭事件
        contentView.findViewById(R.id.cancel_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // 确定按钮关闭事件且返回选中
        contentView.findViewById(R.id.ok_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // adapter.selectedPos must be a valid index into adapter.items, or get throws.
                RankVotePraiseBean rankVotePraiseBean = (RankVotePraiseBean) adapter.items.get(adapter.selectedPos);
                int vote_num = rankVotePraiseBean.vote_num;
                // A zero count closes the popup without calling the listener.
                if(vote_num == 0) return;
                // The original count is captured first, then the entry's vote_num is reset to 1;
                // the listener receives the captured value as its first argument and the type as
                // pos.
                rankVotePraiseBean.vote_num = 1;
                selectListener.onItemClick(vote_num,rankVotePraiseBean.type);
            }
        });
        return popup;
    }

}
