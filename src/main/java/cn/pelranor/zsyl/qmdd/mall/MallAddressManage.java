/*
 * Presents a form for one shipping address and submits it through MallAddAddressTask: consignee,
 * mobile number, region, street detail and whether it is the default. The intent extra "no" picks
 * the mode: 1 fills the form from the caller's extras for editing, and any other value starts a
 * new address and restores a draft stored under "MallAddressManage"/"datas". onCreate fills
 * addressInfo, binds the views and then calls fillForm, whose refreshDefaultState takes the
 * edit-mode baseline that closeActivity later compares with buildSaveData. Saving runs the task on
 * its own thread, and handler closes the wait dialog, shows the returned text and, on success,
 * finishes with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.ui2.JsonMapList;
import app.mall.loader.MallAddAddressTask;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends MyBaseActivity, which supplies the closeActivity and cLoginClick hooks and the
 * getUserData, saveUserField and saveUserData storage calls used below.
 */
public class MallAddressManage extends MyBaseActivity {
   private final String tag = MallAddressManage.class.getSimpleName();

   EditText nameEdit;
   EditText addressEdit;
   EditText phoneEdit;
   CheckBox defaultYesBox;
   CheckBox defaultNoBox;

   /**
    * Region text shown on the region button; starts empty and is replaced by the caller's extras,
    * a draft or the picker result, with "|" removed when it comes from the picker.
    */
   String regionName = "";
   String fullAddress;
   /**
    * Region code sent with the address; saveAddress refuses to submit while it is "0".
    */
   public String regionId;
   /**
    * "0" marks the address as default and "1" as not; new addresses start at "0", and edited ones
    * take the "tole" extra, or "1" when it is absent.
    */
   String defaultFlag;

   /**
    * 1 means editing an existing address and any other value adding a new one; it selects both
    * whether a baseline snapshot is taken and which close dialog appears.
    */
   private int mode;
   Button regionButton;

   /**
    * Text colours for the two default checkboxes: the checked one is orange, the other gray.
    */
   int orangeColor;
   int grayColor;

   MallAddressInfo addressInfo;

   /**
    * Edit-mode baseline from buildSaveData; it stays null in add mode, where closeActivity never
    * reads it.
    */
   String initialSnapshot;

   Thread saveThread;

   /**
    * Set to true by buildSaveData whenever any of the four fields holds text; nothing here resets
    * it.
    */
   boolean dataChanged = false;

   InputMethodManager inputMethodManager;

   /**
    * One dialog is tracked at a time, either the wait dialog during a save or a close prompt; it
    * is dismissed before being replaced and when the activity is destroyed.
    */
   Dialog progressDialog;

   /**
    * Attached only to addressEdit: on Done, Next or Enter it hides the soft keyboard and returns
    * true, so the editor does no default handling of the action.
    */
   TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
         if ((actionId == EditorInfo.IME_ACTION_DONE)
               || (actionId == EditorInfo.IME_ACTION_NEXT)
               || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            // The keyboard can only be hidden through the focused view's window token, so nothing
            // happens when no view has focus.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
               inputMethodManager.hideSoftInputFromWindow(MallAddressManage.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
         }
         return false;
      }
   };

   /**
    * Copies addressInfo into the views; must run after the views and colours are looked up in
    * onCreate, since refreshDefaultState uses both.
    */
   private void fillForm() {
      regionId = addressInfo.getRegion_id();
      String region_name = addressInfo.getRegion_name();
      region_name = region_name.replace("\\|", "");
      regionButton.setText(region_name);

      addressEdit.setText(addressInfo.getAddress_xx());

      nameEdit.setText(addressInfo.getConsignee());
      phoneEdit.setText(addressInfo.getPhone_mob());

      refreshDefaultState();
   }

   // 刷新显示是否是默认地址
   private void refreshDefaultState() {
      if (defaultFlag.equals("0")) {
         addressInfo.setTolerant(defaultFlag);
         defaultYesBox.setChecked(true);
         defaultYesBox.setTextColor(orangeColor);
         defaultNoBox.setChecked(false);
         defaultNoBox.setTextColor(grayColor);
      } else {
         addressInfo.setTolerant(defaultFlag);
         defaultYesBox.setChecked(false);
         defaultYesBox.setTextColor(grayColor);
         defaultNoBox.setChecked(true);
         defaultNoBox.setTextColor(orangeColor);
      }

      // In edit mode the baseline is taken once, after the fields are filled. The snapshot holds no
      // default flag, so toggling alone never makes closing ask to save.
      if (mode == 1 && initialSnapshot == null) {
         initialSnapshot = buildSaveData();
      }
   }

   // 拼装快照,与初始值进行比较
   public String buildSaveData() {
      JsonMapList snapshot = new JsonMapList();

      String name = nameEdit.getText().toString();
      String phone_mob = phoneEdit.getText().toString();
      String addrmName = regionButton.getText().toString();
      String addr = addressEdit.getText().toString();

      // 如果都是空的话,就不保存快照了
      if (name != null && !name.equals("") || name != null && !name.equals("") || phone_mob != null && !phone_mob.equals("")
            || phone_mob != null && !phone_mob.equals("") || addrmName != null && !addrmName.equals("") || addrmName != null
            && !addrmName.equals("") || addr != null && !addr.equals("") || addr != null && !addr.equals("")) {

         dataChanged = true;

         snapshot = new JsonMapList();

         snapshot.put2("addrm_name", name, 0);
         snapshot.put2("addrm_telephone", phone_mob, 0);
         snapshot.put2("addrm_area", addrmName, 0);
         snapshot.put2("addrm_id", regionId, 0);
         snapshot.put2("addrm_addr", addr, 0);
      }
      return snapshot.toJson();
   }

   /**
    * Validates the trimmed fields, copies them into addressInfo and starts MallAddAddressTask,
    * whose outcome arrives later in handler. If the name, street or phone is empty or regionId is
    * "0", only a toast is shown and nothing is sent.
    */
   private void saveAddress() {
      String name = nameEdit.getText().toString().trim();
      String address = addressEdit.getText().toString().trim();
      String telphone = phoneEdit.getText().toString().trim();

      // 非空检测
      if (!name.equals("") && !address.equals("") && !telphone.equals("") && !regionId.equals("0")) {
         addressInfo.setConsignee(name);
         addressInfo.setPhone_mob(telphone);
         addressInfo.setAddress_xx(address);
         // 完整地址
         fullAddress = regionName.replace("\\|", "") + address;
         addressInfo.setAddress(fullAddress);
         // 其他无变化
         addressInfo.setRegion_id(regionId);

         addressInfo.setRegion_name(regionName);
         addressInfo.setTolerant(defaultFlag);

         // Only one dialog is tracked, so any earlier one is closed before the wait dialog
         // replaces it.
         if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
         }
         progressDialog = DialogUtil.showWaitDialogWithMessage(MallAddressManage.this, "");

         // The task runs on its own thread and posts its result to handler, which closes this wait
         // dialog.
         saveThread = new MallAddAddressTask(addressInfo, handler, 0);
         saveThread.start();
      } else {
         DateTimeUtils.showToastResourceShort(MallAddressManage.this, R.string.fill_name_location_address_telephone_so_on);
      }
   }

   /**
    * Decides what closing does and returns false whenever it has shown a dialog. In edit mode the
    * current snapshot is compared with initialSnapshot: a difference asks whether to save;
    * otherwise the page closes at once, finishing here only when back is false and returning back.
    * In add mode the user is always asked whether to keep the form as a draft.
    */
   @Override
   protected boolean closeActivity(boolean back) {
      // 关闭的时候是看到的所有字段进行比较,与初始进行比较
      final String data = buildSaveData();
      if (mode == 1) {
         if (!initialSnapshot.equals(data)) {

            progressDialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_data_ask),
                  getString(R.string.save_btn), getString(R.string.delete_btn),

                  new View.OnClickListener() { // 保存
                     @Override
                     public void onClick(View view) {
                        if (progressDialog != null) {
                           progressDialog.dismiss();
                        }
                        // If validation fails, saveAddress only shows a toast, so the page stays
                        // open.
                        saveAddress();
                     }
                  },
                  new View.OnClickListener() { // 不保存草稿
                     @Override
                     public void onClick(View view) {
                        if (progressDialog != null) {
                           progressDialog.dismiss();
                        }
                        finish();
                     }
                  });

            return false;
         } else {
            if (!back) {
               finish();
            }
            return back;
         }
      } else {
         progressDialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_prompt),
               getString(R.string.retain_btn), getString(R.string.delete_btn),

               new View.OnClickListener() { // 保存草稿
                  @Override
                  public void onClick(View view) {
                     // Stores the snapshot taken when the prompt opened, which onCreate restores
                     // the next time the page opens in add mode.
                     saveUserField(data, "MallAddressManage", "datas");
                     if (progressDialog != null) {
                        progressDialog.dismiss();
                     }
                     finish();
                  }
               }, new View.OnClickListener() { // 不保存草稿
                  @Override
                  public void onClick(View view) {
                     // Calls the two-argument saveUserData on the same key instead of storing the
                     // snapshot.
                     saveUserData("MallAddressManage", "datas");
                     if (progressDialog != null) {
                        progressDialog.dismiss();
                     }
                     finish();
                  }
               });
      }
      return false;
   }

   /**
    * Routes clicks by view id: submit, the two default checkboxes and the region picker.
    */
   @Override
   public void cLoginClick(View view) {
      int id = view.getId();
      switch (id) {
         case R.id.addrm_ok:
            // 提交表单
            saveAddress();

            break;
         case R.id.addrm_default_no:
            // 设置和取消默认地址
            if (defaultFlag.equals("0")) {
               defaultFlag = "1";
               refreshDefaultState();
            }

            break;
         case R.id.addrm_default_yes:
            if (defaultFlag.equals("1")) {
               defaultFlag = "0";
               refreshDefaultState();
            }

            break;
         case R.id.addrm_area:
            // Opens the region picker with empty current values and a parent code of "0"; the
            // answer comes back under request code 1011.
            Intent intent = new Intent();
            intent.putExtra("area_str", "");
            intent.putExtra("area_code", "");
            intent.putExtra("parent_code", "0");
            intent.putExtra("parent_type", 1);
            intent.setClass(this, RegionSelectActivity.class);
            startActivityForResult(intent, 1011);

            break;
         default:
            break;
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Any result other than RESULT_OK is ignored, so cancelling a picker leaves the form
      // unchanged.
      if (resultCode != Activity.RESULT_OK)
         return;

      // 如果从地区选择界面返回则设置地区名称
      if (requestCode == 1011 && data != null) {
         regionId = data.getStringExtra("area_code");

         // 页面显示的地址名称
         String area_str = FormatUtils.nullToEmpty(data.getStringExtra("area_str"));
         // For example "X|Y" becomes "XY"; the button shows this text, and saveAddress builds the
         // full address from it.
         regionName = area_str.replace("|", "");

         regionButton.setText(regionName);
      }
      // 从通讯录返回
      else if (requestCode == 1013) {
         // Cleared when the contact has no usable name or number; the toast below then reports the
         // failure, while whichever field was found is still filled.
         boolean getSuccess = true;

         Cursor cursor = null;
         ContentResolver reContentResolverol = getContentResolver();
         Uri contactData = data.getData();
         cursor = reContentResolverol.query(contactData, null, null, null, null);

         // 获取联系人姓名、电话
         if (cursor.moveToFirst()) {
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            cursor.close();

            Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            String phoneNumber = phone.moveToNext() ? phone.getString(phone
                  .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) : "";
            phone.close();

            if (username.trim().length() > 0) {
               nameEdit.setText(username);
            } else
               getSuccess = false;

            // Strips spaces and hyphens, e.g. "12 34-56" becomes "123456".
            phoneNumber = phoneNumber.replaceAll(" +", "");
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            if (phoneNumber.length() > 0) {
               phoneEdit.setText(phoneNumber);
            } else
               getSuccess = false;

         } else {
            cursor.close();
         }

         if (!getSuccess) {
            DateTimeUtils.showToastResource(MallAddressManage.this, R.string.address_get_contract_fail);
         }
      }
   }

   /**
    * Reads the mode and the address data before any view is bound, then looks up the views and
    * finally calls fillForm.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mall_addr_manage);

      TextView t = (TextView) findViewById(androidx.media.R.id.title);
      AppState.currentPageTag = tag;

      Intent intent = getIntent();
      // A missing extra gives 0, i.e. add mode.
      mode = intent.getIntExtra("no", 0);
      addressInfo = new MallAddressInfo();
      // 如果是编辑模式
      if (mode == 1) {
         t.setText(R.string.mall_addr);

         regionId = intent.getStringExtra("area_id");
         regionName = intent.getStringExtra("addr_area");
         regionName = FormatUtils.nullToEmpty(regionName);
         fullAddress = intent.getStringExtra("addr_");

         defaultFlag = intent.getStringExtra("tole");
         defaultFlag = defaultFlag == null ? "1" : defaultFlag;

         addressInfo.setAddr_id(intent.getStringExtra("addr_id"));
         addressInfo.setConsignee(intent.getStringExtra("addr_name"));
         addressInfo.setRegion_id(regionId);
         addressInfo.setRegion_name(regionName);
         addressInfo.setAddress_xx(intent.getStringExtra("addr_xx"));
         addressInfo.setAddress(fullAddress);
         addressInfo.setPhone_mob(intent.getStringExtra("tel_phone"));
         addressInfo.setTolerant(defaultFlag);

      } else {
         // 新建状态默认是设置成默认值的
         defaultFlag = "0";
         t.setText(R.string.mall_addr_add);
         // 从草稿中获取
         String jsonStr = getUserData("MallAddressManage", "datas");
         JSONArray jsonArray = JsonBeanUtil.parseJsonArray(jsonStr);
         if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject obj = JsonBeanUtil.getJsonObjectAt(jsonArray, 0);
            regionId = JsonBeanUtil.getString(obj, "addrm_id");
            regionName = JsonBeanUtil.getString(obj, "addrm_area");
            // The region text is used as both the region name and the full address.
            fullAddress = JsonBeanUtil.getString(obj, "addrm_area");

            // A draft is of a new address, which has no id yet; "addrm_id" holds its region id.
            addressInfo.setAddr_id("");
            addressInfo.setConsignee(JsonBeanUtil.getString(obj, "addrm_name"));
            addressInfo.setRegion_id(regionId);
            addressInfo.setRegion_name(regionName);
            addressInfo.setAddress(fullAddress);
            addressInfo.setAddress_xx(JsonBeanUtil.getString(obj, "addrm_addr"));
            addressInfo.setPhone_mob(JsonBeanUtil.getString(obj, "addrm_telephone"));
         }
      }

      inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

      regionButton = ((Button) (findViewById(R.id.addrm_area)));
      // 地址详情
      addressEdit = ((EditText) (findViewById(R.id.addrm_addr)));
      // 收货人姓名
      nameEdit = ((EditText) (findViewById(R.id.addrm_name)));
      // nameEdit and phoneEdit move on with Next; only addressEdit gets the listener that hides
      // the keyboard.
      nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      addressEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
      addressEdit.setOnEditorActionListener(editorActionListener);
      // 移动电话
      phoneEdit = ((EditText) (findViewById(R.id.addrm_telephone)));
      phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

      defaultYesBox = ((CheckBox) (findViewById(R.id.addrm_default_yes)));
      defaultNoBox = ((CheckBox) (findViewById(R.id.addrm_default_no)));
      // Resolved before fillForm, which colours the checkboxes with them.
      grayColor = getResources().getColor(R.color.gray_909090);
      orangeColor = getResources().getColor(R.color.orange_ff7e00);

      // 初始化页面显示,恢复草稿
      fillForm();
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppState.currentPageTag = tag;
   }

   /**
    * Receives the save result: it closes the wait dialog and, when what is 0, shows msg.obj as a
    * toast; arg1 0 returns RESULT_OK to the caller and closes, while any other arg1 leaves the
    * form open for another try.
    */
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         try {
            if (progressDialog != null) {
               progressDialog.dismiss();
               progressDialog = null;
            }

            if (msg.what == 0) {
               String result = msg.obj.toString();
               DateTimeUtils.showToastText(MallAddressManage.this, result);
               if (msg.arg1 == 0) {
                  // 操作成功时,需要关闭当前页面并将此次保存的结果返回给上一页面
                  setResult(Activity.RESULT_OK);
                  finish();
               }
            }
            super.handleMessage(msg);
         } catch (Exception caught) {
            ;
         }
      }
   };

   /**
    * Dismisses any dialog still showing so that it does not outlive the activity's window.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();

      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }

      System.gc();
   }
}
