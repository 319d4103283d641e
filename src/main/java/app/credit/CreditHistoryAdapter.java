/*
 * Lists credit history entries. Each row has a reason, a time and a signed credit amount whose
 * colour comes from the colour strings in the CreditBean given at construction.
 */
package app.credit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


public class CreditHistoryAdapter extends RecycledViewAdapter { 
    private final LayoutInflater inflater; 
    private AttrViewHolder holder;

    /**
     * Supplies add_color and red_color. Color.parseColor throws IllegalArgumentException if either
     * string is not a valid colour.
     */
    CreditBean credit;
    public CreditHistoryAdapter(Context context, CreditBean credit) {
    	this.credit = credit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Positions past the list return the recycled view as it is, without binding data.
    	if(position >= items.size())
    		return convertView;
    	
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credit_history_item, null);
            holder = new AttrViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.text2 = (TextView) convertView.findViewById(R.id.tv_time);
            holder.text3 = (TextView) convertView.findViewById(R.id.tv_credit);

            convertView.setTag(holder);
        } else {
            holder = (AttrViewHolder) convertView.getTag();
        }
        
        CreditBean.DatasBean item = (CreditBean.DatasBean) items.get(position);

        holder.text1.setText(item.reason);
        holder.text2.setText(item.time);
        //1增加积分，2减少积分
        if(item.add_or_reduce == 1){
        	holder.text3.setText("+" +item.credit);
        	holder.text3.setTextColor(Color.parseColor( credit.add_color));
        }else if(item.add_or_reduce == 2){
        	holder.text3.setText("-" +item.credit);
        	holder.text3.setTextColor(Color.parseColor( credit.red_color));
        }
        return convertView;
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView text1, text2, text3;
    }
}
