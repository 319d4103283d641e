/*
 * Turns server field descriptions into BaseTypeInforBean form items, picks an input type and a row
 * layout for each item's numeric state code, and checks the filled items before submission.
 * parseBaseTypes Base64-decodes a JSON array and hands it to buildItems. buildItems reads each
 * entry's state, key, titles and optional flag and, when a values object is given, fills in the
 * entered text, selected id and image paths from it. validateAndToast then walks the same list in
 * order, skipping hidden items and items with optional 1, and stops at the first failing item,
 * showing its message as an error toast. parseTypeList separately builds a two-level category list
 * from a plain JSON array.
 */
package app.basetype;

import android.content.Context;
import android.text.InputType;

import app.api.JsonBeanUtil;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.PhoneValidator;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础发布使用的工具类
 */
public abstract class BaseTypeUtil {

    /**
     * 验证数据合法性
     */
    public static boolean validate(Context context, ArrayList<BaseTypeInforBean> data) {
        // Passes isToast true, so a failed check always shows a toast; callers that want a silent
        // check call validateAndToast with false.
        return validateAndToast(context, data, true);
    }

    /**
     * 验证数据合法性。如果不合法，则toast提示。
     */
    public static boolean validateAndToast(Context context, ArrayList<BaseTypeInforBean> data, boolean isToast) {
        // final_state stays true until one item fails; infor then holds that item's message and is
        // shown only when final_state is false.
        boolean final_state = true;
        String infor = "";
        for (BaseTypeInforBean bean : data) {
            int edit_state = bean.getState();
            //针对一些被隐藏的特殊处理
            if (bean.isHide_set()) continue;
            //可选项
            if (bean.getOptional() == 1) continue;
            // title is the entered text; the 109 branch and, for items that have a type_key, the
            // default branch call trim() on it, so items reaching them need a non-null title.
            String title = bean.getTitle();

            // The label used in messages has every '*' removed, so a type_title of 'Name*' is
            // reported as 'Name'; a null type_title becomes empty.
            String name = bean.getType_title();
            if (name == null) name = "";
            else name = name.replace("*", "");

            //必须选择的 case 代表item的code
            if (edit_state == 112) {
                // Items with optional 1 were skipped above, so this test only excludes other
                // nonzero optional values, which then pass every branch unchecked.
                if (bean.getOptional() == 0) {
                    // A null title counts as empty, so state 112 needs at least 6 characters; for
                    // example 'abc12' has 5 and fails with password_min_6.
                    if (FormatUtils.nullToEmpty(bean.getTitle()).length() < 6) {
                        infor = context.getString(R.string.password_min_6);
                        final_state = false;
                        break;
                    }
                }
            } else if (edit_state == 7) {
                if (bean.getOptional() == 0) {
                    int res = 0;
                    // The single image in img must make checkImageValid return 1; any other result
                    // fails, with the item's label inserted into the picture message.
                    res = MediaFileUtils.checkImageValid(bean.getImg());
                    if (res != 1) {
                        infor = context.getString(R.string.settled_in_applyfor_commit_pic_fail, name);
                        final_state = false;
                        break;
                    }
                }
            }
            else if (edit_state == 8 || edit_state == 23) {
                if (bean.getOptional() == 0) {
                    // States 8 and 23 only need imgs to hold at least one entry.
                    if (bean.getImgs().size() == 0) {
                        infor = context.getString(R.string.settled_in_club_infor_null, name);
                        final_state = false;
                        break;
                    }
                }
            }
            else if (edit_state == 109) {
                if (bean.getOptional() == 0) {
                    // State 109 fails when the title is empty after trimming, using a message that
                    // has no label.
                    if (title.trim().length() == 0) {
                        infor = context.getString(R.string.settled_in_input_agreement_ok);
                        final_state = false;
                        break;
                    }
                }
            }
            //记录问题图片，用于处理
            else if (edit_state == 104 || edit_state == 111) {
                if (bean.getOptional() == 0) {
                    // The image list is joined with commas by joinNonEmpty, and the item fails
                    // only when the joined string is empty.
                    String paths = TextHelper.joinNonEmpty(bean.getImgs(), ",", true);
                    if (paths.length() == 0) {
                        infor = context.getString(R.string.settled_in_applyfor_commit_pic_fail, name);
                        final_state = false;
                        break;
                    }
                }
            }
            //特殊的虚假值， 用于提示分组
            else if (edit_state == 16) {

            }
            //选择数据
            else if (edit_state == 107) {
                if (bean.getOptional() == 0) {
                    // A type_id of zero or below counts as nothing selected; this branch has no
                    // break of its own, but the check after the switch still ends the loop.
                    if (bean.getType_id() <= 0) {
                        infor = context.getString(R.string.notify_select_value, name);
                        final_state = false;
                    }
                }
            }
            //这些类型不做非空验证
            else if (edit_state == 105
                    || edit_state == 32
                    || edit_state == 21
                    || edit_state == 22
                    || edit_state == 33) {

            }
            //起止日期必需填写
            else if (edit_state == 28) {
                if (bean.getOptional() == 0) {
                    // Only min_date is tested here; a blank min_date fails with the empty-field
                    // message.
                    if (bean.min_date.trim().length() == 0) {
                        infor = context.getString(R.string.settled_in_club_infor_null, name);
                        final_state = false;
                    }
                }
            }
            //其余类型做非空验证
            else {
                if (bean.getOptional() == 0) {
                    String type_key = bean.getType_key();
                    // Items with an empty type_key get no content check; the others fail when the
                    // trimmed title is empty. States 12, 13 and 14 also land in this branch, so
                    // their emptiness is checked before the format checks below.
                    if (type_key.length() > 0 && title.trim().length() == 0) {
                        infor = context.getString(R.string.settled_in_club_infor_null, name);
                        final_state = false;
                        break;
                    }
                }
            }

            // Runs after the chain above for the same item, so for 12, 13 and 14 a format check is
            // only reached once the emptiness check has passed.
            switch (edit_state) {
                case 12:
                    if (bean.getOptional() == 0) {
                        // The number may sit in either title or img; the item passes if either one
                        // is a valid phone.
                        if (!PhoneValidator.isValidPhone(bean.getTitle())
                                && !PhoneValidator.isValidPhone(bean.getImg())) {
                            infor = context.getString(R.string.input_phone_please);
                            final_state = false;
                        }
                    }
                    break;
                case 13:
                    if (bean.getOptional() == 0) {
                        // As with phones, a valid email in either title or img is enough.
                        if (!PhoneValidator.isValidEmail(bean.getTitle()) && !PhoneValidator.isValidEmail(bean.getImg())) {
                            infor = context.getString(R.string.emailtype_error_correct_input);
                            final_state = false;
                        }
                    }
                    break;
                case 14:
                    if (bean.getOptional() == 0) {
                        // The ID card passes when normalizeIdCard gives a non-empty string for
                        // either title or img.
                        if (PhoneValidator.normalizeIdCard(bean.getTitle()).length() == 0
                                && PhoneValidator.normalizeIdCard(bean.getImg()).length() == 0) {
                            infor = context.getString(R.string.please_input_your_idcard);
                            final_state = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Ends the loop at the first failing item, including branches above that set
            // final_state without breaking, so only one message is ever shown.
            if (final_state == false) break;
        }
        if (!final_state && isToast) {
            DateTimeUtils.showErrorToast(context, infor);
        }
        return final_state;
    }

    /**
     * 解析出所有的类别数据(带上下级分类 type_list)
     */
    public static ArrayList<BaseTypeInforBean> parseTypeList(String json) {
        // Each top-level element becomes one item with state 0, the element's id, and its name
        // used both as name and as title.
        JSONArray jsonArray = JsonBeanUtil.parseJsonArray(json);
        ArrayList<BaseTypeInforBean> type_list = new ArrayList<>();
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject jobj = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
            int type_id = JsonBeanUtil.getInt(jobj, "id");
            String name = JsonBeanUtil.getString(jobj, "name");
            BaseTypeInforBean inforBean = new BaseTypeInforBean(0, type_id, name);
            inforBean.setTitle(name);
            JSONArray jarray = JsonBeanUtil.getJsonArray(jobj, "datas");
            // Children under 'datas' become BaseTypeBean entries; when 'datas' is empty,
            // setType_list is not called for that item.
            if (jarray.length() > 0) {
                ArrayList<BaseTypeBean> type = new ArrayList<>();
                for (int j = 0, length = jarray.length(); j < length; j++) {
                    JSONObject sub_obj = JsonBeanUtil.getJsonObjectAt(jarray, j);
                    // type_id and name are reused for each child; the parent bean was built before
                    // this, so overwriting them does not change it.
                    type_id = JsonBeanUtil.getInt(sub_obj, "id");
                    name = JsonBeanUtil.getString(sub_obj, "name");
                    BaseTypeBean typeBean = new BaseTypeBean(type_id, name);
                    type.add(typeBean);
                }
                inforBean.setType_list(type);
            }
            type_list.add(inforBean);
        }
        return type_list;
    }

    /**
     * 单独处理 输入文本的， Input-  需要验证，针对改一些类型
     */
    public static int getInputType(int params_type) {
        // Codes other than 12 and 13 get TYPE_TEXT_FLAG_MULTI_LINE; 12 gives the phone class and
        // 13 a text class with the email-address variation.
        int type = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        switch (params_type) {
            case 12:
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case 13:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
        }
        return type;
    }

    /**
     * 获得参数类型对应的布局号
     */
    public static int getLayoutId(int params_type) {
        // Any code not listed below keeps this default, for example getLayoutId(2) returns
        // item_basetype_no_img_detail_show.
        int layoutId = R.layout.item_basetype_no_img_detail_show;
        switch (params_type) {
            case 1:
                layoutId = R.layout.item_basetype_detail_show;
                break;
            case 3:
                layoutId = R.layout.item_basetype_only_title;
                break;
            case 4:
            case 8:
                layoutId = R.layout.item_basetype_more_img;
                break;
            //图片的选择
            case 17:
            case 104:
                layoutId = R.layout.dalrizo_pictures_choose;
                break;
            case 7:
                layoutId = R.layout.item_basetype_single_img;
                break;
            case 31:
                layoutId = R.layout.item_basetype_show_pics_right;
                break;
            case 51:
                layoutId = R.layout.item_basetype_show_pics_right_midline;
                break;
            //分割线
            case 50:
                layoutId = R.layout.item_basetype_show_midline;
                break;
            // Codes 5, 12, 13, 14 and 110 share one input row; getInputType gives 12 and 13 their
            // own keyboard types.
            case 5:
            case 12:
            case 13:
            case 14:
            case 110:
                layoutId = R.layout.item_basetype_input;
                break;
            //编辑多行文本
            case 9:
                layoutId = R.layout.item_basetype_input_more;
                break;
            case 6:
            case 10:
            case 11:
            case 19:
            case 20:
                layoutId = R.layout.item_basetype_select_notify;
                break;
            case 21:
            case 22:
                layoutId = R.layout.item_basetype_little_title;
                break;
            //特殊的虚假值， 用于提示分组
            case 16:
                layoutId = R.layout.item_prompting_title;
                break;
            case 29:
                layoutId = R.layout.item_basetype_address_area_detail;
                break;
            case 15:
                layoutId = R.layout.item_basetype_type_title;
                break;
            //最小的和最大的数字输入
            case 18:
                layoutId = R.layout.item_basetype_edit_min_max;
                break;
            // These codes share the select row already used by 6, 10, 11, 19 and 20 above.
            case 36:
            case 107:
            case 101:
            case 102:
            case 103:
            case 105:
                layoutId = R.layout.item_basetype_select_notify;
                break;
            case 26:
                layoutId = R.layout.item_basetype_selector_region;
                break;
            case 25:
                layoutId = R.layout.item_basetype_selector_drop_down_option;
                break;
            case 27:
                layoutId = R.layout.item_basetype_selector_drop_down_option_list;
                break;
            case 23:
                layoutId = R.layout.item_basetype_more_img_type23;
                break;
            case 28:
                layoutId = R.layout.item_basetype_date_limit;
                break;
            case 24:
                layoutId = R.layout.item_basetype_price_drop_down_option;
                break;
            case 112:
                layoutId = R.layout.item_basetype_input_psw;
                break;
            case 30:
                layoutId = R.layout.item_basetype_oc;
                break;
            case 111:
                layoutId = R.layout.dalrizo_input_idcard_pic;
                break;
        }
        return layoutId;
    }

    /**
     * 把字段解析成对象
     */
    public static ArrayList<BaseTypeInforBean> parseBaseTypes(String content, JSONObject json) {
        // The empty list made here is replaced by the result of buildItems.
        ArrayList<BaseTypeInforBean> lists = new ArrayList<>();
        // content must be Base64 text of a JSON array; decoding and parsing are left to
        // Base64Codec and JsonBeanUtil.
        JSONArray base_type_ary = JsonBeanUtil.parseJsonArray(Base64Codec.decode(content));
        lists = buildItems(base_type_ary, json);

        return lists;
    }

    public static ArrayList<BaseTypeInforBean> buildItems(JSONArray base_type_ary, JSONObject json) {
        ArrayList<BaseTypeInforBean> lists = new ArrayList<>();
        // A null array yields an empty list.
        int len = base_type_ary == null ? 0 : base_type_ary.length();
        for (int i = 0; i < len; i++) {
            JSONObject jobj = JsonBeanUtil.getJsonObjectAt(base_type_ary, i);

            BaseTypeInforBean infoBean = new BaseTypeInforBean();

            int type = JsonBeanUtil.getInt(jobj, "type_state");
            // hide defaults to -1, so a hide value of 0 or more, or a type_state of 3, marks the
            // item hidden, and validateAndToast then skips it.
            int not_param = JsonBeanUtil.getIntOrDefault(jobj, "hide", -1);
            if (not_param > -1 || type == 3) {
                infoBean.setHide_set(true);
            }
            // A missing type_no defaults to minus the index: at index 2 it becomes -2, while at
            // index 0 it becomes 0 and so triggers the forced-optional rule below.
            infoBean.type_no = JsonBeanUtil.getIntOrDefault(jobj, "type_no", -i);
            // The id is the item's position in the array, not a server value.
            infoBean.setId(i);
            infoBean.setState(type);
            infoBean.setType_key(JsonBeanUtil.getString(jobj, "param"));

            //参数标题
            infoBean.sel_title = JsonBeanUtil.getString(jobj, "param_title");

            infoBean.setType_title(JsonBeanUtil.getString(jobj, "type_title"));
            infoBean.setType_notify(JsonBeanUtil.getString(jobj, "type_notify"));
            //1 表示可选
            infoBean.setOptional(JsonBeanUtil.getInt(jobj, "optional"));
            // A type_no of 0 overrides the server's optional flag and makes the item optional.
            if (infoBean.type_no == 0) {
                infoBean.setOptional(1);
            }
            // Without a values object the items get no entered title, selected id or images.
            if (json != null) {
                String title = JsonBeanUtil.getString(json, infoBean.getType_key());
                infoBean.setTitle(title);
                // When param_title names a different key, the value under param is parsed as the
                // selected type_id and the shown title comes from param_title's key; for example
                // param 'city_id' with value '12' and param_title 'city' gives type_id 12 and the
                // title stored under 'city'.
                if (infoBean.sel_title.length() > 0 && !infoBean.getType_key().equals(infoBean.sel_title)) {
                    infoBean.setType_id(FormatUtils.parseInt(title));
                    infoBean.setTitle(JsonBeanUtil.getString(json, infoBean.sel_title));
                }
                // Image fields use the raw value under param held in the local title, not the text
                // from param_title.
                if (type == 1 ||
                        type == 7
                        || type == 17) {
                    // States 1, 7 and 17 store the value both as the single image and as the image
                    // list; the states below store only the list.
                    infoBean.setImg(title);
                    infoBean.setImgs(title);
                }
                if (type == 4 ||
                        type == 8
                        || type == 104
                        || type == 111
                        || type == 51
                        || type == 31) {
                    infoBean.setImgs(title);
                }
            }
            // A '*' anywhere after the key's first character forces optional 1, as in 'phone*'; a
            // key that only starts with '*' keeps the earlier value. Running last, this can raise
            // optional to 1 but never clears it.
            int optional = infoBean.getType_key().indexOf("*") > 0 ? 1 : infoBean.getOptional();
            infoBean.setOptional(optional);
            lists.add(infoBean);
        }
        return lists;
    }
}
