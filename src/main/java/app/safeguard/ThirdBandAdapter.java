/*
 * Lists third-party accounts; each row has a name, a logo and a button whose label and colour show
 * whether the account is linked. A positive band_id counts as linked and offers unlinking in blue;
 * any other value offers linking in orange. Button taps are passed to the ItemClickListener
 * together with the row position.
 */
package app.safeguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ThirdBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.ui2.ItemClickListener;

/***
 * 第三方账号列表
 * */
public class ThirdBandAdapter extends RecycledViewAdapter<ThirdBean> {
	private Context context;
	private final LayoutInflater inflater;
	ItemClickListener itemListener;
	int imageSize;
	int bandedColor;
	int unbandedColor;

	public ThirdBandAdapter( Context context, ItemClickListener itemListener) {
		this.context = context;
		this.itemListener = itemListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Logo edge of 40 scaled pixels.
		imageSize= (int) (40 * AppState.screenScale);
		// Both colours are resolved once here rather than on every bind.
		bandedColor = context.getResources().getColor(R.color.blue_297fd6);
		unbandedColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThirdBandHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.band_third_item, null);
			holder = new ThirdBandHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.bandButton = (Button) convertView.findViewById(R.id.btn_band);
			convertView.setTag(holder);
		} else {
			holder = (ThirdBandHolder) convertView.getTag();
		}
		int band_id = ((ThirdBean) items.get(position)).band_id;
		holder.titleView.setText(((ThirdBean) items.get(position)).name);
		String logo = ((ThirdBean) items.get(position)).logo;
		ImageCache.showPicture(cacheKeys,  holder.icon, logo,imageSize,imageSize);
		// Both branches set the text and the colour, so a recycled row never keeps the previous
		// account's state.
		if (band_id > 0){
			holder.bandButton.setTextColor(bandedColor);
			holder.bandButton.setText(R.string.set_password_safeguard_third_unband);
		} else {
			holder.bandButton.setTextColor(unbandedColor);
			holder.bandButton.setText(R.string.set_password_safeguard_third_band);
		}
		// The listener is replaced on every bind so it carries this row's position. The first
		// argument is always 0.
		holder.bandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemListener.onItemClick(0, position);
			}
		});
		return convertView;
	}

	public class ThirdBandHolder {
		TextView titleView;
		ImageView icon;
		Button bandButton;
	}
}
