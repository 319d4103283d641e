/*
 * Lists the projects of one training. Each row shows its content text and an action button whose
 * label, colour and click depend on the item's if_join, join_state and join counts, and on the
 * training's buy window compared with now. The same tests run twice: in getView to pick the label,
 * and in the click listener, which recomputes the buy state at tap time. A click can open
 * MyTrainApplyDetailActivity for an existing order, start registration through openRegistration,
 * or report the position to the ItemClickListener.
 */
package app.train.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.train.MyTrainApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainRegistrationInformationActivity;
import cn.pelranor.zsyl.qmdd.train.bean.TrainProjectInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class TrainProjectAdapter extends RecycledViewAdapter {
    Context context;
    ItemClickListener clickListener;

    private LayoutInflater inflater;

    /**
     * Colours are resolved once here so getView does not look them up for each row.
     */
    int whiteColor;
    int grayBackgroundColor;
    int grayTextColor;
    int greenColor;
    int orangeColor;

    TrainProjectInfo trainInfo;

    public TrainProjectAdapter(Context context, final TrainProjectInfo project, ItemClickListener listener) {
        this.context = context;
        this.trainInfo = project;
        this.clickListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        whiteColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        grayBackgroundColor = context.getResources().getColor(R.color.gray_fafafa);
        grayTextColor = context.getResources().getColor(R.color.gray_909090);
        greenColor = context.getResources().getColor(R.color.green_00c25e);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A position past the end returns the given view without binding.
        if (position >= items.size()) {
            return view;
        }
        TrainProjectViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.train_project_show_item, null);
            holder = new TrainProjectViewHolder();
            holder.projectTitle = (TextView) view.findViewById(R.id.tv_project);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.actionButton = (Button) view.findViewById(R.id.btn_enter);
            view.setTag(holder);
        } else {
            holder = (TrainProjectViewHolder) view.getTag();
        }
        final TrainProjectInfo.TrainEnterItem enterItem = (TrainProjectInfo.TrainEnterItem) items.get(position);
        holder.projectTitle.setText(enterItem.train_content);
        holder.contentText.setText(enterItem.getShow_content());

        // Compares now with the training's buy start and end. Only a result of 1 lets the enter
        // label show, and 2 selects the over label.
        int buyState = DateTimeUtils.compareWithNow(trainInfo.train_buy_start, trainInfo.train_buy_end);
        // An if_join of 0 shows the item's own cant_sign text in gray, and the click listener then
        // returns at once.
        if (enterItem.if_join == 0) {
            holder.actionButton.setText(enterItem.cant_sign);
            holder.actionButton.setTextColor(grayTextColor);
        } else {

            // A join_state of 2 is labelled with game_enter_alread in green, whatever the buy
            // state.
            if (enterItem.join_state == 2) {
                holder.actionButton.setText(R.string.game_enter_alread);
                holder.actionButton.setTextColor(greenColor);
            } else if (enterItem.join_state == 1 && buyState == 1 && enterItem.join_num < enterItem.max_num) {
                holder.actionButton.setText(R.string.game_enter_btn);
                holder.actionButton.setTextColor(orangeColor);
            } else {
                holder.actionButton.setTextColor(grayTextColor);
                // Fallback labels are checked in order: over when buyState is 2, then full in
                // state 1 with no seats, then the without-conditions text.
                if (buyState == 2) {
                    holder.actionButton.setText(R.string.game_enter_over_btn);
                } else if (buyState == 1 && enterItem.join_num >= enterItem.max_num) {
                    holder.actionButton.setText(R.string.game_enter_full_btn);
                } else {
                    holder.actionButton.setText(R.string.game_enter_without_conditions);
                }
            }

        }
        // A listener is set on every bind so a recycled button acts on its current item.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enterItem.if_join == 0) {
                    return;
                }
                // Recomputed rather than reused from binding, since the window may have changed
                // while the row stayed on screen.
                int buyState = DateTimeUtils.compareWithNow(trainInfo.train_buy_start, trainInfo.train_buy_end);
                if (enterItem.join_state == 2) {
                    Intent intent = new Intent(context, MyTrainApplyDetailActivity.class);
                    // The existing sign_order_num is sent under car_num with request code 1021,
                    // the same code openRegistration uses.
                    intent.putExtra("car_num", enterItem.sign_order_num);
                    ((Activity) context).startActivityForResult(intent, 1021);
                } else if (enterItem.join_state == 1 && enterItem.join_num < enterItem.max_num && buyState == 1) {
                    openRegistration(enterItem);
                } else {
                    // Reaches the listener only when buyState is not 2, the project is not full in
                    // state 1, and join_state is 3; the position is passed as both arguments.
                    if (buyState != 2 && (buyState != 1 || enterItem.join_num < enterItem.max_num)) {
                        if (enterItem.join_state == 3) {
                            clickListener.onItemClick(position, position);
                        }
                    }
                }

            }
        });

        return view;
    }

    public void openRegistration(TrainProjectInfo.TrainEnterItem enterItem) {
        Intent intent = new Intent(context, TrainRegistrationInformationActivity.class);
        // A non-empty sel_project_name picks the format that also includes the item's
        // project_name. Otherwise the shorter format with title, content and fee is used.
        if (FormatUtils.nullToEmpty(trainInfo.sel_project_name).length() > 0) {
            intent.putExtra("show_train", context.getString(R.string.train_registration_infor_show, trainInfo.train_title, enterItem.project_name, enterItem.train_content, enterItem
                    .show_fee));
        } else {
            intent.putExtra("show_train", context.getString(R.string.train_registration_infor_show2, trainInfo.train_title, enterItem.train_content, enterItem.show_fee));
        }
        // The registration screen gets its ids, money, identity and both JSON payloads directly
        // from the training and the item.
        intent.putExtra("train_id", trainInfo.train_id);
        intent.putExtra("train_data_id", enterItem.id);
        intent.putExtra("show_fee", enterItem.train_money);
        intent.putExtra("train_identity", enterItem.train_identity);
        intent.putExtra("apply_data_json", trainInfo.apply_data_json);
        intent.putExtra("real_info_json", trainInfo.real_info_json);
        ((Activity) context).startActivityForResult(intent, 1021);
    }

    public class TrainProjectViewHolder {

        TextView projectTitle;
        TextView contentText;
        Button actionButton;
    }
}
