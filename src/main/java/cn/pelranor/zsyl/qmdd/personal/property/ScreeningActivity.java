/*
 * A filter screen that lets the user pick one transaction type and one transaction state from
 * option lists passed in the intent. It shows each list as a grid of labels through OptionAdapter.
 * Tapping a label moves the highlight to it and records its id. The confirm button returns both
 * ids with RESULT_OK, and back or the back key finishes without a result.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionRecordsinfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;

public class ScreeningActivity extends MyBaseActivity {

    private Button okButton;
    private SGridView typeGrid;
    private SGridView stateGrid;

    /**
     * Start from the ids sent by the caller, defaulting to 0 when an extra is absent, and are
     * overwritten by label clicks.
     */
    private int selectedType;
    private int selectedState;

    /**
     * Parcelable lists of TypeDatasBean and StateDatasBean; the adapters index them by grid
     * position to get ids.
     */
    ArrayList typeDatas;
    ArrayList stateDatas;
    /**
     * Set before each adapter is built; each adapter keeps its own copy, so changing it afterwards
     * does not affect an adapter already built.
     */
    private int adapterMode = 0;

    @Override
    public void LoginClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // This case and delete_friend both return the selected type and state ids with
            // RESULT_OK.
            case R.id.more://确认

                Intent intent = new Intent();

                intent.putExtra("type", selectedType);
                intent.putExtra("state", selectedState);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.delete_friend:
                Intent intent2 = new Intent();

                intent2.putExtra("type", selectedType);
                intent2.putExtra("state", selectedState);
                setResult(RESULT_OK, intent2);
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screening);

        TextView title_view = (TextView) findViewById(androidx.media.R.id.title);
        title_view.setText(R.string.filter_btn);

        Intent intent = getIntent();
        // If an id matches no option, no label in that grid starts highlighted.
        selectedType = intent.getIntExtra("type", 0);
        selectedState = intent.getIntExtra("state", 0);
        stateDatas = intent.getParcelableArrayListExtra("state_date");
        typeDatas = intent.getParcelableArrayListExtra("type_date");

        okButton = (Button) findViewById(R.id.more);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(okButton.getLayoutParams());
        vp.setMargins(0, 0, 25, 0);
        okButton.setLayoutParams(vp);
        okButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.header_bg));
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.ok_btn);

        typeGrid = (SGridView) findViewById(R.id.menu_grid);
        stateGrid= (SGridView) findViewById(R.id.menu2_grid);

        adapterMode = 1;
        ArrayList labels = new ArrayList();
        // Label i is the name of option i, so grid positions line up with the option lists used
        // for id lookups.
        for (int i = 0; i < typeDatas.size(); i++) {
            labels.add(((PersonTransactionRecordsinfo.TypeDatasBean) typeDatas.get(i)).getName());
        }
        OptionAdapter adapter = new OptionAdapter(this, labels, adapterMode);
        typeGrid.setAdapter(adapter);
        adapterMode = 2;
        ArrayList labels1 = new ArrayList();
        for (int i = 0; i < stateDatas.size(); i++) {
            labels1.add(((PersonTransactionRecordsinfo.StateDatasBean) stateDatas.get(i)).getName());
        }
        OptionAdapter adapter1 = new OptionAdapter(this, labels1, adapterMode);
        stateGrid.setAdapter(adapter1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen without setting a result, so the caller keeps its
        // filters; other keys return false after the base handling.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds option names to grid cells. Mode 1 maps positions to typeDatas, and mode 2 maps them
     * to stateDatas.
     */
    private class OptionAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList labels;
        /**
         * Holds the currently highlighted label at index 0; it is cleared before each new label is
         * added on click.
         */
        private ArrayList selectedViews;
        private int mode;

        public OptionAdapter(Activity parentAct, ArrayList labels, int mode) {
            context = parentAct;
            inflater = LayoutInflater.from(parentAct);
            this.labels = labels;
            this.selectedViews = new ArrayList();
            this.mode = mode;
        }

        public class ViewHolder {
            TextView label;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // The initial highlight is decided only when a cell is first inflated, by comparing
            // the option's id with the selected id.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.personal_bill_menu1_item, null);
                holder = new ViewHolder();

                holder.label = (TextView) convertView.findViewById(androidx.media.R.id.title);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();

                params.bottomMargin = 10;
                holder.label.setLayoutParams(params);
                if (mode == 1) {
                    if (((PersonTransactionRecordsinfo.TypeDatasBean) typeDatas.get(position)).getId() == selectedType) {
                        holder.label.setBackground(getResources().getDrawable(R.drawable.commoditydetails_a1_1080_r9_c17));
                        holder.label.setTextColor(Color.RED);
                        selectedViews.add(holder.label);
                    }
                } else if (mode == 2) {
                    if (((PersonTransactionRecordsinfo.StateDatasBean) stateDatas.get(position)).getId() == selectedState) {
                        holder.label.setBackground(getResources().getDrawable(R.drawable.commoditydetails_a1_1080_r9_c17));
                        holder.label.setTextColor(Color.RED);
                        selectedViews.add(holder.label);
                    }
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text and the click listener are set on every bind, so a recycled cell acts for its
            // new position.
            holder.label.setText((CharSequence) labels.get(position));

            final ViewHolder current = holder;
            holder.label.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {

                    // A tap on the label that is already highlighted does nothing.
                    if (selectedViews.isEmpty() || current.label != selectedViews.get(0)) {

                        current.label.setBackground(getResources().getDrawable(R.drawable.commoditydetails_a1_1080_r9_c17));
                        current.label.setTextColor(Color.RED);

                        // The previous label goes back to the plain background and black text.
                        if (!selectedViews.isEmpty()) {
                            ((TextView) selectedViews.get(0)).setBackground(getResources().getDrawable(R.drawable.commoditydetails_a1_1080_r8_c4));
                            ((TextView) selectedViews.get(0)).setTextColor(Color.BLACK);
                        }
                        selectedViews.clear();
                        selectedViews.add(current.label);

                        // Stores the id of the tapped option in the field that the confirm button
                        // returns.
                        if (mode == 1) {
                            selectedType = ((PersonTransactionRecordsinfo.TypeDatasBean) typeDatas.get(position)).getId();
                        } else if (mode == 2) {
                            selectedState = ((PersonTransactionRecordsinfo.StateDatasBean) stateDatas.get(position)).getId();
                        }
                    }

                }
            });

            return convertView;
        }
    }
}
