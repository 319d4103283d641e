/*
 * Binds WeatherBean forecast entries to rows showing a date label, the weather text and the
 * temperature. Rows are reused through a view holder stored in each row's tag.
 */
package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.WeatherBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * 天气列表适配器
 */
public class WeatherAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;

    public WeatherAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        WeatherViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_weather_adapter, null);
            holder = new WeatherViewHolder();
            holder.dateText = (TextView)convertView.findViewById(R.id.date);
            holder.weatherText = (TextView)convertView.findViewById(R.id.weather);
            holder.temperatureText = (TextView)convertView.findViewById(R.id.temperature);
            convertView.setTag(holder);
        } else {
            holder = (WeatherViewHolder)convertView.getTag();
        }

        // For a position past the last item, the reused or new row is returned without binding.
        if (i >= items.size()) {
            return convertView;
        }

        WeatherBean bean = (WeatherBean)items.get(i);
        String date = bean.date;
        // The label is a day word, a newline and the date. Position 0 says today, 1 says tomorrow
        // and 2 says the day after tomorrow, while any later position keeps the today word.
        String dateLabel = context.getString(R.string.today) + "\n" + date;
        switch (i) {
            case 1:
                dateLabel = context.getString(R.string.tomorrow) + "\n" + date;
                break;
            case 2:
                dateLabel = context.getString(R.string.the_day_after_tomorrow) + "\n" + date;
                break;
        }

        holder.dateText.setText(dateLabel);

        holder.weatherText.setText(bean.weather);
        holder.temperatureText.setText(bean.temp);

        return convertView;
    }

    /**
     * Holds a row's three TextViews so getView does not look them up again when the row is
     * recycled.
     */
    public class WeatherViewHolder {
        // 日期
        TextView dateText;
        // 天气
        TextView weatherText;
        // 气温
        TextView temperatureText;
    }
}
