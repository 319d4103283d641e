/*
 * Shows service apply records as rows with a title, an HTML line of date and control name, the
 * state name, and a countdown to state_end_time while that time is still ahead. Tapping a row
 * opens ServantDetailsActivity for a result with request code 1018, passing apply_id as "id". Rows
 * are recycled through a ServantViewHolder tag, and endTimeViews is kept in step with which
 * recycled countdown views are visible.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dateutil.DateUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledServantApplyBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantDetailsActivity;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import java.util.ArrayList;


/**
 *	申请列表的适配器类
 */
public class ServantAppllyListAdapter extends BaseListAdapter {
	
	Context context;
	
	/**
	 * Collects each end-time view made visible. A recycled view is held at most once and is
	 * removed when its row no longer shows an end time.
	 */
	public ArrayList endTimeViews = new ArrayList();
	
	public ServantAppllyListAdapter( Context cont ){
		context = cont;
	}

	@Override
	public View getView(int position, View convert, ViewGroup group) {
		
		// 回收不能使用
		if (position >= items.size()) return convert;
		
		// Final so the click listener below binds to this row's record.
		final SettledServantApplyBean settledApplyBean = (SettledServantApplyBean)items.get(position);
		ServantViewHolder	holder;
		
		if(convert==null){
			holder = new ServantViewHolder();
			convert = LayoutInflater.from(context).inflate( R.layout.settle_servant_apply_list_item,null);
			holder.titleView = (TextView) convert.findViewById(R.id.title);
			holder.contentView = (TextView) convert.findViewById(R.id.content);
			holder.stateView = (TextView) convert.findViewById(R.id.state);
			holder.timeView = (TextView) convert.findViewById(R.id.end_time);
			// Starts hidden; each bind decides whether to show it.
			holder.timeView.setVisibility(View.GONE);
			convert.setTag(holder);
		}else{
			holder = (ServantViewHolder)convert.getTag();
		}
		
		// A positive project_id shows only the type name; zero or less formats the type and
		// project name together.
		if( settledApplyBean.project_id > 0 )
			holder.titleView.setText( settledApplyBean.type_name );		//title
		else
			holder.titleView.setText( context.getString( R.string.settled_in_club_show,settledApplyBean.type_name,settledApplyBean.project_name ));
		holder.contentView.setText( HtmlUtils.fromHtml( context.getString( R.string.settled_in_servant_apply_time_control,settledApplyBean.date,settledApplyBean.control_name) ));
		holder.stateView.setText( settledApplyBean.apply_state_name );		// state
		
		// Shown only for a non-empty end time that isLaterThan reports as later; state_end_time
		// must not be null, since length() is called on it.
		if( settledApplyBean.state_end_time.length() > 0 && DateTimeUtils.isLaterThan(settledApplyBean.state_end_time, null)){
			holder.timeView.setText( context.getString( R.string.settled_apply_endtime,DateUtil.formatInterval(settledApplyBean.state_end_time, false)) );	//time
			holder.timeView.setVisibility(View.VISIBLE);
			if( !endTimeViews.contains(holder.timeView) )
				endTimeViews.add(holder.timeView);
		}else{
			holder.timeView.setVisibility(View.GONE);
			endTimeViews.remove(holder.timeView);
		}

		// Set again on every bind so a recycled row opens the record it now shows.
		convert.findViewById( R.id.settle_servant_apply_list_item ).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View view ){
				// context must be an Activity, because it is cast to one to start the details
				// screen for a result.
				Intent intent = new Intent();
				intent.putExtra("id", settledApplyBean.apply_id);
				intent.setClass(context, ServantDetailsActivity.class);
				((Activity)context).startActivityForResult(intent, 1018);
			}
		});
		
		return convert;
	}
	

	static class ServantViewHolder {
		TextView contentView, stateView, timeView, titleView;
	}
}
