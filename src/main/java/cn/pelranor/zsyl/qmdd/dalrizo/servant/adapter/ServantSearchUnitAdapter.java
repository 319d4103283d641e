/*
 * Binds ServantSearchUnitBean results into club rows. It first asks the base adapter for a view
 * for this position, and when none comes back it inflates one and registers it with putCachedView.
 * Each row shows the club name, partnership name, project count and project name, and a logo
 * fetched through ImageCache under the adapter's cacheKeys. The apply button opens
 * ServantApplyBandClubActivity with the whole bean as JSON, and tapping the row opens
 * ClubDetailActivity with the club id and name.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantApplyBandClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantSearchUnitInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class ServantSearchUnitAdapter extends BaseListAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Logo side in pixels: 50 scaled by AppState.screenScale and truncated; for example, a scale
	 * of 2.75 gives 137.5, stored as 137.
	 */
	int logoSize;
	
	public ServantSearchUnitAdapter( Context cont ){
		context = cont;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		logoSize = (int)(50*AppState.screenScale);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		convertView = super.getView( position, convertView, arg2 );
		ServantSearchUnitViewHolder	holder;
		
		if( convertView == null ){
			convertView = inflater.inflate( R.layout.activity_search_unit_adapter,null );
			holder = new ServantSearchUnitViewHolder();
			holder.clubLogo = (ImageView)convertView.findViewById( R.id.club_logo );
			holder.clubName = (TextView)convertView.findViewById( R.id.club_name );
			holder.partnershipName = (TextView)convertView.findViewById( R.id.type_name );
			holder.projectText = (TextView)convertView.findViewById( R.id.club_project );
			holder.applyBtn = (Button)convertView.findViewById( R.id.apply_btn );
			convertView.setTag( holder );
			putCachedView(position, convertView);
		}else
			holder = (ServantSearchUnitViewHolder)convertView.getTag();
		if( holder == null ) holder = new ServantSearchUnitViewHolder();

		// Final so both click listeners capture this row's bean.
		final ServantSearchUnitInfo.ServantSearchUnitBean bean = (ServantSearchUnitInfo.ServantSearchUnitBean)items.get(position);
		holder.clubName.setText( bean.club_name );
		holder.partnershipName.setText( bean.club_partnership_name );
		holder.projectText.setText( context.getString(R.string.servant_search_club_project,bean.project_num,bean.project_name) );

		ImageCache.showPicture(cacheKeys, holder.clubLogo, bean.club_logo_pic, logoSize, logoSize );

		// Listeners are replaced on every bind so a reused row acts on the bean it now shows.
		holder.applyBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				Intent intent = new Intent( context,ServantApplyBandClubActivity.class );
				// The bean is sent as a JSON string under club_json rather than as separate
				// fields.
				intent.putExtra("club_json", JsonBeanUtil.toJsonString(bean));
				context.startActivity(intent);
			}
		});

		//俱乐部的详情
		convertView.findViewById(R.id.activity_search_unit_adapter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent clubDetailntent = new Intent( context, ClubDetailActivity.class);
				clubDetailntent.putExtra("club_id",bean.club_id);
				clubDetailntent.putExtra("club_name",bean.club_name);
				context.startActivity(clubDetailntent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the logo, the three text views and the apply button found in one inflated row.
	 */
	public class ServantSearchUnitViewHolder{
		ImageView	clubLogo;
		TextView	clubName;
		TextView	partnershipName;
		TextView	projectText;
		Button	applyBtn;
	}

}
