/*
 * Fills a ranking list in which each row shows the rank number or a medal, the project name, the
 * integral, and formatted counts of votes, likes and follows. Rows are recycled through a
 * RankItemHolder. Tapping a row starts MyRankActivity for a result, passing the entry's top_gfid
 * and the row position.
 */
package rank.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.RankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class RankListAdapter extends RecycledViewAdapter {
    Activity activity;
    LayoutInflater inflater;

    public RankListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        int size = (int) (40 * AppState.screenScale);
        // Image requests are sized to a square of 40 scaled units, for example 120 px at
        // screenScale 3, and share the base class's cache keys.
        imageOptions = new ImageRequest2(AppState.icCachePath, null, size, size).setCacheKeys(cacheKeys).setOriginal(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the list returns the recycled view without binding it.
        if (position >= items.size()) return convertView;
        RankItemHolder holder;
        if (convertView == null) {
            holder = new RankItemHolder();
            convertView = inflater.inflate(R.layout.rank_list_item, null);
            holder.medalIcon = (MyImageView) convertView.findViewById(R.id.iv_no_bg);
            holder.rankNo = (TextView) convertView.findViewById(R.id.tv_no);
            holder.name = (TextView) convertView.findViewById(io.dcloud.base.R.id.tv_name);
            holder.integral = (TextView) convertView.findViewById(R.id.tv_integral);
            holder.votes = (TextView) convertView.findViewById(R.id.tv_votes);
            holder.clicks = (TextView) convertView.findViewById(R.id.tv_clicks);
            holder.follows = (TextView) convertView.findViewById(R.id.tv_follows);
            convertView.setTag(holder);
        }else{
            holder = (RankItemHolder) convertView.getTag();
        }
        final RankBean rankBean = (RankBean)items.get(position);
        int rank_no = rankBean.rank_no;
        // Ranks 1 to 3 replace the number with a medal image. For example, rank 2 clears the text
        // and shows rank_logo2, while rank 0 or rank 4 keeps the number and hides the medal. Both
        // branches set the medal's visibility because rows are recycled.
        holder.rankNo.setText(String.valueOf(rank_no));
        if(rank_no>0 && rank_no<4){
            holder.rankNo.setText("");
            holder.medalIcon.setVisibility(View.VISIBLE);
            holder.medalIcon.setImageResource(rank_no == 1?R.drawable.rank_logo1:(rank_no == 2?R.drawable.rank_logo2:R.drawable.rank_logo3));

        }else{
            holder.medalIcon.setVisibility(View.GONE);
        }
        holder.name.setText(rankBean.name);//项目名称
        holder.integral.setText(rankBean.integral);//积分值
        holder.votes.setText(DateTimeUtils.formatCountString(rankBean.votes));//投票数
        holder.clicks.setText(DateTimeUtils.formatCountString(rankBean.zan_num));//点赞量
        holder.follows.setText(DateTimeUtils.formatCountString(rankBean.follows));//关注数

        // The listener is replaced on every bind, so it always captures this row's bean and
        // position. Request code 1039 identifies the result when it comes back to the activity's
        // onActivityResult.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gfid",rankBean.top_gfid);
                intent.putExtra("pos",position);
                intent.setClass(activity, MyRankActivity.class);
                activity.startActivityForResult(intent,1039);
            }
        });
        return convertView;
    }

    public class RankItemHolder {
        MyImageView medalIcon;
        TextView rankNo, name, integral,votes,clicks,follows;
    }
}
