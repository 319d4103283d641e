/*
 * Submits a club application form on a worker thread and reports the outcome to a Handler. The
 * caller supplies the application info and a list of form items. run turns each item into request
 * parameters according to its state code, uploading images first where needed. It then posts
 * everything to the Club_apply endpoint with the login credentials from AppState. Each early
 * return and the normal end send the one message built at the start: arg1 is 0 with an Intent in
 * obj on success, and otherwise nonzero with the server's msg text or a null obj.
 */
package app.dalrizo.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledClubInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class ClubApplyThread extends Thread
{
    Handler handler;
    int what;
    SettledClubInfo info;
    /**
     * A raw list whose elements are each cast to BaseTypeInforBean in run, so any other element
     * type fails there with a ClassCastException.
     */
    ArrayList items;
    public ClubApplyThread(SettledClubInfo app, ArrayList items, Handler hand, int msg)
    {
        this.items = items;
        handler = hand;
        what = msg;
        info = app;
    }

    /**
     * Maps a club type and a field key to the upload type code passed to
     * FileUploadHelper.uploadFile. Only club types 8, 9 and 189 combined with
     * contact_id_card_face, contact_id_card_back or certificates have codes; every other pair
     * yields the empty string. For example, club type 9 with certificates gives "171".
     */
    private String getImageTypeCode(int club_type, String key_word)
    {
        String result = "";
        switch (club_type)
        {
            case 8:
            {
                if (key_word.equals("contact_id_card_face")) {
                    result = "31";
                } else if (key_word.equals("contact_id_card_back")) {
                    result = "34";
                } else if (key_word.equals("certificates")) {
                    result = "36";
                }
            }
            break;
            case 9:
            {
                if (key_word.equals("contact_id_card_face")) {
                    result = "169";
                } else if (key_word.equals("contact_id_card_back")) {
                    result = "170";
                } else if (key_word.equals("certificates")) {
                    result = "171";
                }
            }
            break;
            case 189:
            {
                if (key_word.equals("contact_id_card_face")) {
                    result = "177";
                } else if (key_word.equals("contact_id_card_back")) {
                    result = "178";
                } else if (key_word.equals("certificates")) {
                    result = "179";
                }
            }
        }
        return (result);
    }

    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        // Built before the loop with arg1 = 1 and arg2 = 1, so an early return or a null reply
        // reports failure; only a parsed error of 0 turns it into success.
        Message msg = handler.obtainMessage(what, 1, 1);
        // A null apply_id is sent as the empty string.
        params.putString("apply_id", FormatUtils.nullToEmpty(info.apply_id));
        // only_save is sent only when set; when false the key is absent rather than 0.
        if (info.only_save == true){
            params.putInt("only_save",1);
        }
        params.putInt("apply_club_gfid", AppState.userId);
        params.putInt("apply_club_weltetec", AppState.userAccount);
        params.putInt("club_type", info.club_type);
        params.putInt("individual_enterprise", info.individual_enterprise_id);
        SettledClubInfo app = info;
        int club_type = app.club_type;
        int individual_enterprise_id = app.individual_enterprise_id;
        int size = items.size();
        for (int n = 0; n < size; ++n)
        {
            int state = ((BaseTypeInforBean)items.get(n)).getState();
            int optional = ((BaseTypeInforBean)items.get(n)).getOptional();
            // Items in state 32 add nothing to the request.
            if (state == 32) {
                continue;
            }
            int type_no = ((BaseTypeInforBean)items.get(n)).type_no;
            // && binds tighter than ||, so an item is skipped when any of these holds: it is the
            // club_type row with a type_id other than -100; the club type is 8 and type_no is 189;
            // the club type is 189 and type_no is 8 or 403; or the club type is 8, type_no is 403
            // or 404, and it differs from individual_enterprise_id. With club type 8 and
            // individual_enterprise_id 403, an item with type_no 404 is skipped while one with
            // type_no 403 is kept.
            if (((BaseTypeInforBean)items.get(n)).getType_key().equals("club_type") &&
                    ((BaseTypeInforBean)items.get(n)).getType_id() != -100 ||
                    club_type == 8 && type_no == 189 || club_type == 189 &&
                    (type_no == 8 || type_no == 403) || club_type == 8 && (type_no == 403 ||
                    type_no == 404) && individual_enterprise_id != type_no) {
                continue;
            }
            // The apply_id_card value comes from AppState.realNameInfo, not from the item, and
            // only for id card types 843 and 844; the item still goes through the state handling
            // below.
            if (((BaseTypeInforBean)items.get(n)).getType_key().equals("apply_id_card")) {
                RealNameInfo realNameInfo = AppState.realNameInfo;
                if (realNameInfo.id_card_type == 843 || realNameInfo.id_card_type == 844) {
                    params.putString("apply_id_card", realNameInfo.getId_card());
                }
            }
            // State 6 sends the selected type_id as an int; a type_id of -100 sends nothing for
            // the key.
            if (state == 6 ) {
                if (((BaseTypeInforBean)this.items.get((int)n)).getType_id() != -100) {
                    params.putInt(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), ((BaseTypeInforBean)this.items.get((int)n)).getType_id());
                }
            }else if( state == 36) {
                // State 36 sends the image list it already holds, joined by commas and without any
                // upload, plus the title under the key with _name appended.
                params.putString(((BaseTypeInforBean)this.items.get(n)).getType_key(), TextHelper.joinList(((BaseTypeInforBean)this.items.get(n)).getImgs(), ","));
                params.putString(((BaseTypeInforBean)this.items.get(n)).getType_key()+"_name", ((BaseTypeInforBean)this.items.get(n)).getTitle());
            }else if (state == 7) {
                // State 7 uploads one image under the type code for this club and key and sends
                // the returned URL; a null result is sent as the empty string.
                String url = FileUploadHelper.uploadFile(((BaseTypeInforBean)this.items.get(n)).getImg(), this.getImageTypeCode(club_type, ((BaseTypeInforBean)this.items.get(n)).getType_key()), "252");
                if (url == null) {
                    url = FormatUtils.nullToEmpty(url);
                }
                params.putString(((BaseTypeInforBean)this.items.get(n)).getType_key(), url);
                // A required item (optional 0) whose upload gave no URL aborts the whole
                // submission: the failure message goes out with a null obj and no request is made.
                if (FormatUtils.nullToEmpty((String)url).length() == 0 && optional == 0 ) {
                    this.handler.sendMessage(msg);
                    return;
                }
            } else if(state == 104 ){
				// State 104 uploads each image in turn and joins only the non-empty URLs with
				// commas, so failed uploads are dropped. For example, three images where the
				// second fails give "u1,u3".
				StringBuffer code_str = new StringBuffer();
				ArrayList<String> imgs = ((BaseTypeInforBean)this.items.get(n)).getImgs();
				for (int i = 0; i < imgs.size(); i++) {
					String url = FileUploadHelper.uploadFile(imgs.get(i), this.getImageTypeCode(club_type, ((BaseTypeInforBean)this.items.get(n)).getType_key()), "252");
						if (FormatUtils.nullToEmpty(url).length() > 0) {
						if (code_str.length() > 0) {
						code_str.append(",");
					}
					code_str.append(FormatUtils.nullToEmpty(url));
				}
			}
				params.putString(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), code_str.toString());
				// A required item aborts only when no upload produced a URL, or when it had no
				// images at all.
				if (code_str.length() == 0 && optional == 0) {
				this.handler.sendMessage(msg);
				return;
			}
		}else if (state == 111 ) { // first image is sent under the type key, the others under the title
                ArrayList<String> imgs = ((BaseTypeInforBean)this.items.get(n)).getImgs();
				// Fewer than two images aborts the submission even if the item is optional.
				if( imgs.size() < 2 ){
					this.handler.sendMessage(msg);
					return;
				}
                String code_str = null;
                int s_n = 0;
                for (String img : imgs) {
                    // For the second and later images the type code is looked up with the title as
                    // the key, so it is empty unless the title is one of the three keys
                    // getImageTypeCode knows.
                    String url = FileUploadHelper.uploadFile(img, getImageTypeCode(club_type, s_n == 0 ? ((BaseTypeInforBean) this.items.get(n)).getType_key() : ((BaseTypeInforBean) this.items.get(n)).getTitle()), "252");
                    // Any single failed upload aborts here, unlike state 104, which only drops the
                    // failed image.
                    if ( url == null ) {
                        this.handler.sendMessage(msg);
                        return;
                    }
                    code_str = s_n == 0 ? FormatUtils.nullToEmpty(url) : code_str + "," + FormatUtils.nullToEmpty(url);
                    params.putString(s_n == 0 ? ((BaseTypeInforBean) this.items.get(n)).getType_key() : ((BaseTypeInforBean) this.items.get(n)).getTitle(), url);
                    s_n++;
                }
            } else if (state == 28) {
                // State 28 sends min_date under the key; for valid_until_start with date_end_none
                // 0 it also sends max_date as valid_until, so when date_end_none is nonzero only
                // the start date is sent.
                params.putString(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), ((BaseTypeInforBean)this.items.get((int)n)).min_date);
                if (((BaseTypeInforBean)this.items.get((int)n)).getType_key().equals("valid_until_start") && ((BaseTypeInforBean) this.items.get((int)n)).date_end_none == 0 ) {
                    params.putString("valid_until", ((BaseTypeInforBean)this.items.get((int)n)).max_date);
                }
            } else if (state == 11){
                // State 11 sends the img string as it is, without uploading.
                params.putString(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), ((BaseTypeInforBean)this.items.get((int)n)).getImg());
            } else if (state == 109) {
                // State 109 sends "649" when the title is "1" and "648" for any other title.
                params.putString(((BaseTypeInforBean) this.items.get(n)).getType_key(), ((BaseTypeInforBean) this.items.get(n)).getTitle().equals("1") ? "649" : "648");
            } else if (state != 21) {
                // Every remaining state except 21 sends the title text; state 21 sends nothing.
                params.putString(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), ((BaseTypeInforBean)this.items.get((int)n)).getTitle());
                // When img is non-empty, the title has a * after its first character, and the
                // title equals maskText(img), the full img value is sent in place of the masked
                // title.
                if (((BaseTypeInforBean)this.items.get((int)n)).getImg().length() > 0 && ((BaseTypeInforBean)this.items.get((int)n)).getTitle().indexOf("*") > 0 && ((BaseTypeInforBean)this.items.get((int)n)).getTitle().equals(TextHelper.maskText((String)((BaseTypeInforBean)this.items.get((int)n)).getImg()))) {
                    params.putString(((BaseTypeInforBean)this.items.get((int)n)).getType_key(), ((BaseTypeInforBean)this.items.get((int)n)).getImg());
                }
            }
        }
        // The form is posted only after every item has been handled, so all uploads have returned
        // before the request is made.
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Club_apply"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A reply without an error field counts as failure (1).
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (msg.arg1 == 0) {
                Intent result = new Intent();
                // club_id and apply_id both carry the reply's apply_id; dalrizo_type is always 0
                // here.
                result.putExtra("club_id", JsonBeanUtil.getString(json, "apply_id"));
                result.putExtra("state", JsonBeanUtil.getInt(json, "state"));
                result.putExtra("state_title", JsonBeanUtil.getString(json, "state_name"));
                result.putExtra("apply_id", JsonBeanUtil.getString(json, "apply_id"));
                result.putExtra("apply_time", JsonBeanUtil.getString(json, "apply_time"));
                result.putExtra("dalrizo_type", 0);
                msg.obj = result;
            } else {
                // On a server error obj carries the msg text; on a null reply obj stays null.
                msg.obj = JsonBeanUtil.getString(json, "msg");
            }
        }
        this.handler.sendMessage(msg);
    }

}
