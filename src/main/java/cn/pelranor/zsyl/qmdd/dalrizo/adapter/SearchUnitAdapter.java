/*
 * Fills list rows with search-result units and wires each row to two screens. Each row shows a
 * logo, club name, partnership type and a formatted project line. The apply button opens
 * ServantApplyBandClubActivity with the whole bean as JSON, and tapping the row opens
 * ClubDetailActivity with the club id and name. A row is inflated and given a ViewHolder tag only
 * when the base adapter's getView returns null.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.ActivityImageHelper.ImageLoader;
import cn.pelranor.zsyl.qmdd.data.JsonUtils;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantApplyBandClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantSearchUnitInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class SearchUnitAdapter extends BaseListAdapter<ServantSearchUnitInfo.ServantSearchUnitBean> {

    private LayoutInflater inflater;
    private Context context;
    int itemImageSize;

    public SearchUnitAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logo width and height are 50 scaled by the screen scale and truncated by the int cast,
        // so a scale of 1.5 gives 75 pixels and 2.0 gives 100.
        this.itemImageSize = (int)(50.0f * AppState.screenScale);
    }

    public class ViewHolder {
        ImageView logoView;
        TextView typeNameView;
        TextView clubNameView;
        TextView projectView;
        Button applyButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base adapter may supply a row. Only a null result leads to inflation; otherwise the
        // holder comes from the tag set below.
        View view = super.getView(position, convertView, parent);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.activity_search_unit_adapter, null);
            holder = new ViewHolder();
            holder.logoView = (ImageView) view.findViewById(R.id.club_logo);
            holder.clubNameView = (TextView) view
                    .findViewById(R.id.club_name);
            holder.typeNameView = (TextView) view
                    .findViewById(R.id.type_name);
            holder.projectView = (TextView) view
                    .findViewById(R.id.club_project);
            holder.applyButton = (Button) view
                    .findViewById(R.id.apply_btn);
            view.setTag(holder);

            // Runs only for freshly inflated rows, after the holder tag is in place.
            onItemViewCreated(position, view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder == null) {
            holder = new ViewHolder();
        }

        // The bean is final so both click listeners capture the item for this position.
        final ServantSearchUnitInfo.ServantSearchUnitBean bean = items.get(position);
        holder.clubNameView.setText(bean.club_name);
        holder.typeNameView.setText(bean.club_partnership_name);
        holder.projectView.setText(context.getString(R.string.servant_search_club_project, bean.project_num, bean.project_name));

        ImageLoader.bitmaps(imageContext, holder.logoView,
                bean.club_logo_pic, itemImageSize,
                itemImageSize);
        // Listeners are set on every bind, not only at inflation, so a recycled row launches with
        // the bean it now shows rather than the one it was created for.
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ServantApplyBandClubActivity.class);
                // The apply screen receives the full bean serialized to JSON, whereas the row
                // click passes only the id and name.
                intent.putExtra("club_json", JsonUtils.toJson(bean));
                context.startActivity(intent);
            }
        });
        view.findViewById(R.id.activity_search_unit_adapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ClubDetailActivity.class);
                intent.putExtra("club_id", bean.club_id);
                intent.putExtra("club_name", bean.club_name);
                context.startActivity(intent);
            }
        });
        return view;
    }

}
