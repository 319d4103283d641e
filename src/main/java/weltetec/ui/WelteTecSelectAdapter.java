/*
 * Drives a dropdown list of accounts in which one is marked as selected. Tapping a row stores its
 * account and id as the selection, writes the account into selectedView, redraws the rows so the
 * highlight moves, and hides dropdownView. setAccounts loads a new list and preselects the first
 * entry only if nothing is selected yet. Row views are kept per position in viewCache2 instead of
 * using convertView, and clearCache empties that cache along with the base cache.
 */
package weltetec.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.login.bean.WelteTecId;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import app.text.FormatUtils;

import java.util.ArrayList;

public class WelteTecSelectAdapter extends BaseListAdapter{
    /**
     * A cached view stays bound to its position until clearCache runs, but its text, color and
     * listener are rebound on every getView call.
     */
    public SparseArray viewCache2 = new SparseArray();
    private Context context;
    private LayoutInflater inflater;
    public String selectedAccount;
    public int selectedIndex = 0;
    public String selectedId = null;
    View dropdownView;
    TextView selectedView;
    int textColorNormal;
    int textColorSelected;

    public WelteTecSelectAdapter(Context context, View dropdownView, TextView selectedView) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropdownView = dropdownView;
        this.selectedView = selectedView;
        textColorNormal = context.getResources().getColor(R.color.black_1a1a1a);
        textColorSelected = context.getResources().getColor(R.color.orange_ff9936);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the list return the passed convertView untouched, which may be null.
        if (position >= items.size()) return convertView;

        // Row views are cached per position
        View view = (View) viewCache2.get(position);
        SelectHolder viewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.select_gf, null);
            viewHolder = new SelectHolder();
            viewHolder.accountButton = (Button) view
                    .findViewById(R.id.gfzh);

            view.setTag(viewHolder);
            viewCache2.put(position, view);
        } else {
            viewHolder = (SelectHolder) view.getTag();
        }

        // Null accounts and ids become empty strings, so the equals check and the click handler
        // never see null.
        final String accountText = FormatUtils.nullToEmpty(((WelteTecId)items
                .get(position)).getAccount());
        final String idText = FormatUtils.nullToEmpty(((WelteTecId)items.get(position)).getId());
        viewHolder.accountButton.setText(accountText);
        // Selection is matched by account text, so two entries with equal account strings are both
        // highlighted.
        viewHolder.accountButton.setTextColor(accountText.equals(selectedAccount) ?textColorSelected : textColorNormal);
        viewHolder.accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = accountText;
                selectedId = idText;
                selectedView.setText(selectedAccount);
                // The rows are redrawn first so the new account is highlighted, and then the
                // dropdown is hidden.
                notifyDataSetChanged();
                dropdownView.setVisibility(View.GONE);
            }
        });
        return view;
    }

    public void setAccounts(ArrayList accounts){
        // An existing selection is kept when a new list arrives, and an empty list leaves the
        // selection as it was.
        if (accounts.size() > 0 && selectedAccount == null){
            selectedIndex = 0;
            selectedAccount = ((WelteTecId) accounts.get(0)).getAccount();
            selectedId = ((WelteTecId) accounts.get(0)).getId();
            selectedView.setText(selectedAccount);
        }
        super.setItems(accounts, true);
    }

    public class SelectHolder{
        Button accountButton;
    }

    @Override
    public void clearCache() {
        super.clearCache();
        if (viewCache2 != null){
            viewCache2.clear();
        }
    }
}
