/*
 * Renders insurance policy rows in a list, filling each recycled row from an InsuranceBaseBean in
 * items and choosing how the action button looks from the list type. Tapping a row opens
 * AddInsuranceActivity for that policy with request code 1021, so the Context passed in must be an
 * Activity. Tapping the button does no work itself. It only sends a Handler message carrying the
 * row position, and the receiver of msgWhat decides what the button means for the current type.
 */
package app.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceActivity;
import cn.pelranor.zsyl.qmdd.personal.insurance.bean.InsuranceBaseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;

public class InsuranceListAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    int type;//列表类型
    Handler handler;
    int msgWhat;
    /**
     * spacing is 5 scaled by AppState.screenScale, e.g. a scale of 2.0 gives 10.
     */
    int spacing;

    /**
     * type picks the button style in getView: 0, 1, or any other value, which hides the button.
     */
    public InsuranceListAdapter(Context context, int type, Handler handler, int msgWhat) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        this.handler = handler;
        this.msgWhat = msgWhat;
        spacing = (int) (AppState.screenScale * 5);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated only for a new row, with their child views cached in a ViewHolder
        // tag; recycled rows reuse those cached lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.insurance_item, null);
            holder = new ViewHolder();
            holder.policyCodeText = (TextView) convertView.findViewById(R.id.insurance_no);
            holder.policyNumberText = (TextView) convertView.findViewById(R.id.insurance_number);
            holder.policyHolderText = (TextView) convertView.findViewById(R.id.insurance_policy_holder);
            holder.insuredText = (TextView) convertView.findViewById(R.id.insurance_insured);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.insurance_type_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.insurance_date);
            holder.actionButton = (Button) convertView.findViewById(R.id.insurance_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of items returns the row unchanged, leaving whatever the
        // recycled view last showed.
        if (position >= items.size()) {
            return convertView;
        }
        // insuranceId is captured as final so the row's click listener opens the policy shown at
        // bind time.
        final String insuranceId = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getInsurance_id());
        final String policyCode = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getPolicy_code());
        final String policyNumber = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getPolicy_number());
        final String insuranceName = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getInsurance_name());
        final String policyHolderName = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getPolicy_holder_name());
        final String gfName = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getGf_name());
        final String dateStart = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getInsurance_date_star());
        final String dateEnd = FormatUtils.nullToEmpty(((InsuranceBaseBean) items.get(position)).getInsurance_date_end());
        ((InsuranceBaseBean) items.get(position)).getSubmit_gfid();
        holder.policyCodeText.setText(policyCode);
        holder.policyNumberText.setText(policyNumber);
        holder.policyHolderText.setText(policyHolderName);
        holder.insuredText.setText(gfName);
        holder.typeNameText.setText(insuranceName);
        // The period comes from a string resource with two placeholders, filled with the start
        // date and then the end date.
        holder.dateText.setText(context.getString(R.string.insurance_guarantee_period_date, dateStart, dateEnd));
        //设置按钮
        if(type==0){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.wink3_r2_c2);
        }else  if(type==1){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
            holder.actionButton.setTextColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
            holder.actionButton.setTextAppearance(context, cn.pelranor.zsyl.qmdd.zxing.R.style.little_tag);
            holder.actionButton.setPadding(15, 10, 15, 10);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.insurance_cancel_relation);
        }else{
            holder.actionButton.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind so a recycled row never keeps the previous
        // position's id or index.
        convertView.findViewById(R.id.insurance_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddInsuranceActivity.class);
                intent.putExtra("insurance_id", insuranceId);
                ((Activity) context).startActivityForResult(intent, 1021);
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries only the position (arg1) and 1 (arg2), not the policy, so
                // the receiver has to resolve the position against the current items.
                handler.sendMessage(handler.obtainMessage(msgWhat,position,1));
            }
        });
        return convertView;
    }

    public class ViewHolder {
        //保险单位编号  保险号码 投保人  被保险人  保险类型  保险期限 是否删除
        TextView policyCodeText, policyNumberText, policyHolderText, insuredText, typeNameText, dateText;
        Button actionButton;
    }
}
