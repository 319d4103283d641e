/*
 * Builds and submits insurance policy forms for the signed-in user. The form layout comes from a
 * bundled raw JSON resource that loadInsuranceConfig reads. getInsuranceFormFields merges that
 * layout with dropdown options fetched from the server and pre-fills the submitter id and the
 * current location. addInsurance turns such a filled list into one request, uploading images
 * first. getInsuranceDetail rebuilds the same list from stored JSON or from the server. The rest
 * are single-request list, delete, link, unlink and share calls. Every request uses AppState's
 * login id and key, and AppState.userId identifies the user. Each call blocks until requestJson
 * returns.
 */
package app.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.personal.insurance.bean.InsuranceBaseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.ui2.LocationText;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static calls to the game-info endpoint, all signed with AppState.loginSignId/stringM. Except the two
 * that return a list, each reports through mHandler with what = typeHandler and arg1 = the server
 * error code.
 */
public abstract class InsuranceApi {

	// 获取保险表单填写项
	public static ArrayList getInsuranceFormFields(String list_key) {
		// Holds one BaseTypeInforBean per entry of the local layout array for list_key. It stays
		// empty when the layout has no entries for that key, whatever the server returned.
		ArrayList arrayList = new ArrayList();
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_insurance_set");
		
		// One request returns all four option arrays. The error code defaults to 1, so a reply
		// without an error field counts as a failure.
		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		
		// 保存所有的下拉列表数据(保险类型/保险公司/证件类型/购物类型)
		ArrayList<BaseTypeBean> insuranceTypeList = new ArrayList<>();
		ArrayList<BaseTypeBean> companyTypeList = new ArrayList<>();  
		ArrayList<BaseTypeBean> idCardTypeList = new ArrayList<>();
		ArrayList<BaseTypeBean> shoppingTypeList = new ArrayList<>();
		// On failure the four option lists stay empty but are still attached below, so dropdown
		// fields keep their place in the form with no choices.
		if (error == 0) {
			// 保险分类
			JSONArray typeArr = JsonBeanUtil.getJsonArray(json, "insurance_type");
			int typeLen = typeArr.length();
			for (int k = 0; k < typeLen; k++) {
				JSONObject typeJo = JsonBeanUtil.getJsonObjectAt(typeArr, k);
				BaseTypeBean item = new BaseTypeBean();
				item.setId(JsonBeanUtil.getInt(typeJo, "id"));
				item.setTitle(JsonBeanUtil.getString(typeJo, "name"));
				item.setState(3);
				insuranceTypeList.add(item);
			}
			
			// 保险公司
			JSONArray companyArr = JsonBeanUtil.getJsonArray(json, "company");
			int companyLen = companyArr.length();
			for (int k = 0; k < companyLen; k++) {
				JSONObject companyJo = JsonBeanUtil.getJsonObjectAt(companyArr, k);
				BaseTypeBean item = new BaseTypeBean();
				item.setId(JsonBeanUtil.getInt(companyJo, "id"));
				item.setTitle(JsonBeanUtil.getString(companyJo, "name"));
				item.setState(3);
				companyTypeList.add(item);
			}
			
			// 证件类型
			JSONArray idCardArr = JsonBeanUtil.getJsonArray(json, "id_card");
			int idCardLen = idCardArr.length();
			for (int k = 0; k < idCardLen; k++) {
				JSONObject idCardJo = JsonBeanUtil.getJsonObjectAt(idCardArr, k);
				BaseTypeBean item = new BaseTypeBean();
				item.setId(JsonBeanUtil.getInt(idCardJo, "id"));
				item.setTitle(JsonBeanUtil.getString(idCardJo, "name"));
				item.setState(3);
				idCardTypeList.add(item);
			}
			
			// 购物类型
			JSONArray shoppingArr = JsonBeanUtil.getJsonArray(json, "shopping_type");
			int shoppingLen = shoppingArr.length();
			for (int k = 0; k < shoppingLen; k++) {
				JSONObject shoppingJo = JsonBeanUtil.getJsonObjectAt(shoppingArr, k);
				BaseTypeBean item = new BaseTypeBean();
				item.setId(JsonBeanUtil.getInt(shoppingJo, "id"));
				item.setTitle(JsonBeanUtil.getString(shoppingJo, "name"));
				item.setState(3);
				shoppingTypeList.add(item);
			}
		}
		
		// 获取表单内容配置
		JSONArray arr = loadInsuranceConfig(list_key);
		if (arr != null && arr.length() > 0) {
			int len = arr.length();
			
			for (int k = 0; k < len; k++) {
				BaseTypeInforBean item = new BaseTypeInforBean();
				JSONObject jo = JsonBeanUtil.getJsonObjectAt(arr, k);
				item.setId(JsonBeanUtil.getInt(jo, "type_no"));
				item.setState(JsonBeanUtil.getInt(jo, "type_state"));
				item.setType_key(JsonBeanUtil.getString(jo, "type_key"));
				item.setType_title(JsonBeanUtil.getString(jo, "type_title"));
				item.setType_notify(JsonBeanUtil.getString(jo, "type_notify"));
				item.setHide(JsonBeanUtil.getInt(jo, "hide"));
				
				// 赋值保险相关列表(保险公司/保险类型/证件类型/购物类型)
				if (item.getType_key().equals("company_name")) {
					item.setType_list(companyTypeList);
				}
				if (item.getType_key().equals("insurance_type_name")) {
					item.setType_list(insuranceTypeList);
				}
				if (item.getType_key().equals("policy_holder_id_card_type") || item.getType_key().equals("id_card_type")) {
					item.setType_list(idCardTypeList);
				}
				if (item.getType_key().equals("shopping_type")) {
					item.setType_list(shoppingTypeList);
				}
				
				// 设置提交人的信息
				if (item.getType_key().equals("submit_gfid")) {
					// These values are captured when the form is built, not when it is submitted.
					// If the user moves before submitting, the form keeps the old coordinates.
					item.setTitle(String.valueOf(AppState.userId));
				}
				if (item.getType_key().equals("longitude")) {
					item.setTitle(String.valueOf(LocationText.getLongitude()));
				}
				if (item.getType_key().equals("latitude")) {
					item.setTitle(String.valueOf(LocationText.getLatitude()));
				}
				
				arrayList.add(item);
			}
		}
		
		return arrayList;
	}

	// 添加保险 action=add_insurance
	public static void addInsurance(ArrayList sdList, Handler mHandler, int typeHandler) {
		// Each field with a non-empty type_key adds one parameter, chosen by state and key. State
		// 7 sends one uploaded image URL. The two id-card-type keys and the two gfid keys send the
		// numeric type_id. State 104 or 23 sends several uploaded URLs. Any other field sends its
		// title text. Fields with an empty key are skipped.
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "add_insurance");
		int len = sdList.size();

		for (int k = 0; k < len; k++) {
			int type_state = ((BaseTypeInforBean) sdList.get(k)).getState();
			if (!((BaseTypeInforBean) sdList.get(k)).getType_key().equals("")) {
				if (type_state == 7) {
					// The upload finishes before the insurance request is built, so each image
					// field adds a full upload round trip to this call.
					String upload = FileUploadHelper.uploadFile(((BaseTypeInforBean) sdList.get(k)).getImg(), "107", "252");
					// A null upload result goes through nullToEmpty, so the key is still added to
					// params.
					if (upload == null) {
						upload = FormatUtils.nullToEmpty(upload);
					}
					params.putString(((BaseTypeInforBean) sdList.get(k)).getType_key(), upload);
				} else if (((BaseTypeInforBean) sdList.get(k)).getType_key().equals("policy_holder_id_card_type")
						|| ((BaseTypeInforBean) sdList.get(k)).getType_key().equals("id_card_type")
						|| ((BaseTypeInforBean) sdList.get(k)).getType_key().equals("policy_holder_gfid")
						|| ((BaseTypeInforBean) sdList.get(k)).getType_key().equals("gf_id")) {// 证件类型
					// 参保人证件类型/被保人证件类型/参保人gf编号/被保人gf编号
					params.putInt(((BaseTypeInforBean) sdList.get(k)).getType_key(), ((BaseTypeInforBean) sdList.get(k)).getType_id());
				} else {
					if (type_state == 104 || type_state == 23) {// 保单所有图片
						ArrayList<String> imgs = ((BaseTypeInforBean) sdList.get(k)).getImgs();
						String imgUrl = null;

						// Uploads returning a, b and c give "a,b,c". If imgs is empty, imgUrl
						// stays null and that null is what gets put under the key.
						for (int i = 0; i < imgs.size(); i++) {
							String upload = FileUploadHelper.uploadFile(imgs.get(i), "107", "252");

							// 多张图片的地址以逗号拼接
							if (i == 0) {
								imgUrl = FormatUtils.nullToEmpty(upload);
							} else {
								imgUrl += "," + FormatUtils.nullToEmpty(upload);
							}
						}

						params.putString(((BaseTypeInforBean) sdList.get(k)).getType_key(), imgUrl);
					} else {
						params.putString(((BaseTypeInforBean) sdList.get(k)).getType_key(), ((BaseTypeInforBean) sdList.get(k)).getTitle());
					}

				}
			}
		}

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		// The message starts with arg1 = 1 and arg2 = 1, so a null response reaches the handler as
		// error 1 with no obj.
		Message msg = mHandler.obtainMessage(typeHandler, 1, 1);

		if (json == null) {
			mHandler.sendMessage(msg);
		} else {
			// On success obj is the new insurance_id and the data bundle carries policy_code. On
			// failure obj holds the server's msg and no bundle is set.
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.arg1 = error;
			if (error == 0) {
				String insurance_id = JsonBeanUtil.getString(json, "insurance_id");
				msg.obj = insurance_id;

				String policy_code = JsonBeanUtil.getString(json, "policy_code");
				JSONArray arr = JsonBeanUtil.getJsonArray(json, "game_list");

				Bundle bundle = new Bundle();
				bundle.putString("policy_code", policy_code);
				// game_list travels as JSON text, so the receiver has to parse it again.
				bundle.putString("game_list", arr.toString());
				msg.setData(bundle);
			} else {
				msg.obj = JsonBeanUtil.getString(json, "msg");
			}
			mHandler.sendMessage(msg);
		}
	}

	// 获取保单的详情
	public static void getInsuranceDetail(String insurance_id, String allInfoInsurance, Handler mHandler, int typeHandler) {

		// The layout is loaded first so the id-card-type fields already hold their option lists
		// when ids are matched to names below. The call itself makes a server request for those
		// options.
		ArrayList sdList = getInsuranceFormFields("insurance");

		// A null or empty id means the data comes from allInfoInsurance, a JSON array string of
		// which only the first object is read. No detail request is made, and arg1 is 0.
		if (FormatUtils.nullToEmpty(insurance_id).length() == 0) {
			JSONArray arr = JsonBeanUtil.parseJsonArray(allInfoInsurance);
			JSONObject jo = JsonBeanUtil.getJsonObjectAt(arr, 0);
			int len = sdList.size();
			for (int k = 0; k < len; k++) {
				String key = ((BaseTypeInforBean) sdList.get(k)).getType_key();

				// Fields with state 1 are treated as images, so their value goes to img instead of
				// title.
				if (((BaseTypeInforBean) sdList.get(k)).getState() != 1) {
					String title = JsonBeanUtil.getString(jo, key);
					int id = JsonBeanUtil.getInt(jo, key + "_id_");

					// A text field is changed only when the stored JSON has a non-empty value or a
					// positive id under key + "_id_". For key "company_name" those are
					// "company_name" and "company_name_id_". Otherwise pre-filled values such as
					// submitter and location survive.
					if (title.length() > 0 || id > 0) {
						((BaseTypeInforBean) sdList.get(k)).setTitle(title);
						((BaseTypeInforBean) sdList.get(k)).setType_id(id);
					}
				} else {
					((BaseTypeInforBean) sdList.get(k)).setImg(JsonBeanUtil.getString(jo, key));
				}
			}
			mHandler.sendMessage(mHandler.obtainMessage(typeHandler, 0, 1, sdList));
		} else {
			SecureRequestParams params = new SecureRequestParams();
			params.putString("action", "get_insurance_detail");
			params.putString("insurance_id", insurance_id);
			params.putInt("gfid", AppState.userId);

			// Here arg1 of the result carries show_type, defaulting to 0, instead of the error
			// code. The list is still sent on error or when datas is empty, holding only the
			// layout defaults.
			JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
			int show_type = JsonBeanUtil.getIntOrDefault(json, "show_type", 0);

			if (error == 0 && arr.length() > 0) {
				JSONObject jo = JsonBeanUtil.getJsonObjectAt(arr, 0);

				int len = sdList.size();
				String key;
				for (int k = 0; k < len; k++) {
					key = ((BaseTypeInforBean) sdList.get(k)).getType_key();

					// Unlike the local path, titles are overwritten without checks, so the
					// pre-filled submitter and location are replaced by the server's values.
					if (((BaseTypeInforBean) sdList.get(k)).getState() != 1) {
						((BaseTypeInforBean) sdList.get(k)).setTitle(JsonBeanUtil.getString(jo, key));
					} else {
						((BaseTypeInforBean) sdList.get(k)).setImg(JsonBeanUtil.getString(jo, key));
					}

					// An empty end date is shown as the lifetime text from the string resources.
					if (key.equals("insurance_date_end") && ((BaseTypeInforBean) sdList.get(k)).getTitle().length() == 0) {
						((BaseTypeInforBean) sdList.get(k)).setTitle(DateTimeUtils.getCurrentContext().getString(R.string.insurance_lifetime));
					}

					if (key.equals("policy_holder_id_card_type") || key.equals("id_card_type")) {
						// 设置证件类型的数据
						((BaseTypeInforBean) sdList.get(k)).setType_id(JsonBeanUtil.getInt(jo, key));

						// 取出type_list中的证件类型
						int id = JsonBeanUtil.getInt(jo, key);
						// The server stores the numeric type under the key itself. It is matched
						// against the option list to show its name, and the last match wins. With
						// no match, the title keeps the raw value set above.
						int title_list_len = ((BaseTypeInforBean) sdList.get(k)).getType_list().size();
						for (int i = 0; i < title_list_len; i++) {
							if (id == ((BaseTypeInforBean) sdList.get(k)).getType_list().get(i).getId()) {
								((BaseTypeInforBean) sdList.get(k)).setTitle(((BaseTypeInforBean) sdList.get(k)).getType_list().get(i).getTitle());
							}
						}
					}

					// 获取参保人gfid
					if (key.equals("policy_holder_gfid")) {
						// The title shows the account from a separate field, while type_id keeps
						// the numeric id. addInsurance sends type_id back for this key.
						String account = JsonBeanUtil.getString(jo, "policy_holder_weltetec");
						((BaseTypeInforBean) sdList.get(k)).setTitle(account);
						((BaseTypeInforBean) sdList.get(k)).setType_id(JsonBeanUtil.getInt(jo, key));
					}
					
					// 获取被保人gf id
					if (key.equals("gf_id")) {
						String account = JsonBeanUtil.getString(jo, "gf_account");
						((BaseTypeInforBean) sdList.get(k)).setTitle(account);
						((BaseTypeInforBean) sdList.get(k)).setType_id(JsonBeanUtil.getInt(jo, key));
					}
				}
			}

			// The list is sent as obj with arg1 = show_type and arg2 = 1.
			mHandler.sendMessage(mHandler.obtainMessage(typeHandler, show_type, 1, sdList));
		}
	}

	// 分类获取保单列表
	public static void getInsuranceList(int type, int page, int pageSize, Handler mHandler, int typeHandler) {
		// arg2 of the result echoes page so the handler can tell which page the rows belong to.
		// The list is empty on failure.
		ArrayList giList = new ArrayList();

		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_insurance_list");
		params.putInt("gfid", AppState.userId);
		params.putInt("type", type);
		params.putInt("page", page);
		params.putInt("pageSize", pageSize);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);

		if (json != null && error == 0) {

			JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
			int len = arr.length();
			for (int k = 0; k < len; k++) {
				InsuranceBaseBean ssiBean = new InsuranceBaseBean();
				// Each row's fields are copied into a fresh InsuranceBaseBean by
				// populateFromJsonObject.
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(arr, k), ssiBean);
				giList.add(ssiBean);
			}
		}

		mHandler.sendMessage(mHandler.obtainMessage(typeHandler, error, page, giList));
	}

	// 删除保单
	public static void deleteInsurance(String insurance_id, Handler mHandler, int typeHandler) {

		// Deletes one policy for the current user. The handler gets arg1 = error, arg2 = 1 and obj
		// = the server's msg.
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "delete_insurance");
		params.putInt("gfid", AppState.userId);
		params.putString("insurance_id", insurance_id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		mHandler.sendMessage(mHandler.obtainMessage(typeHandler, error, 1, msg));
	}

	// 载入本地配置信息
	private static JSONArray loadInsuranceConfig(String key) {
		// 先取出字符串
		String list_info = ApiUrls.readRawText(R.raw.insurance_json);

		// 将字符串转为JSON
		JSONObject jo = JsonBeanUtil.parseJsonObject(list_info);
		// Returns the array stored under the given key. Callers treat null or empty as no entries.
		return JsonBeanUtil.getJsonArray(jo, key);
	}

	// 取出保险类型
	public static ArrayList getInsuranceTypes() {
		// Types come from the bundled layout, not the server, and use type_id and type_title
		// instead of the server's id and name. No state is set on these items.
		ArrayList sdList = new ArrayList();

		JSONArray typeArr = loadInsuranceConfig("insurance_type");

		if (typeArr != null) {
			int typeLen = typeArr.length();
			for (int k = 0; k < typeLen; k++) {
				BaseTypeBean item = new BaseTypeBean();

				JSONObject jo = JsonBeanUtil.getJsonObjectAt(typeArr, k);
				item.setId(JsonBeanUtil.getInt(jo, "type_id"));
				item.setTitle(JsonBeanUtil.getString(jo, "type_title"));
				sdList.add(item);
			}
		}

		return sdList;
	}

	// 添加保险关联记录
	public static void relateInsurance(String insurance_id, Handler mHandler, int typeHandler) {

		// Links the policy to the current user. The reply follows the same pattern as delete: arg1
		// = error, arg2 = 1, obj = msg.
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "relate_insurance");
		params.putInt("gfid", AppState.userId);
		params.putString("insurance_id", insurance_id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		mHandler.sendMessage(mHandler.obtainMessage(typeHandler, error, 1, msg));
	}

	// 取消保险关联
	public static void cancelRelateInsurance(String insurance_id, Handler mHandler, int typeHandler) {

		// Removes that link for the current user. It uses the same request and reply shape as
		// relateInsurance.
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "cancel_relate_insurance");
		params.putInt("gfid", AppState.userId);
		params.putString("insurance_id", insurance_id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		mHandler.sendMessage(mHandler.obtainMessage(typeHandler, error, 1, msg));
	}
	
	// 分享保单给好友或群
	public static void sendInsuranceToFriend(String insurance_id, String target_gfid, String target_crowd_id, Handler mHandler, int typeHandler) {
		// The current user is the source. The target gfid and crowd id are passed through as given
		// strings, and the reply follows the same error, 1, msg pattern.
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "send_insurance_to_friend");
		params.putInt("source_gfid", AppState.userId);
		params.putString("insurance_id", insurance_id);
		params.putString("target_gfid", target_gfid);
		params.putString("crowd_id", target_crowd_id);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		mHandler.sendMessage(mHandler.obtainMessage(typeHandler, error, 1, msg));
	}
}
