/*
 * Shows a single rank entry, built from JSON passed in the intent, with buttons to follow, vote
 * and praise. Taps go to ItemActionListener and the listeners it creates, which start background
 * tasks. Their results come back through handleCustomMessage as code 1 for votes, 2 for praise and
 * 3 for follow, and each updates the matching item and rebinds rootView. A paid vote first goes to
 * PayActivity, and its votes are added to clubRank only after that screen returns OK.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.club.detail2.ClubRankAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankMineActivity extends NetworkTipsBaseActivity {
	private final String logTag=RankMineActivity.class.getSimpleName();
	ClubDetailRankBean clubRank=new ClubDetailRankBean();
	/**
	 * Vote and praise choices are parsed in onCreate and offered in ItemActionListener's popups.
	 */
	public ArrayList<RankVotePraiseBean> voteTypes=new ArrayList<RankVotePraiseBean>();
	public ArrayList<RankVotePraiseBean> praiseTypes=new ArrayList<RankVotePraiseBean>();
	ClubRankAdapter adapter;
	/**
	 * Set to this in onCreate; the listeners use it as the context for dialogs and activity
	 * starts.
	 */
	Activity activity;
	View rootView;
	PopupWindow popupWindow;
	String clubId;
	/**
	 * Running sum of praise added by successful code-2 results.
	 */
	int totalPraise=0;
	/**
	 * Votes of a paid vote, held until PayActivity returns RESULT_OK for request 1042.
	 */
	int pendingVotes;
	Thread loadThread;
	@Override
	public void LoginClick(View v) {
		if (v.getId() == R.id.back) {
			closeActivity(false);
		}
	}
	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(logTag, msg.what+" info "+" page="+logTag);
		switch (msg.what) {
			case 1:
				if (dialog!=null) dialog.dismiss();
				// Success needs arg1 0 and arg2 1; otherwise only the message text, if any, is
				// shown. The same check guards cases 2 and 3.
				if (msg.arg1==0 && msg.arg2==1) {
					Bundle bundle=msg.getData();
					int pos=bundle.getInt("pos");
					String rankId=bundle.getString("id");
					int votes=bundle.getInt("votes_num");
					int type=bundle.getInt("type");
					String orderNum=bundle.getString("order_num");
					// Example: type 770 with an order number present and votes_num 5 stores 5 in
					// pendingVotes and opens PayActivity. The early return skips both the vote
					// count update and the toast.
					if (type==770 && orderNum.length()>0) {
						pendingVotes=votes;
						Intent it=new Intent();
						it.putExtra("order_num", orderNum);
						it.putExtra("price", activity.getString(R.string.rmb_symbol, bundle.getString("order_price")));
						it.putExtra("bean", 0);
						it.putExtra("order_type", bundle.getInt("order_type"));
						it.putExtra("from", 0);
						it.setClass(activity, PayActivity.class);
				 		activity.startActivityForResult(it,1042);
						return;
					}
					// Position and id must both match, so a result whose position is out of range
					// or holds a different id changes nothing.
					if (pos<adapter.items.size()) {
						ClubDetailRankBean rankItem=adapter.items.get(pos);
						if (rankId.equals(rankItem.id)) {
							rankItem.votes+=votes;
							adapter.bindRankItem(rootView, rankItem);
						}
					}
				}
				if (msg.obj!=null) {
					DateTimeUtils.showToastText(activity, (String) msg.obj);
				}
				break;
			case 2:
				if (dialog!=null) dialog.dismiss();
				if (msg.arg1==0 && msg.arg2==1) {
					Bundle bundle=msg.getData();
					int pos=bundle.getInt("pos");
					String rankId=bundle.getString("id");
					int praise=bundle.getInt("praise_num");
					if (pos<adapter.items.size()) {
						ClubDetailRankBean rankItem=adapter.items.get(pos);
						if (rankId.equals(rankItem.id)) {
							// The amount is added to both the item's zan_num and totalPraise.
							rankItem.zan_num+=praise;
							totalPraise+=praise;
							adapter.bindRankItem(rootView, rankItem);
						}
					}
				}
				if (msg.obj!=null) {
					DateTimeUtils.showToastText(activity, (String) msg.obj);
				}
				break;
			case 3:
				if (dialog!=null) dialog.dismiss();
				if (msg.arg1==0 && msg.arg2==1) {
					Bundle bundle=msg.getData();
					int pos=bundle.getInt("pos");
					String rankId=bundle.getString("id");
					int control=bundle.getInt("control");
					if (pos<adapter.items.size()) {
						ClubDetailRankBean rankItem=adapter.items.get(pos);
						if (rankId.equals(rankItem.id)) {
							// control 1 undoes a follow, so follows 10 becomes 9 and is_follow
							// becomes 0; any other value adds one and sets is_follow to 1.
							rankItem.follows+=control==1?-1:1;
							rankItem.is_follow=control==1?0:1;
							adapter.bindRankItem(rootView, rankItem);
						}
					}
				}
				if (msg.obj!=null) {
					DateTimeUtils.showToastText(activity, (String) msg.obj);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1042 is handled; a cancelled payment leaves pendingVotes unapplied.
		if (resultCode!=RESULT_OK) {
			return;
		}
		if (requestCode==1042) {
			//支付返回
			clubRank.votes+=pendingVotes;
			adapter.bindRankItem(rootView, clubRank);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setBaseBackground(R.color.gray_f0f0f0);
		((TextView)findViewById(androidx.media.R.id.title)).setText("");
		clubId=getIntent().getStringExtra("club_id");
		String rankInfo=getIntent().getStringExtra("bean");
		// Fills clubRank from the bean extra before the adapter draws it below.
		JsonBeanUtil.populateFromJsonString(rankInfo, clubRank);
		String typeList=getIntent().getStringExtra("vote_type");
		// Each element of the vote_type array becomes one RankVotePraiseBean, kept in order;
		// praise_type is read the same way below.
		JSONArray jsonArray = JsonBeanUtil.parseJsonArray(typeList);
		int count = jsonArray.length();
		for (int i=0; i<count; i++) {
			JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
			RankVotePraiseBean pub = new RankVotePraiseBean();
			JsonBeanUtil.populateFromJsonObject(jsonObject, pub);
			voteTypes.add(pub);
		}
		typeList=getIntent().getStringExtra("praise_type");
		jsonArray = JsonBeanUtil.parseJsonArray(typeList);
		count = jsonArray.length();
		for (int i=0; i<count; i++) {
			JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
			RankVotePraiseBean pub = new RankVotePraiseBean();
			JsonBeanUtil.populateFromJsonObject(jsonObject, pub);
			praiseTypes.add(pub);
		}
		
		// The adapter gets an ItemActionListener bound to this activity, so its taps reach the
		// dialogs and handler here.
		adapter=new ClubRankAdapter(this, new ItemActionListener(this));;
		
		// The entry is bound at position 0, and result handlers look items up by position in
		// adapter.items.
		rootView=adapter.createOrBindView(null, clubRank, 0);
		setContentWithMargins(rootView, 0, spacing, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadThread is interrupted only if it is set and not already interrupted.
		if (loadThread!=null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread=null;
		}
		if (adapter!=null) {
			adapter.clearCache();
		}
	}

	@Override
	public void onRetry() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
