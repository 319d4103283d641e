/*
 * Shows the user's shipping addresses in a pull-to-refresh list and hands one back to the caller.
 * onCreate and every refresh call onRetry, which starts AddressListTask; handleCustomMessage then
 * fills AddressAdapter with the result or shows an error state. Tapping a row returns that
 * address, and the row's edit button opens MallAddressManage in edit mode while the header button
 * opens it in add mode, both with request code 1015. A successful return from either reloads the
 * list with returnOnLoad set, so a list that then holds exactly one address is returned at once.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mall.loader.AddressListTask;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

/**
 * Lists the user's addresses and returns the chosen one both in the result intent and in
 * AppState.mallAddressInfo.
 */
public class MallAddressSelect extends NetworkTipsBaseActivity {

   private final String tag = MallAddressSelect.class.getSimpleName();

   Thread loadThread;
   MsgListView listView;

   /**
    * Id of the address shown as checked, from the "address_id" extra; empty when absent.
    */
   String addressId;
   AddressAdapter adapter;

   /**
    * Taken from the "tag" extra; with 2, leaving the page returns the first listed address.
    */
   int mode = 0;

   /**
    * Set after MallAddressManage reports success, so the next load auto-returns a lone address.
    */
   boolean returnOnLoad = false;

   private void openAddAddress() {

      Intent intent = new Intent();
      intent.putExtra("no", 0);

      intent.setClass(this, MallAddressManage.class);
      startActivityForResult(intent, 1015);
   }

   /**
    * Used for both the back button and the back key. Only in mode 2 with a non-empty list is the
    * first item returned and stored in AppState; otherwise no result is set and the caller gets
    * RESULT_CANCELED.
    */
   private void finishWithSelection() {
      if (mode == 2 && adapter.items.size() > 0) {
         AppState.mallAddressInfo = (MallAddressInfo) adapter.items.get(0);
         Intent intent = new Intent();
         intent.putExtra("address", (MallAddressInfo) adapter.items.get(0));
         setResult(RESULT_OK, intent);
      }
      finish();
   }

   /**
    * Finishes right after setting the result, so it ends this page whether called from a row tap
    * or from an auto-return after loading.
    */
   private void returnAddress(MallAddressInfo info) {
      Intent intent = new Intent();
      AppState.mallAddressInfo = info;
      intent.putExtra("address", info);
      setResult(RESULT_OK, intent);
      finish();
   }

   @Override
   public void LoginClick(View view) {
      int id = view.getId();
      switch (id) {
         case R.id.more:
            openAddAddress();
            break;
         case R.id.back:
            finishWithSelection();
            break;
      }
   }

   /**
    * Handles results of AddressListTask, which reports with what 0. On arg1 0 with an ArrayList
    * the list replaces the adapter's data; otherwise the cache is cleared and msg.obj is shown as
    * an error message. arg1 -100 first takes the error branch and then switches to state 1, the
    * network notice. The refresh indicator is ended in both cases.
    */
   @Override
   public void handleCustomMessage(Message msg) {
      AppState.logEvent(tag, msg.what + "   page=" + tag);
      if (dialog != null)
         dialog.dismiss();

      if (msg.what == 0) {
         loadThread = null;
         if (dialog != null) {
            dialog.dismiss();
            dialog = null;
         }

         // 成功刷新数据的时候
         if (msg.arg1 == 0 && msg.obj instanceof ArrayList) {
            ArrayList list = (ArrayList) msg.obj;
            adapter.setList(list);
            // Only an auto-return after adding or editing; with two or more addresses the user
            // still chooses.
            if (adapter.items.size() == 1 && returnOnLoad) {
               returnAddress((MallAddressInfo) adapter.items.get(0));
            }
            showState(0);
         } else {
            adapter.clearCache();
            showStateWithMessage(2, msg.obj.toString());
         }
         listView.completeRefresh(true);

         if (msg.arg1 == -100) {
            // 显示网络状态方面的提醒
            showState(1);
         }
      }
   }

   /**
    * Replaces any open dialog with a wait dialog and starts a fresh AddressListTask, whose result
    * arrives in handleCustomMessage.
    */
   @Override
   public void onRetry() {
      if (dialog != null) {
         dialog.dismiss();
         dialog = null;
      }
      dialog = DialogUtil.showWaitDialog(this);
      loadThread = new AddressListTask(handler, 0);
      loadThread.start();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (resultCode != Activity.RESULT_OK)
         return;

      // Reached after MallAddressManage finished with RESULT_OK, both for a new address and for an
      // edit.
      if (requestCode == 1015) {
         returnOnLoad = true;
         onRetry();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addHeadView(R.layout.header_view_right_btn);

      setContentLayout(R.layout.refresh_listview_divider_dark_line);

      Intent intent = getIntent();
      addressId = FormatUtils.nullToEmpty(intent.getStringExtra("address_id"));

      mode = intent.getIntExtra("tag", 0);

      TextView title = (TextView) findViewById(androidx.media.R.id.title);
      title.setText(R.string.mall_addr);

      Button btn = (Button) findViewById(R.id.more);
      btn.setText(R.string.mall_addr_add_btn);

      listView = (MsgListView) findViewById(R.id.refresh_listview);

      adapter = new AddressAdapter(this);
      listView.setAdapter(adapter);

      // Pull-to-refresh reloads through onRetry; touches go to TouchUtils and scroll events are
      // ignored.
      listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            onRetry();
         }

         @Override
         public void onTouch(MotionEvent event) {
            TouchUtils.handleTouch(this, event);
         }

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         }
      });
      onRetry();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (adapter != null)
         adapter.clearCache();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Cleared before the base handler runs; the back key itself is handled in the switch below.
      backKeyEnabled = false;
      super.onKeyDown(keyCode, event);

      AppState.logEvent(tag, "onKeyDown = " + keyCode);
      switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
            // Consumes the back key; other keys return false after the base handler has run.
            finishWithSelection();
            return true;
      }
      return false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppState.currentPageTag = tag;
   }

   /**
    * Binds MallAddressInfo items from the inherited items list into rows, reusing each row's views
    * through AddressViewHolder.
    */
   class AddressAdapter extends RecycledViewAdapter {
      private Context context;
      private LayoutInflater inflater;

      public AddressAdapter(Context context) {
         this.context = context;
         inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         AddressViewHolder holder;
         // A recycled row already carries its holder in its tag, so the view lookups run only once
         // per inflated row.
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_addr_select_listitem, null);

            holder = new AddressViewHolder();

            holder.nameView = ((TextView) convertView.findViewById(R.id.mall_addr_name));
            holder.areaView = ((TextView) convertView.findViewById(R.id.mall_addr_area));
            holder.phoneView = ((TextView) convertView.findViewById(R.id.mall_addr_phone));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.select_address));
            holder.defaultView = ((TextView) convertView.findViewById(R.id.mall_addr_default));

            convertView.setTag(holder);
         } else {
            holder = (AddressViewHolder) convertView.getTag();
         }

         if (position > items.size())
            return convertView;

         // Fields are read once with null turned into empty strings; the final copies are captured
         // by this bind's edit listener, so it sends this row's values even after the row view is
         // reused.
         final String addressId = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getAddr_id());
         final String name = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getConsignee());
         final String regionId = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getRegion_id());
         final String regionName = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getRegion_name());
         final String addressXx = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getAddress_xx());
         final String fullAddress = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getAddress());
         final String phone = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getPhone_mob());
         final String tolerant = FormatUtils.nullToEmpty(((MallAddressInfo) items.get(position)).getTolerant());

         holder.nameView.setText(name);
         holder.areaView.setText(fullAddress);
         holder.phoneView.setText(phone);
         // 1 表示不是默认地址
         if (tolerant.equals("0"))
            holder.defaultView.setVisibility(View.VISIBLE);
         else
            holder.defaultView.setVisibility(View.GONE);

         // The check mark follows the id passed in by the caller, not the row last tapped.
         if (addressId.equals(MallAddressSelect.this.addressId)) {
            holder.checkBox.setChecked(true);
         } else {
            holder.checkBox.setChecked(false);
         }

         TextView editBtn = (TextView) convertView.findViewById(R.id.mall_addr_edit);
         editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // These extras match those MallAddressManage reads in edit mode, and "no" set to 1
               // selects that mode.
               Intent intent = new Intent();
               intent.putExtra("gfid", AppState.userId);
               intent.putExtra("no", 1);// 通过此字段判断是修改还是新添加

               intent.putExtra("addr_id", addressId);
               intent.putExtra("addr_name", name);
               intent.putExtra("area_id", regionId);
               intent.putExtra("addr_area", regionName);
               intent.putExtra("addr_xx", addressXx);
               intent.putExtra("addr_", fullAddress);
               intent.putExtra("tel_phone", phone);
               intent.putExtra("tole", tolerant);
               intent.setClass(MallAddressSelect.this, MallAddressManage.class);
               MallAddressSelect.this.startActivityForResult(intent, 1015);
            }
         });

         RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mall_addr_select_listitem);
         layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Reads items at click time, so the row's bound position decides which address is
               // returned.
               getOwner().returnAddress((MallAddressInfo) items.get(position)); // 返回上一个页面
            }
         });

         return (convertView);
      }

      public class AddressViewHolder {
         TextView nameView;
         TextView areaView;
         TextView phoneView;
         CheckBox checkBox;
         TextView defaultView;
      }

      /**
       * Lets the row listener reach the activity's returnAddress.
       */
      final MallAddressSelect getOwner() {
         return MallAddressSelect.this;
      }
   }
}
