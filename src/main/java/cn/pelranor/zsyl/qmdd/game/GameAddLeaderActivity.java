/*
 * Edits one leader entry passed in as a parcelable "bean" and returns the edited bean to the
 * caller. The screen is an editable list of typed rows, and rows can take pictures, a phone
 * contact or an address from child activities. onCreate reads the extras and finishes at once if
 * the bean is missing. initList fills the adapter and stores a JSON snapshot of it in
 * originalContent, which closeActivity later compares with a fresh snapshot to decide whether to
 * ask about unsaved input. onActivityResult routes each result by request code into adapter rows,
 * and pendingPicPos remembers which row a picture pick belongs to.
 */
package cn.pelranor.zsyl.qmdd.game;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.EditListAdapter;
import app.basetype.BaseTypeUtil;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.JsonBuilder;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.data.FriendInfoLoader;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import android.text.TextUtils;

import java.util.ArrayList;

public class GameAddLeaderActivity extends NetworkTipsBaseActivity {
	
	/**
	 * Serves as the page tag in onResume and, together with sourceKey, as the storage key for
	 * getUserData, saveUserField and saveUserData.
	 */
	private final String logTag = GameAddLeaderActivity.class.getSimpleName();
	/**
	 * parentPos and pos are read from the intent and sent back unchanged with the result so the
	 * caller can find the edited entry; both become -1 when the extra is absent, so the initial 0
	 * of pos is always overwritten.
	 */
	public int parentPos=-1;
	public int pos=0;
	
	LinearLayout editListView;
    EditListAdapter adapter;
    FriendListInfo friendInfo;
    /**
     * JSON from serializeItems taken once the list is filled; closeActivity treats any difference
     * from it as unsaved input.
     */
    String originalContent;
    
	final String sourceKey="add_lead";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.edit_list_scrollview);
		
		Intent intent =getIntent();
		friendInfo =intent.getParcelableExtra("bean");
		parentPos =intent.getIntExtra("parent_pos", -1);
		pos=intent.getIntExtra("pos", -1);
		// Later code dereferences friendInfo freely, so without a bean the activity finishes
		// before any view is set up.
		if (friendInfo==null) {
			finish();
			return;
		}
		
		TextView text=(TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		text.setText(friendInfo.getGRQM());
		
		// The header's "more" button is restyled as the confirm button; its click reaches
		// LoginClick under R.id.more.
		Button editBtn=(Button) findViewById(R.id.more);
		editBtn.setText(R.string.ok_btn);
		editBtn.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		editBtn.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		editBtn.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		editBtn.setPadding(15, 10, 15, 10);
        editBtn.setVisibility(View.VISIBLE);
		
		initList();
		
		showState(0);
	}
	
	/**
	 * 创建列表
	 */
	private void initList()
	{		
		editListView =(LinearLayout) findViewById(R.id.edit_list_view);
		editListView.setBackgroundColor(Color.WHITE);
		editListView.setPadding((int)(AppState.screenScale*2.0f), 0, (int)(AppState.screenScale*2.0f), 0);
		adapter =new EditListAdapter(editListView, this, new OnItemActionListener(){

			@Override
			public void onItemAction(int parentpos, int pos) {
				// Picture picking requires mounted external storage; otherwise the tap only shows
				// a toast.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					DateTimeUtils.showToastObject(GameAddLeaderActivity.this, getString(R.string.confirm_sdcard_exist));
				} else {
					// Rows in state 4, 8 or 104 open the picture dialog with their current images.
					// Any other row tapped with parentpos -1 opens it with nothing preselected.
					// pendingPicPos keeps the row so onActivityResult can write the pick back.
					if(pos!=-1&&(adapter.items.get(pos).getState()==4||
							adapter.items.get(pos).getState()==8||
							adapter.items.get(pos).getState()==104)){
						pendingPicPos=pos;
						PictureUtils.showPickDialog(GameAddLeaderActivity.this, adapter.items.get(pos).getImgs(), 1, 0);
					} else if(pos!=-1&&parentpos==-1){
						pendingPicPos=pos;
						PictureUtils.showPickDialog(GameAddLeaderActivity.this, null, 1, 0);
					}
				}
			}
        });
		
        // The rows are built by FriendInfoLoader from the user data stored under this tag and key
        // plus the passed bean.
        ArrayList<BaseTypeInforBean> list= FriendInfoLoader.load(getUserData(logTag,sourceKey), sourceKey,friendInfo);
        adapter.replaceItems(list, false);
        // The snapshot must come after replaceItems; taken earlier it would never match, and every
        // back press would prompt.
        originalContent=serializeItems();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.more:
			// Nothing is returned while validation of the rows fails.
			if (!BaseTypeUtil.validate(this,adapter.items))
				return;
			Intent intent=new Intent();		
			// The mapping is positional: row 1 becomes GF_NAME, row 2 Initial, row 3 the avatar
			// image, so the loader's row order must not change; rows 1 and 2 are also where a
			// picked contact's name and number are written.
			friendInfo.setGF_NAME(adapter.items.get(1).getTitle());
			friendInfo.setInitial(adapter.items.get(2).getTitle());
			friendInfo.setTX(adapter.items.get(3).getImg());		
			intent.putExtra("bean", friendInfo);
			intent.putExtra("pos", pos);
			intent.putExtra("parent_pos", parentPos);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRetry() {
		
	}

	@Override
	public void handleCustomMessage(Message msg) {
		
	}

	@Override
	protected boolean closeActivity(boolean isButton) {
		// Captured as final so the keep button saves exactly the content that differed when the
		// dialog opened.
		final String content=serializeItems();
		// Unchanged content: with isButton false the activity finishes and false is returned; with
		// isButton true, true is returned and nothing finishes. Changed content shows the dialog
		// and returns false in both cases.
		if (originalContent.equals(content)) {
			if (!isButton) {
				finish();
			}
			return isButton;
		}
		dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_prompt),
				getString(R.string.retain_btn),
				getString(R.string.delete_btn), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keep button stores the serialized content under tag and key; the
						// other button calls saveUserData with only tag and key. Both then finish.
						saveUserField(content,logTag,sourceKey );
						if (dialog != null) {
							dialog.dismiss();
						}
						GameAddLeaderActivity.this.finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveUserData(logTag,sourceKey );
						if (dialog != null) {
							dialog.dismiss();
						}
						GameAddLeaderActivity.this.finish();
					}

				});
		return false;
	}
	/**
	 * Builds JSON keyed by each row's type_key, with the value chosen by state: 7 uses the single
	 * image, 8 and 104 the image list joined by commas, all others the title. A state 8 row
	 * holding a.jpg and b.jpg contributes "a.jpg,b.jpg".
	 */
	public String serializeItems()
	{
		ArrayList<BaseTypeInforBean> items=new ArrayList<>();
		items.addAll(adapter.items);
		JsonBuilder builder=new JsonBuilder();
		for (int i = 0; i < items .size(); i++) {
			switch (items .get(i).getState()) {
			case 7:
				builder.put(items .get(i).getType_key(), items .get(i).getImg(), 0);
				break;
			case 8:
			case 104:
				builder.put(items .get(i).getType_key(), TextUtils.join(",", items .get(i).getImgs()), 0);
				break;	
			default:
				builder.put(items .get(i).getType_key(), items .get(i).getTitle(), 0);
				break;
			}
		}
		return builder.build();
	}

	/**
	 * Row index recorded by the picture-dialog listener before the pick starts; stays -1 until a
	 * row is tapped.
	 */
	int pendingPicPos=-1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1003:
			// Code 1003 returns a "pic" list: more than one path replaces the row's images through
			// setItemImages, exactly one goes to setItemImage. A three-path list takes the first
			// branch; a one-path list takes the second.
			if (data != null && data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
				String s= data.getStringArrayListExtra("pic").get(0);
				ArrayList<String> imgs=data.getStringArrayListExtra("pic");
				if(imgs.size()>1){
					adapter.setItemImages(imgs, pendingPicPos);
					return;
					
				}
				adapter.setItemImage(s,pendingPicPos);
			}
			break;
		case 1004:
			if(data != null){
				// Code 1004 carries a single path; null becomes empty and a blank path leaves the
				// row untouched.
				String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
				if (pic.trim().length() > 0) {
					adapter.setItemImage(pic,pendingPicPos);
				}
			}
			break;
		case 1013:
			ContentResolver cr = getContentResolver();
			boolean res=true;
			Cursor c = null;
			String content = "";
			String content2 = "";
			// Code 1013 is a contact pick: the display name and _ID come from the contact, then
			// the first phone number is looked up by CONTACT_ID.
			c = cr.query(data.getData(), null, null, null, null);
			if (c.moveToFirst()) {
				content = c.getString(c
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String id = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				c.close();
				c = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { String.valueOf(id) }, null);
				if (c.moveToNext()) {
					content2 = c.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				c.close();
				// Removes runs of spaces from the number, so "138 0000 0000" becomes
				// "13800000000".
				content2=content2.replaceAll(" +", "");
				// Name goes to row 1 and number to row 2; an empty value leaves its row as is and
				// sets res false so a toast follows, and reset redraws the list afterwards.
				if(content.trim().length()>0){
					adapter.items.get(1).setTitle(content);
				}else
					res=false;
				if(content2.length()>0){
					adapter.items.get(2).setTitle(content2);
				}else
					res=false;
				adapter.reset();
			} else {
				// With no contact row the cursor is just closed; res stays true, so no toast
				// appears.
				c.close();
			}
			if (!res) {
				DateTimeUtils.showToastObject(this, R.string.address_get_contract_fail);
			}
			break;
		case 1011:
			if (data != null) {
				int type = data.getIntExtra("type_position", -1);
				// type_position names the target row; the stored value joins area, address and
				// lat_lng with the separate string, while addressStr is the displayed text.
				if (type != -1) {
					adapter.setAddressResult(data, type);
					final String mapPosition=data.getStringExtra("lat_lng");
					final String area=data.getStringExtra("area");
					final String address=data.getStringExtra("address");
					final String addressStr=data.getStringExtra("address_str");
					
					StringBuffer buffer=new StringBuffer(area);
					buffer.append(getString(R.string.separate)).append(address).append(getString(R.string.separate)).append(mapPosition);
					TextUtils.split(area, ",");
					TextUtils.split(mapPosition, ",");
					adapter.setAddress(addressStr,buffer.toString(), type);
				}
			}
			break;
		case 1021:
			// Code 1021 reports success, stores the current user data and closes.
			setResult(RESULT_OK);
			saveUserData(logTag,sourceKey );
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases row views and adapter contents; the null checks cover a finish before initList
		// ran.
		if (editListView != null)
			editListView.removeAllViews();
        if (adapter != null) {
            adapter.clear();
        }
		editListView=null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the current page on every resume.
		AppState.currentPageTag=logTag;
	}
}
