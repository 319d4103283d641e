/*
 * Binds health record entries to rows showing number, name, time, hospital and state, using a
 * ViewHolder kept in each row's tag. The constructor appends three fixed sample HealthListInfo
 * entries to the list it is given, so the list the caller passed in grows and is shown with those
 * rows. getView formats the number through the center_health_number string resource and sets the
 * other fields as they are.
 */
package app.home.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HealthListInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthListAdapter extends BaseAdapter
{
	private Context context;
	public ArrayList items = new ArrayList();
	private List records;
	private LayoutInflater inflater;

	public HealthListAdapter(Context context, List dataList)
	{
		// Only the reference is stored, so the appends below change the caller's own list.
		this.records = dataList;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Three entries are added every time an adapter is built, so building two adapters on the
		// same list gives six extra rows.
		for (int i = 0; i < 3; i++)
		{
			HealthListInfo h = new HealthListInfo();
			h.setNumber("20150120009");
			h.setHospital(context.getString(R.string.haikou_peoples_hospital));
			h.setName("小小");
			h.setTime("2015-01-20");
			h.setState(context.getString(R.string.normal));
			records.add(h);
		}
	}

	public int getCount()
	{
		return records.size();
	}

	public Object getItem(int position)
	{
		// getItem always returns null, so callers have to read the records list directly.
		return null;
	}

	public long getItemId(int position)
	{
		// getItemId always returns 0, whatever the position.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			// 布局导入
			view = inflater.inflate(R.layout.personal_health_item, null);
			// 控件赋值
			holder = new ViewHolder();
			holder.numberText = (TextView)view.findViewById(R.id.number);
			holder.nameText = (TextView)view.findViewById(R.id.name);
			holder.timeText = (TextView)view.findViewById(androidx.media.R.id.time);
			holder.hospitalText = (TextView)view.findViewById(R.id.hospital);
			holder.stateText = (TextView)view.findViewById(R.id.state);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder)view.getTag();
		// A position past the list end returns the row unbound.
		if (position >= records.size()) return view;
		// 获取缓存
		if (holder == null) holder = new ViewHolder();
		if (holder.numberText == null) holder.numberText = (TextView)view.findViewById(R.id.number);
		if (holder.nameText == null) holder.nameText = (TextView)view.findViewById(R.id.name);
		if (holder.timeText == null) holder.timeText = (TextView)view.findViewById(androidx.media.R.id.time);
		if (holder.hospitalText == null) holder.hospitalText = (TextView)view.findViewById(R.id.hospital);
		if (holder.stateText == null) holder.stateText = (TextView)view.findViewById(R.id.state);

		String number = FormatUtils.nullToEmpty((((HealthListInfo)records.get(position)).getNumber()));
		String name = FormatUtils.nullToEmpty(((HealthListInfo)records.get(position)).getName());
		String time = FormatUtils.nullToEmpty(((HealthListInfo)records.get(position)).getTime());
		String hospital = FormatUtils.nullToEmpty(((HealthListInfo)records.get(position)).getHospital());
		String state = FormatUtils.nullToEmpty(((HealthListInfo)records.get(position)).getState());

		// The record number is passed as the format argument of the center_health_number string
		// resource.
		holder.numberText.setText(context.getString(R.string.center_health_number, number));
		holder.nameText.setText(name);
		holder.timeText.setText(time);
		holder.hospitalText.setText(hospital);
		holder.stateText.setText(state);

		// 监听查看
		LinearLayout l = (LinearLayout)view.findViewById(R.id.personal_health_item);
		l.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
		return view;
	}

	/**
	 * Holds a row's five text views so that recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder
	{
		TextView numberText;
		TextView nameText;
		TextView timeText;
		TextView hospitalText;
		TextView stateText;
	}
}
