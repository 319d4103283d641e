/*
 * Binds a list of Fans to rows showing an avatar, name, sex icon, an optional vote count and an
 * optional checkbox. Checked entries are kept in checkedFans. Each check change also sets the Fans
 * item's delete flag, adjusts the static FansActivity.selectedCount and sends message 4 through
 * the supplied handler. Tapping a row opens FootmarkActivity with that fan's id, name and icon,
 * but only when the button text captured at construction is exactly "管理". Recycled rows reuse a
 * ViewHolder stored in the view tag.
 */
package app.home.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.Fans;
import cn.pelranor.zsyl.qmdd.personal.FansActivity;
import cn.pelranor.zsyl.qmdd.personal.FootmarkActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList fans;// 粉丝或者偶像
	boolean showCheck;
	private String type;
	boolean showVote;
	/**
	 * This list is passed to every ImageCache.loadCover call this adapter makes.
	 */
	public ArrayList items = new ArrayList();
	private ArrayList checkedFans = new ArrayList();
	Handler handler;
	private LayoutInflater inflater;
	private String buttonText;

	public FansAdapter(Context context, String which, boolean show, boolean isselect, ArrayList aList, Handler handler, Button button)
	{
		this.type = which;
		fans = aList;
		showVote = show;
		this.context = context;
		this.handler = handler;
		showCheck = isselect;
		// Only the button text at construction is kept, so later changes to the button's label do
		// not change what a row tap does.
		buttonText = button.getText().toString();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return fans.size();
	}

	public Object getItem(int position)
	{
		// getItem always returns null, so callers have to read entries from the list passed to the
		// constructor.
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			// 导入布局并赋值给view
			view = inflater.inflate(R.layout.activity_fans, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(androidx.media.R.id.icon);
			holder.nameText = (TextView)view.findViewById(R.id.name);
			holder.sexIcon = (ImageView)view.findViewById(R.id.sex);
			holder.voteButton = (Button)view.findViewById(R.id.vote_num);
			holder.checkBox = (CheckBox)view.findViewById(R.id.check_1);
			view.setTag(holder);// 缓存view
		}
		else
			holder = (ViewHolder)view.getTag();
		// A position past the list end returns the row unbound instead of throwing.
		if (position >= fans.size()) return view;
		// 获取缓存
		if (holder == null) holder = new ViewHolder();
		if (holder.icon == null) holder.icon = (ImageView)view.findViewById(androidx.media.R.id.icon);
		if (holder.nameText == null) holder.nameText = (TextView)view.findViewById(R.id.name);
		if (holder.sexIcon == null) holder.sexIcon = (ImageView)view.findViewById(R.id.sex);
		if (holder.voteButton == null) holder.voteButton = (Button)view.findViewById(R.id.vote_num);
		if (holder.checkBox == null) holder.checkBox = (CheckBox)view.findViewById(R.id.check_1);

		// 获取用户信息
		String icon = FormatUtils.nullToEmpty(((Fans)fans.get(position)).getIcon());
		String name = FormatUtils.nullToEmpty(((Fans)fans.get(position)).getName());
		int sex = ((Fans)fans.get(position)).getSex();
		String userid = String.valueOf(((Fans)fans.get(position)).getGfid());
		String avaterUrl = ((Fans)fans.get(position)).getIcon();// 用户头像图片链接
		String voteNum = ((Fans)fans.get(position)).getVoite_num();// 用户被投票数量

		// 设置显示头像
		int pix = (int)(100.0f * AppState.screenScale);
		ImageCache.loadCover(items, avaterUrl, handler, holder.icon, pix, pix, 0, false);
		holder.nameText.setText(name);
		// Sex 1 gets one icon, and any other value gets the other.
		if (sex == 1)
			holder.sexIcon.setBackgroundResource(R.drawable.event_details_a1_1080_r7_c10_s1);
		else
			holder.sexIcon.setBackgroundResource(R.drawable.event_details_a1_1080_r7_c6_s1);

		if (showVote)
		{
			holder.voteButton.setVisibility(View.VISIBLE);
			holder.voteButton.setText(voteNum);
		}
		else
			holder.voteButton.setVisibility(View.GONE);
		if (showCheck)
			holder.checkBox.setVisibility(View.VISIBLE);
		else
			holder.checkBox.setVisibility(View.GONE);
		// The old listener is detached before setChecked. Otherwise restoring a recycled row's
		// state would fire the previous row's listener and change the counts and flags of the
		// wrong fan.
		holder.checkBox.setOnCheckedChangeListener(null);
		// ArrayList.contains compares entries with the Fans equals method.
		holder.checkBox.setChecked(checkedFans.contains(fans.get(position)));

		// 设置监听
		RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.fans_item);
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The comparison is on the exact literal text, so any other label makes the tap do
				// nothing.
				if (buttonText.equals("管理"))
				{
					Intent mIntent = new Intent();
					mIntent.putExtra("f_gfid", ((Fans)fans.get(position)).getGfid());
					mIntent.putExtra("name", ((Fans)fans.get(position)).getName());
					mIntent.putExtra("icon", ((Fans)fans.get(position)).getIcon());
					mIntent.setClass(context, FootmarkActivity.class);
					context.startActivity(mIntent);
				}//进入足迹界面

			}

		});
		// A final copy is needed so the anonymous listener can read the holder.
		final ViewHolder checkHolder = holder;//选中事件
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The listener fires only on a real change, so each check adds the fan once and
				// each uncheck removes it once, keeping selectedCount in step with checkedFans.
				if (checkHolder.checkBox.isChecked())
				{
					// selectedCount is static, so it is shared with FansActivity and every other
					// adapter instance.
					FansActivity.selectedCount = FansActivity.selectedCount + 1;
					((Fans)fans.get(position)).setIsdelete(true);
					checkedFans.add(fans.get(position));
				}
				else
				{
					FansActivity.selectedCount = FansActivity.selectedCount - 1;
					((Fans)fans.get(position)).setIsdelete(false);
					checkedFans.remove(fans.get(position));
				}
				// Message 4 tells the owning screen the selection changed.
				handler.sendEmptyMessage(4);

			}
		});

		return view;
	}

	public class ViewHolder
	{
		ImageView icon;// 用户头像图片
		TextView nameText;// 用户昵称
		ImageView sexIcon;// 性别图标
		Button voteButton;// 用户累计获得的投票量
		CheckBox checkBox;
	}
}
