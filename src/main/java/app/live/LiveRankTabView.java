/*
 * Shows a header of three buttons, for gift, red envelope and share ranks, that switch pages in a
 * MyScrollLayout, with each page driven by a LiveRankInfo. The constructor gives the ranks types
 * 0, 1 and 2 and the live id, then fills rank_data in that order. onResume must run before the
 * tabs exist: it decides from liveInfo.bean which of the gift and red-envelope ranks show,
 * rebuilds the tabs through updateTabs, wires row clicks and selects the returned type. Button
 * shapes depend on how many tabs are visible, so the buttons read as one joined group.
 */
package app.live;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRankInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.normerio.LiveRankTabs;
import app.ui2.ActivityNav;

public class LiveRankTabView extends BaseLayoutHelper implements View.OnClickListener{
	LiveDetailInfo liveInfo;
	Button giftButton,envelopesButton,shareButton;
	MyScrollLayout tabLayout;
	LiveRankTabs tabAdapter;
	int selectedColor,normalTextColor,orangeColor,selectedBgColor;
	
	public LiveRankTabView(Activity activity,LiveDetailInfo liveInfo) {
		super(activity, R.layout.view_pager);
		addHeadView(R.layout.live_detail_tab_rank_view);
		this.liveInfo = liveInfo;
		// -1 matches no type, so the first updateRankTab always restyles the buttons.
		liveInfo.rank_type = -1;
		envelopesButton = (Button)rootView.findViewById(R.id.rank_envelopes);
		shareButton = (Button)rootView.findViewById(R.id.rank_share);
		giftButton = (Button)rootView.findViewById(R.id.rank_gift);
		selectedColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		normalTextColor = activity.getResources().getColor(R.color.black_28292a);
		orangeColor = activity.getResources().getColor(R.color.orange_ff9200);
		selectedBgColor = activity.getResources().getColor(R.color.orange_ff9200_20);
		// The chained assignment gives all three ranks the same live id.
		liveInfo.share_rank.live_id = liveInfo.redenvelopse_rank.live_id = liveInfo.gift_rank.live_id = liveInfo.id;
		liveInfo.share_rank.type = 2;
		liveInfo.redenvelopse_rank.type = 1;
		liveInfo.gift_rank.type = 0;
		liveInfo.rank_data.clear();
		liveInfo.rank_data.add(liveInfo.gift_rank);
		liveInfo.rank_data.add(liveInfo.redenvelopse_rank);
		liveInfo.rank_data.add(liveInfo.share_rank);
		giftButton.setOnClickListener(this);
		envelopesButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		tabLayout = (MyScrollLayout)findView(R.id.view_pager);
		tabAdapter = new LiveRankTabs(tabLayout,activity);
		setState(0);
	}

	@Override
	public void onMessage(Message msg) {
		
	}

	@Override
	public void dismissDialog() {
		// Forwards dismissal to each rank page that was created, then removes the pages.
		if(liveInfo.gift_rank.view != null)liveInfo.gift_rank.view.dismissDialog();
		if(liveInfo.redenvelopse_rank.view != null)liveInfo.redenvelopse_rank.view.dismissDialog();
		if(liveInfo.share_rank.view != null)liveInfo.share_rank.view.dismissDialog();
		tabLayout.removeAllViews();
	}
	
	/**
	 * Restyles only when the type changes or a refresh is forced: all buttons are reset to
	 * unselected, then the chosen one is highlighted. The page is selected on every call.
	 */
	private void updateRankTab(int rank_type, boolean isChange) {
		if(rank_type != liveInfo.rank_type || isChange){
			liveInfo.rank_type = rank_type;
			giftButton.setTextColor(normalTextColor);
			giftButton.setBackgroundResource(R.drawable.rounded_orange_ff9200_20_6dp_lt_lb);
			giftButton.setTypeface(null,Typeface.NORMAL);
			envelopesButton.setTextColor(normalTextColor);
			// With three tabs the envelope button is the plain middle segment. Otherwise it is
			// first, so it takes left-rounded corners.
			if(tabAdapter.tabs.size() == 3)envelopesButton.setBackgroundColor(selectedBgColor);
			else envelopesButton.setBackgroundResource(R.drawable.rounded_orange_ff9200_20_6dp_lt_lb);
			envelopesButton.setTypeface(null,Typeface.NORMAL);
			shareButton.setTextColor(normalTextColor);
			shareButton.setBackgroundResource(R.drawable.rounded_orange_ff9200_20_6dp_rt_rb);
			shareButton.setTypeface(null,Typeface.NORMAL);
			switch(liveInfo.rank_type){
			case 0:
				giftButton.setTextColor(selectedColor);
				giftButton.setBackgroundResource(R.drawable.rounded_orange_ff9200_6dp_lt_lb);
				giftButton.setTypeface(null,Typeface.BOLD);
				break;
			case 1:
				envelopesButton.setTextColor(selectedColor);
				if(tabAdapter.tabs.size() == 3)envelopesButton.setBackgroundColor(orangeColor);
				else envelopesButton.setBackgroundResource(R.drawable.rounded_orange_ff9200_6dp_lt_lb);
				envelopesButton.setTypeface(null,Typeface.BOLD);
				break;
			case 2:
				shareButton.setTextColor(selectedColor);
				// When share is the only tab it is rounded on all sides.
				shareButton.setBackgroundResource(tabAdapter.tabs.size() == 1 ? R.drawable.rounded_orange_ff9200_6dp : R.drawable.rounded_orange_ff9200_6dp_rt_rb);
				shareButton.setTypeface(null,Typeface.BOLD);
				break;		
			}
		}
		// The index from the adapter is checked against the child count before scrolling, so a
		// missing page is skipped.
		int index = tabAdapter.selectType(liveInfo.rank_type);
		if(index >= 0 && index < tabLayout.getChildCount())tabLayout.setToScreen(index);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rank_gift://礼物榜
			updateRankTab(liveInfo.gift_rank.type,false);
			break;
		case R.id.rank_envelopes://红包榜
			updateRankTab(liveInfo.redenvelopse_rank.type,false);
			break;
		case R.id.rank_share://分享榜
			updateRankTab(liveInfo.share_rank.type,false);
			break;
		// Rank row clicks do nothing for the share rank. The other ranks open purchase records
		// with their own code.
		case R.id.live_detail_tab_rank_view_item:
			if(liveInfo.rank_type == liveInfo.share_rank.type)return;
			else if(liveInfo.rank_type == liveInfo.redenvelopse_rank.type)ActivityNav.openPurchaseRecord(activity, liveInfo.program_id, 1394);
			else if(liveInfo.rank_type == liveInfo.gift_rank.type)ActivityNav.openPurchaseRecord(activity, liveInfo.program_id, 1396);
			break;			
		}
	}

	public void onResume() {
		Log.e("live_rank","resume");
		// Gift and red-envelope ranks show only when the broadcast enables them, and the share
		// rank's flag is not changed here.
		liveInfo.gift_rank.show = liveInfo.bean.is_reward != 0;
		liveInfo.redenvelopse_rank.show = liveInfo.bean.is_reward_red_packets != 0;
		int type = tabAdapter.updateTabs(liveInfo.rank_data);
		// Each visible tab's rows pass the row view to onClick, which acts only when the row's id
		// matches the rank item case.
		for (Object tab : tabAdapter.tabs) ((LiveRankInfo) tab).view.listView.setOnItemClickListener((list, row, i, id) -> onClick(row));
		giftButton.setVisibility(liveInfo.gift_rank.show ? View.VISIBLE : View.GONE);
		envelopesButton.setVisibility(liveInfo.redenvelopse_rank.show ? View.VISIBLE : View.GONE);
		updateRankTab(type, true);
	}
}
