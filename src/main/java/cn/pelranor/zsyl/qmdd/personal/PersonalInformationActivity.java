/*
 * Shows and edits the signed-in user's personal profile: nickname, contact details, sex, birth
 * date, area, nation, interests, body and health fields, guardian and a bareheaded photo. onCreate
 * builds the views, then loadTask fetches the profile, the nation list and any saved draft on a
 * background thread and posts to handler, whose message 2 runs showInfo to fill the read-only
 * views and the hidden edit fields. The edit button (id more, handled in LoginClick) toggles into
 * edit mode, which creates photoAdapter and applies the draft. Pressing it again either returns to
 * view mode when nothing differs or starts saveTask, which uploads the photo and calls
 * PersonalRepository.savePersonalInfo with handler. The date, nation, sex, area and interest
 * pickers write into shared fields (bornYear, sex, nation, country, province, city, favorite) that
 * saveTask and buildParams read later. Leaving while editing offers to keep the edits as a JSON
 * draft in ChatDao, keyed by the user id, this tag and "datas".
 */
package cn.pelranor.zsyl.qmdd.personal;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.image.FileUploadHelper;
import app.image.ImageCache;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import cn.pelranor.zsyl.qmdd.data.PersonalRepository;
import cn.pelranor.zsyl.qmdd.common.JsonBuilder;
import cn.pelranor.zsyl.qmdd.common.OptionPopup;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.personal.bean.MyInfor;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;

/**
 * 个人信息
 *
 */
public class PersonalInformationActivity extends MyBaseActivity {
    /**
     * Used as the log prefix, as the ImageCache tag and as part of the key under which the edit
     * draft is stored and deleted in ChatDao.
     */
    private final String tag = PersonalInformationActivity.class.getSimpleName();
    TextView titleView;
    Button editButton;
    private ImageView iconView;
    public EditText nickEdit;
    public EditText phoneEdit;
    public EditText heightEdit;
    public EditText weightEdit;
    public EditText healthEdit;
    public EditText diseaseEdit;
    public EditText guardianEdit;
    public EditText guardianPhoneEdit;
    public EditText emailEdit;
    public EditText signatureEdit;
    /**
     * Last loaded profile. It supplies the reference values for the "anything changed?" check and
     * receives the edited values in handler case 1. It is null until loadTask finishes and again
     * after onDestroy.
     */
    MyInfor personalInfo;
    TextView nickView;
    TextView phoneView;
    TextView heightView;
    TextView weightView;
    TextView healthView;
    TextView diseaseView;
    TextView guardianView;
    TextView guardianPhoneView;
    TextView emailView;
    TextView signatureView;
    TextView areaView;
    TextView nationView;
    private TextView picturesText;
    TextView sexView;
    TextView bornView;
    TextView favoriteView;
    ImageView nationalArrow;
    ImageView sexArrow;
    ImageView areaArrow;
    ImageView bornArrow;
    ImageView favoriteArrow;
    /**
     * True while the edit fields are shown. Every picker branch in LoginClick returns early when
     * this is false, and it decides what the edit button and closeActivity do.
     */
    boolean editing = false;
    int blackColor;
    private String nation;
    String country;
    String province;
    String city;
    /**
     * Position in nationList of the last nation picked; it is passed to the nation popup as the
     * initially highlighted row.
     */
    private int nationIndex = 0;// 民族
    /**
     * 0 is displayed as female and any other value as male (see showInfo and the sex popup
     * mapping).
     */
    int sex = 1; // 性别
    /**
     * Recomputed as currentYear minus bornYear when a date is picked and before the change check;
     * month and day are not considered.
     */
    int age = 0;
    int grayColor;
    /**
     * Holds the part before ':' of each interest entry; it is passed to PersonalFavoriteActivity
     * as "favorite".
     */
    ArrayList<String> favoriteList = new ArrayList<String>();
    /**
     * Raw interest string of '|'-separated entries. Each entry's text before ':' feeds
     * favoriteList and its text after ':' feeds favoriteText. It is sent as "interest" when
     * saving.
     */
    String favorite;
    String favoriteText;
    /**
     * A value of 0 means unset; the date picker then starts at today's year, month or day instead.
     */
    int bornYear; // 生日
    int bornMonth;
    int bornDay;
    /**
     * Set by a successful save (handler case 1) so that closeActivity reports RESULT_OK to the
     * caller.
     */
    public boolean modified = false;
    private ArrayList<NationItem> nationList; // 民族
    Thread saveThread;
    OptionPopup popup;
    private InputMethodManager inputMethodManager;
    private Dialog dialog;
    /**
     * Server path of the bareheaded photo. showInfo takes it from the profile, and saveTask
     * replaces it with the value returned by FileUploadHelper.uploadFile when a new picture is
     * chosen. Otherwise the existing path is sent again unchanged.
     */
    private String photoPath = "";
    private TextView promptView;
    private SGridView photoGrid;
    private PictureGridAdapter photoAdapter;
    /**
     * Shared with the picture picker and with each new PictureGridAdapter. onActivityResult
     * refills it for requests 1003 and 1004, and saveTask clears it after saving.
     */
    ArrayList<String> selectedPhotos; // 选择的图片
    private ArrayList<String> picPaths;
    /**
     * Target image size passed to ImageCache, scaled from 100 by AppState.screenScale (e.g. a
     * scale of 2.0 gives 200).
     */
    int picSize;

    Thread loadThread;
    /**
     * Draft JSON read by loadTask from ChatDao and applied by loadCachedInfo each time edit mode
     * is entered.
     */
    String cachedData;// 缓存的编辑中的数据

    /**
     * Created during construction on the UI thread, so handleMessage runs on the main thread.
     * loadTask posts here so that all view updates happen there. Every message first dismisses
     * whatever dialog is current.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (dialog != null)
                    dialog.dismiss();
                AppState.logEvent(tag, tag + "" + msg.what);
                switch (msg.what) {
                    case 100:// 获取数据失败
                        DateTimeUtils.showToastObject(PersonalInformationActivity.this, getString(R.string.obtain_personal_msg_failure));
                        break;
                    // The default label sits before cases 0, 1 and 2, but Java takes it only when
                    // no label matches, so those codes still reach their own cases.
                    default:// 失败
                        DateTimeUtils.showToastObject(PersonalInformationActivity.this, getString(R.string.modify_user_data_exception));
                        break;
                    case 0:// 连接超时
                        if (dialog != null)
                            dialog.dismiss();
                        DateTimeUtils.showToastObject(PersonalInformationActivity.this, (String) msg.obj);
                        // Re-renders the existing profile so the screen returns to a consistent
                        // view state after the error toast.
                        if (personalInfo != null)
                            handler.sendEmptyMessage(2);
                        break;
                    case 1:// 修改成功
                        if (dialog != null)
                            dialog.dismiss();
                        // Marks the profile as changed so closeActivity sets RESULT_OK. It then
                        // copies the edited values, including the area, birth date, photo path and
                        // nation fields, into personalInfo so the later change check compares
                        // against what was just saved.
                        modified = true;
                        DateTimeUtils.showToastObject(PersonalInformationActivity.this, (String) msg.obj);
                        String nick = nickEdit.getText().toString().trim();
                        String phone = phoneEdit.getText().toString().trim();
                        String grqm = signatureEdit.getText().toString().trim();
                        String email = emailEdit.getText().toString().trim();
                        personalInfo.setSex(sex);
                        personalInfo.setNc(nick);
                        personalInfo.setGrqm(grqm);
                        personalInfo.setAge(age);
                        personalInfo.setCountr(country);
                        personalInfo.setProvince(province);
                        personalInfo.setCity(city);
                        personalInfo.setBorn_year(bornYear);
                        personalInfo.setBorn_month(bornMonth);
                        personalInfo.setBorn_day(bornDay);
                        personalInfo.setPhone(phone);
                        personalInfo.setEmail(email);
                        personalInfo.setFavor(favorite);
                        personalInfo.setHeight(heightEdit.getText().toString().trim());
                        personalInfo.setWeight(weightEdit.getText().toString().trim());
                        personalInfo.setHealth(healthEdit.getText().toString().trim());
                        personalInfo.setDisease(diseaseEdit.getText().toString().trim());
                        personalInfo.setGuardian(guardianEdit.getText().toString().trim());
                        personalInfo.setGuardian_phone(guardianPhoneEdit.getText().toString().trim());
                        personalInfo.setBareheaded_photo(photoPath);
                        personalInfo.setNation(nation);
                        editing = false;
                        // Leaves edit mode and lets message 2 redraw the views from the updated
                        // personalInfo.
                        handler.sendMessage(handler.obtainMessage(2));
                        AppState.userSign = personalInfo.getGrqm();
                        break;
                    case 2:// 显示数据
                        showInfo();
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Must run after onCreate has set titleView, because it reads titleView's window token at the
     * end. It also fills currentYear, currentMonth and currentDay, which the date picker and the
     * age calculation rely on.
     */
    private void initViews() {
        picSize = (int) (AppState.screenScale * 100.0F);
        String nowDate = DateTimeUtils.getNowDate();
        // The split expects DateTimeUtils.getNowDate to return year-month-day separated by '-';
        // with fewer than three parts the indexing below throws.
        String[] dateArr = nowDate.split("-");
        currentYear = FormatUtils.parseInt(dateArr[0]);// 年
        currentMonth = FormatUtils.parseInt(dateArr[1]);
        currentDay = FormatUtils.parseInt(dateArr[2]);
        grayColor = this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray);
        blackColor = this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        nickView = (TextView) findViewById(R.id.mine_nick);
        phoneView = (TextView) findViewById(R.id.mine_phone);
        emailView = (TextView) findViewById(R.id.mine_email);
        sexView = (TextView) findViewById(R.id.mine_sex);
        bornView = (TextView) findViewById(R.id.mine_born);
        areaView = (TextView) findViewById(R.id.mine_area);
        heightView = (TextView) findViewById(R.id.mine_height);
        weightView = (TextView) findViewById(R.id.mine_weight);
        healthView = (TextView) findViewById(R.id.mine_health);
        diseaseView = (TextView) findViewById(R.id.mine_disease);
        guardianView = (TextView) findViewById(R.id.mine_guardian);
        guardianPhoneView = (TextView) findViewById(R.id.mine_guardian_phone);
        signatureView = (TextView) findViewById(R.id.mine_gxqm);
        favoriteView = (TextView) findViewById(R.id.mine_favorite);
        nationView = (TextView) findViewById(R.id.mine_national);
        picturesText = (TextView) findViewById(R.id.pictures_text);
        promptView = (TextView) findViewById(R.id.prompt);

        nickEdit = (EditText) findViewById(R.id.mine_nick_edit);
        phoneEdit = (EditText) findViewById(R.id.mine_phone_edit);
        emailEdit = (EditText) findViewById(R.id.mine_email_edit);
        heightEdit = (EditText) findViewById(R.id.mine_height_edit);
        weightEdit = (EditText) findViewById(R.id.mine_weight_edit);
        healthEdit = (EditText) findViewById(R.id.mine_health_edit);
        diseaseEdit = (EditText) findViewById(R.id.mine_disease_edit);
        guardianEdit = (EditText) findViewById(R.id.mine_guardian_edit);
        guardianPhoneEdit = (EditText) findViewById(R.id.mine_guardian_phone_edit);
        signatureEdit = (EditText) findViewById(R.id.mine_gxqm_edit);

        photoGrid = (SGridView) findViewById(R.id.certificate_photo);
        iconView = (ImageView) findViewById(cn.pelranor.zsyl.R.id.icon);
        selectedPhotos = new ArrayList<String>();
        // Lets the signature wrap over several lines while the editor action below still handles
        // Done or Enter.
        signatureEdit.setHorizontallyScrolling(false);
        signatureEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Go or an Enter key hides the keyboard and returns true, consuming the
                // event so no newline is inserted. Other actions return false so default handling
                // goes on. inputMethodManager is assigned later in initViews, but this listener
                // only fires after initViews has returned.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                        inputMethodManager.hideSoftInputFromWindow(PersonalInformationActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        // The screen starts in view mode: the edit fields, photo grid and picker arrows stay
        // hidden until the edit button is pressed.
        photoGrid.setVisibility(View.GONE);
        nickEdit.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.GONE);
        emailEdit.setVisibility(View.GONE);
        signatureEdit.setVisibility(View.GONE);

        nationalArrow = (ImageView) findViewById(R.id.mine_national_to);
        sexArrow = (ImageView) findViewById(R.id.mine_sex_to);
        areaArrow = (ImageView) findViewById(R.id.mine_area_to);
        bornArrow = (ImageView) findViewById(R.id.mine_born_to);
        favoriteArrow = (ImageView) findViewById(R.id.mine_favorite_to);

        areaView.setTextColor(blackColor);
        favoriteView.setTextColor(blackColor);

        nationalArrow.setVisibility(View.GONE);
        sexArrow.setVisibility(View.GONE);
        areaArrow.setVisibility(View.GONE);
        bornArrow.setVisibility(View.GONE);
        favoriteArrow.setVisibility(View.GONE);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        // Shows the cached AppState user name while the profile is still loading.
        nickView.setText(AppState.userName);
    }

    // 显示图片选择器
    private void showPicturePicker(ArrayList<String> selectedPhotos) {
        // Keeping the picker in dialog lets showSaveDialog, the handler and onDestroy dismiss it
        // through the same field.
        dialog = PictureUtils.showPickDialog(this, selectedPhotos, 1, 0);
    }

    private void showSaveDialog() {
        if (dialog != null)
            dialog.dismiss();
        // Any earlier dialog is closed first so only one dialog is referenced at a time. The
        // handler dismisses this one when the save result arrives.
        dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.modifying_please));
    }

    /**
     * Runs on loadThread: it loads the profile, the draft JSON and the nation list, then posts
     * message 2 when a profile came back, or message 0 with a timeout text when it did not.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 100;
            personalInfo = PersonalRepository.loadPersonalInfo();
            cachedData = ChatDao.loadJsonBaseByTag(PersonalInformationActivity.this, AppState.userId, tag, "datas");
            nationList = PersonalRepository.loadNationList();
            if (personalInfo != null) {
                msg.what = 2;
                // When the profile's icon differs from AppState.userIcon, the stored icon for this
                // user is updated through ChatDao. getTx must not return null here.
                if (!personalInfo.getTx().equals(AppState.userIcon))
                    ChatDao.updateUserIcon(AppState.userId, personalInfo.getTx());
            } else {
                msg.what = 0;
                msg.obj = PersonalInformationActivity.this.getResources().getString(R.string.link_outtime);
            }
            handler.sendMessage(msg);
            // Drops the thread reference once the work has finished.
            loadThread = null;
        }
    };

    /**
     * Switches to view mode and fills both the read-only views and the hidden edit fields from
     * personalInfo, which must be non-null. It also resets sex, photoPath, favorite, the birth
     * fields and age from the profile, so unsaved picker choices are discarded.
     */
    private void showInfo() {
        editButton.setVisibility(View.VISIBLE);
        guardianPhoneView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        photoGrid.setVisibility(View.GONE);
        age = personalInfo.getAge();
        AppState.userName = personalInfo.getNc();
        nickView.setText(AppState.userName);
        signatureView.setText(personalInfo.getGrqm());
        heightView.setText(personalInfo.getHeight());
        weightView.setText(personalInfo.getWeight());
        healthView.setText(personalInfo.getHealth());
        diseaseView.setText(personalInfo.getDisease());
        guardianView.setText(personalInfo.getGuardian());
        guardianPhoneView.setText(personalInfo.getGuardian_phone());
        sex = personalInfo.getSex();
        photoPath = personalInfo.getBareheaded_photo();
        if (personalInfo.getBareheaded_photo() != null && !personalInfo.getBareheaded_photo().equals("")) {
            // Loads the bareheaded photo into iconView through ImageCache, using the server URL
            // built by ApiUrls.getFileUrl and the local icon cache path.
            ImageCache.loadLocal(picPaths, ApiUrls.getFileUrl(personalInfo.getBareheaded_photo()), personalInfo.getBareheaded_photo(), AppState.icCachePath, null, 0, tag, iconView, picSize);
            String showStr = getString(R.string.mine_info_head_pic_last_upload_time, personalInfo.getIdname_add_time());
            if (personalInfo.getIdname_add_time().equals("") || personalInfo.getIdname_add_time() != null) {
                SpannableStringBuilder style = new SpannableStringBuilder(showStr);
                // The span covers the last getIdname_add_time().length() characters, so the time
                // is coloured orange on the assumption that the formatted string ends with it. For
                // example, a 19-character time colours the final 19 characters.
                style.setSpan(new ForegroundColorSpan(PersonalInformationActivity.this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.orange)), showStr.length() - personalInfo.getIdname_add_time().length(), showStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                promptView.setText(style);
            } else {
                promptView.setText(showStr);
            }
        } else {
            // Without a photo the upload-time prompt is hidden.
            promptView.setVisibility(View.GONE);
        }
        favorite = personalInfo.getFavor();
        picturesText.setText(R.string.mine_info_head_pic);
        String countries = personalInfo.getCountr();
        String province = personalInfo.getProvince();
        String city = personalInfo.getCity();
        String country = FormatUtils.nullToEmpty(countries);
        province = FormatUtils.nullToEmpty(province);
        city = FormatUtils.nullToEmpty(city);
        // Null parts become "" first. Example: country "A", province "B", city "" gives "A B";
        // city "C" with province "" gives just "A"; all three set gives "A B C".
        String areaStr = country + " " + province + " " + city;
        if (city.equals(""))
            areaStr = country + " " + province;
        else {
            if (province.equals(""))
                areaStr = country;
        }
        nationView.setText(personalInfo.getNation());
        sexView.setText(personalInfo.getSex() == 0 ? R.string.female : R.string.male);
        areaView.setText(areaStr);
        phoneView.setText(personalInfo.getPhone());
        emailView.setText(personalInfo.getEmail());
        // Example: "1:Run|2:Swim" adds "1" and "2" to favoriteList and sets favoriteText to
        // "RunSwim". An entry without ':' only adds to favoriteList. getFavor must not return null
        // here.
        String[] favorites = (personalInfo.getFavor()).split("\\|");
        favoriteText = "";
        for (int i = 0; i < favorites.length; i++) {
            String[] parts = favorites[i].split(":", -1);
            favoriteList.add(parts[0]);
            if (favorites[i].indexOf(":") != -1)
                favoriteText = i == 0 ? favoriteText + parts[1] : favoriteText + "" + parts[1];
        }
        favoriteView.setText(favoriteText);
        nickEdit.setText(AppState.userName);
        phoneEdit.setText(personalInfo.getPhone());
        emailEdit.setText(personalInfo.getEmail());
        bornYear = personalInfo.getBorn_year();
        bornMonth = personalInfo.getBorn_month();
        bornDay = personalInfo.getBorn_day();
        // Pads single-digit months and days, e.g. month 3 becomes "03" while 12 stays as is. An
        // unset date shows as "0-00-00".
        String bornMonthStr = "" + bornMonth;
        bornMonthStr = bornMonthStr.length() == 1 ? "0" + bornMonthStr : bornMonthStr;
        String bornDayStr = "" + bornDay;
        bornDayStr = bornDayStr.length() == 1 ? "0" + bornDayStr : bornDayStr;
        String bornStr = bornYear + "-" + bornMonthStr + "-" + bornDayStr;
        bornView.setText(bornStr);
        signatureEdit.setText(personalInfo.getGrqm());
        heightEdit.setText(personalInfo.getHeight());
        weightEdit.setText(personalInfo.getWeight());
        healthEdit.setText(personalInfo.getHealth());
        diseaseEdit.setText(personalInfo.getDisease());
        guardianEdit.setText(personalInfo.getGuardian());
        guardianPhoneEdit.setText(personalInfo.getGuardian_phone());
        // Restores view mode: read-only views visible, edit fields and arrows hidden, button
        // labelled edit.
        nickView.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.VISIBLE);
        signatureView.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.VISIBLE);
        heightView.setVisibility(View.VISIBLE);
        weightView.setVisibility(View.VISIBLE);
        healthView.setVisibility(View.VISIBLE);
        diseaseView.setVisibility(View.VISIBLE);
        guardianView.setVisibility(View.VISIBLE);
        guardianPhoneView.setVisibility(View.VISIBLE);
        nickEdit.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.GONE);
        emailEdit.setVisibility(View.GONE);
        heightEdit.setVisibility(View.GONE);
        weightEdit.setVisibility(View.GONE);
        healthEdit.setVisibility(View.GONE);
        diseaseEdit.setVisibility(View.GONE);
        guardianEdit.setVisibility(View.GONE);
        guardianPhoneEdit.setVisibility(View.GONE);
        guardianPhoneEdit.setText(personalInfo.getGuardian_phone());
        signatureEdit.setVisibility(View.GONE);
        areaArrow.setVisibility(View.GONE);
        bornArrow.setVisibility(View.GONE);
        favoriteArrow.setVisibility(View.GONE);
        editButton.setText(R.string.edit);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Refills the edit fields from the draft JSON, using the same keys buildParams writes, so a
     * kept draft round-trips. It must run after photoAdapter exists because it may add the draft
     * photo. Only the views are refilled; fields such as bornYear, country, city and favorite keep
     * the profile values that saveTask reads.
     */
    private void loadCachedInfo() {
        org.json.JSONObject jsonObject = JsonBeanUtil.parseJsonObject(cachedData);
        // Nothing is applied when there is no draft or it does not parse to a JSON object.
        if (cachedData != null && cachedData.length() > 0 && jsonObject != null) {
            nickEdit.setText(JsonBeanUtil.getString(jsonObject, "gf_name"));
            phoneEdit.setText(JsonBeanUtil.getString(jsonObject, "phone"));
            emailEdit.setText(JsonBeanUtil.getString(jsonObject, "email"));
            heightEdit.setText(JsonBeanUtil.getString(jsonObject, "height"));
            weightEdit.setText(JsonBeanUtil.getString(jsonObject, "weight"));
            healthEdit.setText(JsonBeanUtil.getString(jsonObject, "health"));
            diseaseEdit.setText(JsonBeanUtil.getString(jsonObject, "disease"));
            guardianEdit.setText(JsonBeanUtil.getString(jsonObject, "guardian"));
            guardianPhoneEdit.setText(JsonBeanUtil.getString(jsonObject, "guardian_phone"));
            signatureEdit.setText(JsonBeanUtil.getString(jsonObject, "grqm"));
            // Builds the area text by the same rule as showInfo, so the change check in LoginClick
            // treats an unchanged draft area as equal.
            String areaStr = JsonBeanUtil.getString(jsonObject, "country") + " " + JsonBeanUtil.getString(jsonObject, "province") + " " + JsonBeanUtil.getString(jsonObject, "city");
            if (JsonBeanUtil.getString(jsonObject, "city").equals(""))
                areaStr = JsonBeanUtil.getString(jsonObject, "country") + " " + JsonBeanUtil.getString(jsonObject, "province");
            else {
                if (JsonBeanUtil.getString(jsonObject, "province").equals(""))
                    areaStr = JsonBeanUtil.getString(jsonObject, "country");
            }
            // Stores the string resource id as the view's tag; the displayed sex text and the sex
            // field are left as they are.
            sexView.setTag(JsonBeanUtil.getInt(jsonObject, "sex") == 0 ? R.string.female : R.string.male);
            nationView.setText(JsonBeanUtil.getString(jsonObject, "nation"));
            areaView.setText(areaStr);
            // Same padding as showInfo: "7" becomes "07".
            String bornMonthStr = JsonBeanUtil.getString(jsonObject, "born_month");
            bornMonthStr = bornMonthStr.length() == 1 ? "0" + bornMonthStr : bornMonthStr;
            String bornDayStr = JsonBeanUtil.getString(jsonObject, "born_day");
            bornDayStr = bornDayStr.length() == 1 ? "0" + bornDayStr : bornDayStr;
            String bornStr = JsonBeanUtil.getString(jsonObject, "born_year") + "-" + bornMonthStr + "-" + bornDayStr;
            bornView.setText(bornStr);
            String[] favorites = JsonBeanUtil.getString(jsonObject, "interest").split("\\|");
            favoriteText = "";
            for (int i = 0; i < favorites.length; i++) {
                String[] parts = favorites[i].split(":", -1);
                favoriteList.add(parts[0]);
                if (favorites[i].indexOf(":") != -1)
                    favoriteText = i == 0 ? favoriteText + parts[1] : favoriteText + "" + parts[1];
            }
            favoriteView.setText(favoriteText);
            // Putting the draft photo path into the adapter makes it the first item that
            // buildParams and saveTask pick up.
            if (JsonBeanUtil.getString(jsonObject, "bareheaded_photo").length() > 0)
                photoAdapter.items.add(JsonBeanUtil.getString(jsonObject, "bareheaded_photo"));
        }
    }

    /**
     * Serialises the current edits into JSON under the keys loadCachedInfo reads back.
     * closeActivity stores it as the draft. Nation comes from nationView's text, area and birth
     * date from the shared fields, and the photo from the adapter's first item, or "" when there
     * is none. photoAdapter must already exist, which holds because it is created whenever edit
     * mode starts.
     */
    private String buildParams() {
        JsonBuilder data = new JsonBuilder();
        String nick = nickEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        int sex = this.sex;
        String favorite = this.favorite;
        String grqm = signatureEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String height = heightEdit.getText().toString().trim();
        String weight = weightEdit.getText().toString().trim();
        String health = healthEdit.getText().toString().trim();
        String disease = diseaseEdit.getText().toString().trim();
        String guardian = guardianEdit.getText().toString().trim();
        String guardianPhone = guardianPhoneEdit.getText().toString().trim();
        String nation = nationView.getText().toString();
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("gf_name", nick, 0);
        jsonBuilder.put("phone", phone, 0);
        jsonBuilder.put("sex", String.valueOf(sex), 0);
        jsonBuilder.put("interest", favorite, 0);
        jsonBuilder.put("grqm", grqm, 0);
        jsonBuilder.put("nation", nation, 0);
        jsonBuilder.put("age", String.valueOf(age), 0);
        jsonBuilder.put("country", country, 0);
        jsonBuilder.put("province", province, 0);
        jsonBuilder.put("city", city, 0);
        jsonBuilder.put("email", email, 0);
        jsonBuilder.put("born_year", String.valueOf(bornYear), 0);
        jsonBuilder.put("born_month", String.valueOf(bornMonth), 0);
        jsonBuilder.put("born_day", String.valueOf(bornDay), 0);
        jsonBuilder.put("height", height, 0);
        jsonBuilder.put("weight", weight, 0);
        jsonBuilder.put("health", health, 0);
        jsonBuilder.put("disease", disease, 0);
        jsonBuilder.put("guardian", guardian, 0);
        jsonBuilder.put("guardian_phone", guardianPhone, 0);
        String idCardImagePaths = "";
        if (photoAdapter.items != null && photoAdapter.items.size() > 0) {
            idCardImagePaths = (String) photoAdapter.items.get(0);
        }
        jsonBuilder.put("bareheaded_photo", idCardImagePaths, 0);
        return jsonBuilder.build();
    }

    /**
     * Runs on saveThread. It reads the edits, uploads a newly chosen photo first so its server
     * path can be saved, then calls savePersonalInfo with handler. Afterwards it deletes the
     * stored draft and clears the picture lists so the next edit session starts without a pending
     * photo.
     */
    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            String nick = nickEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            int sex = PersonalInformationActivity.this.sex;
            String favorit = favorite;
            String grqm = signatureEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            String height = heightEdit.getText().toString().trim();
            String weight = weightEdit.getText().toString().trim();
            String health = healthEdit.getText().toString().trim();
            String disease = diseaseEdit.getText().toString().trim();
            String guardian = guardianEdit.getText().toString().trim();
            String guardianPhone = guardianPhoneEdit.getText().toString().trim();
            String nation = nationView.getText().toString();
            if (photoAdapter.items != null && photoAdapter.items.size() > 0) {
                // Only the first adapter item is uploaded, matching the adapter's limit of one
                // picture.
                photoPath = FileUploadHelper.uploadFile((String) photoAdapter.items.get(0), "", "");
                if (photoPath.equals("") || photoPath != null) {
                    personalInfo.setIdname_add_time(DateTimeUtils.getNowTime());
                }
            }
            // Age is passed as a string and the birth date as three ints; photoPath is either the
            // new upload's path or the previously loaded one.
            PersonalRepository.savePersonalInfo(nick, phone, nation, sex, age + "", country, province, city, favorit, grqm, email, bornYear, bornMonth, bornDay, height, weight, health, disease, guardian, guardianPhone, photoPath, handler);

            ChatDao.deleteJsonData(AppState.userId, tag, "datas");
            selectedPhotos.clear();
            photoAdapter.items.clear();
            saveThread = null;
        }
    };

    /**
     * Remembers the tag of the last grid item clicked.
     */
    int pickIndex = 0;
    /**
     * Click handling for the photo grid: a tag of -1 is ignored, external storage must be mounted,
     * an empty adapter opens the picker, and otherwise the picture viewer opens at the clicked
     * position.
     */
    ItemClickListener photoCallback = new ItemClickListener() {

        @Override
        public void onItemClick(int position, int tag) {
            if (tag == -1) {
                return;
            }
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                DateTimeUtils.showToastObject(PersonalInformationActivity.this, PersonalInformationActivity.this.getResources().getString(R.string.confirm_sdcard_exist));
                return;
            }
            pickIndex = tag;

            // With no picture yet the picker opens; with one, PicShowViewPagerActivity shows it
            // and its result comes back as request 1003 in onActivityResult.
            if (photoAdapter.items.size() == 0 || (photoAdapter.items.size() < 1 && position == photoAdapter.items.size())) {
                showPicturePicker(selectedPhotos);
            } else {
                Intent intent = new Intent(PersonalInformationActivity.this, PicShowViewPagerActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("", "");
                intent.putStringArrayListExtra("data", photoAdapter.items);
                startActivityForResult(intent, 1003);
            }
        }
    };

    // 隐藏键盘
    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleView and editButton must be found before initViews, which reads titleView. The edit
        // button stays hidden until showInfo has data to edit.
        setContentView(R.layout.personal_information);
        titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleView.setText(R.string.mine_detail);
        editButton = (Button) findViewById(R.id.more);
        editButton.setText(R.string.edit);
        editButton.setVisibility(View.GONE);
        initViews();
        // The wait dialog is dismissed by the first handler message, which loadTask always sends.
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadTask);
        loadThread.start();
        if (null != inputMethodManager && null != titleView) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void LoginClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
                if (editing) {
                    // Rebuilds the saved area text by the same rule used for areaView. For
                    // example, country "A", province "B", city "" gives "A B", so an untouched
                    // area compares equal.
                    String tempArea = personalInfo.getCountr() + " " + personalInfo.getProvince() + " " + personalInfo.getCity();
                    if (personalInfo.getCity().equals(""))
                        tempArea = personalInfo.getCountr() + " " + personalInfo.getProvince();
                    else if (personalInfo.getProvince().equals(""))
                        tempArea = personalInfo.getCountr();
                    // Age is recomputed first so that a changed birth year also counts as a change
                    // in the comparison below.
                    age = PersonalInformationActivity.this.currentYear - bornYear;
                    // When every field matches the loaded profile and no photo is pending, edit
                    // mode ends without a network call; any difference starts saveTask behind a
                    // wait dialog. favorite and the profile getters must not be null for these
                    // equals calls.
                    if (nickEdit.getText().toString().equals(AppState.userName) && phoneEdit.getText().toString().equals(personalInfo.getPhone()) && emailEdit.getText().toString().equals(personalInfo.getEmail()) && sex == personalInfo.getSex() && bornYear == personalInfo.getBorn_year() && bornMonth == personalInfo.getBorn_month() && bornDay == personalInfo.getBorn_day() && age == personalInfo.getAge() && heightEdit.getText().toString().trim().equals(personalInfo.getHeight()) && weightEdit.getText().toString().trim().equals(personalInfo.getWeight()) && healthEdit.getText().toString().trim().equals(personalInfo.getHealth()) && diseaseEdit.getText().toString().trim().equals(personalInfo.getDisease()) && guardianEdit.getText().toString().trim().equals(personalInfo.getGuardian()) && guardianPhoneEdit.getText().toString().trim().equals(personalInfo.getGuardian_phone()) && areaView.getText().toString().equals(tempArea) && favorite.equals(personalInfo.getFavor()) && signatureEdit.getText().toString().equals(personalInfo.getGrqm()) && nationView.getText().toString().equals(personalInfo.getNation()) && photoAdapter.items.size() == 0) {
                        editing = false;
                        handler.sendEmptyMessage(2);
                    } else {
                        showSaveDialog();
                        saveThread = new Thread(saveTask);
                        saveThread.start();
                    }
                } else {
                    // Enters edit mode. The area fields start from the profile, so an untouched
                    // area is saved unchanged.
                    editing = true;
                    country = personalInfo.getCountr();
                    province = personalInfo.getProvince();
                    city = personalInfo.getCity();
                    editButton.setText(R.string.save_btn);
                    nickView.setVisibility(View.GONE);
                    phoneView.setVisibility(View.GONE);
                    emailView.setVisibility(View.GONE);
                    heightView.setVisibility(View.GONE);
                    weightView.setVisibility(View.GONE);
                    healthView.setVisibility(View.GONE);
                    diseaseView.setVisibility(View.GONE);
                    guardianView.setVisibility(View.GONE);
                    guardianPhoneView.setVisibility(View.GONE);

                    signatureView.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                    nickEdit.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.VISIBLE);
                    heightEdit.setVisibility(View.VISIBLE);
                    weightEdit.setVisibility(View.VISIBLE);
                    healthEdit.setVisibility(View.VISIBLE);
                    diseaseEdit.setVisibility(View.VISIBLE);
                    guardianEdit.setVisibility(View.VISIBLE);
                    guardianPhoneEdit.setVisibility(View.VISIBLE);
                    signatureEdit.setVisibility(View.VISIBLE);
                    nationalArrow.setVisibility(View.VISIBLE);
                    sexArrow.setVisibility(View.VISIBLE);
                    areaArrow.setVisibility(View.VISIBLE);
                    bornArrow.setVisibility(View.VISIBLE);
                    favoriteArrow.setVisibility(View.VISIBLE);
                    photoGrid.setVisibility(View.VISIBLE);
                    promptView.setVisibility(View.VISIBLE);
                    String showStr = getString(R.string.mine_info_head_pic_upload_time, personalInfo.getIdname_add_time());
                    if (personalInfo.getIdname_add_time().equals("") || personalInfo.getIdname_add_time() != null) {
                        SpannableStringBuilder style = new SpannableStringBuilder(showStr);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.orange)), showStr.length() - personalInfo.getIdname_add_time().length(), showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        promptView.setText(style);
                    } else {
                        promptView.setText(showStr);
                    }
                    // A fresh adapter is built on each entry to edit mode, limited to one picture
                    // and sharing selectedPhotos. It must exist before loadCachedInfo, which may
                    // add the draft photo to it.
                    photoAdapter = new PictureGridAdapter(this, photoCallback, 0, selectedPhotos);
                    photoAdapter.setMaxCount(1);
                    photoGrid.setAdapter(photoAdapter);
                    loadCachedInfo();
                }
                // Hides the keyboard after either toggle.
                hideKeyboard(this);

                break;
            // Opens the birth date picker and wires three NumberPickers so the chosen date never
            // goes past today and the day stays within the month.
            case R.id.mine_born_view: // 生日
                if (!editing)
                    break;
                if (dialog != null)
                    dialog.dismiss();
                int yearVal = bornYear;
                int monthVal = bornMonth;
                int dayVal = bornDay;
                // Unset parts (0) start at today's year, month or day.
                yearVal = bornYear == 0 ? currentYear : bornYear;
                monthVal = bornMonth == 0 ? currentMonth : bornMonth;
                dayVal = bornDay == 0 ? currentDay : bornDay;
                dialog = DialogUtil.showDatePickerDialog(this);
                final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_year);
                final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_month);
                final NumberPicker dayPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker_day);
                // Years range from 1900 to the current year.
                yearPicker.setMaxValue(currentYear);
                yearPicker.setMinValue(1900);
                yearPicker.setNumber(yearVal);
                yearPicker.setFocusable(true);
                yearPicker.setFocusableInTouchMode(true);
                yearPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {

                    @Override
                    public void onNumChange() {
                        int year = FormatUtils.parseInt(yearPicker.getNumber());
                        int month = FormatUtils.parseInt(monthPicker.getNumber());
                        int day = FormatUtils.parseInt(dayPicker.getNumber());
                        if (year == currentYear && month > currentMonth) {
                            monthPicker.setNumber(currentMonth);
                        }
                        if (year == currentYear && month >= currentMonth && day > currentDay) {
                            dayPicker.setNumber(currentDay);
                        }
                        if (year == currentYear) {
                            monthPicker.setMaxValue(currentMonth);
                            month = currentMonth;
                        } else {
                            monthPicker.setMaxValue(12);
                        }
                        if (year == currentYear && month == currentMonth) {
                            dayPicker.setMaxValue(currentDay);
                        }
                        if (month == 2) {
                            if (DateUtil.isLeapYear(year)) {
                                dayPicker.setMaxValue(29);
                                if (day > 29) {
                                    dayPicker.setNumber(29);
                                }
                            } else {
                                dayPicker.setMaxValue(28);
                                if (day > 28) {
                                    dayPicker.setNumber(28);
                                }
                            }
                        }
                    }
                });
                monthPicker.setMaxValue(12);
                monthPicker.setMinValue(1);
                monthPicker.setNumber(monthVal);
                monthPicker.setFocusable(true);
                monthPicker.setFocusableInTouchMode(true);
                monthPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {

                    @Override
                    public void onNumChange() {
                        int year = FormatUtils.parseInt(yearPicker.getNumber());
                        int month = FormatUtils.parseInt(monthPicker.getNumber());
                        int day = FormatUtils.parseInt(dayPicker.getNumber());
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                            dayPicker.setMaxValue(31);
                        } else if (month == 2) {
                            if (DateUtil.isLeapYear(year)) {
                                dayPicker.setMaxValue(29);
                                if (day > 29) {
                                    dayPicker.setNumber(29);
                                }
                            } else {
                                dayPicker.setMaxValue(28);
                                if (day > 28) {
                                    dayPicker.setNumber(28);
                                }
                            }
                        } else {
                            dayPicker.setMaxValue(30);
                            if (day > 30) {
                                dayPicker.setNumber(30);
                            }
                        }
                        if (year == currentYear && month >= currentMonth && day > currentDay) {
                            dayPicker.setNumber(currentDay);
                        }
                        if (month == 2) {
                            if (DateUtil.isLeapYear(year)) {
                                dayPicker.setMaxValue(29);
                                if (day > 29) {
                                    dayPicker.setNumber(29);
                                }
                            } else {
                                dayPicker.setMaxValue(28);
                                if (day > 28) {
                                    dayPicker.setNumber(28);
                                }
                            }
                        }
                    }
                });
                // The initial day limit comes from DateUtil.getDaysInMonth for the starting year
                // and month.
                dayPicker.setMaxValue(DateUtil.getDaysInMonth(yearVal, monthVal));
                dayPicker.setMinValue(1);
                dayPicker.setNumber(dayVal);
                dayPicker.setFocusable(true);
                dayPicker.setFocusableInTouchMode(true);
                LinearLayout okView = (LinearLayout) dialog.findViewById(R.id.ok_view);
                okView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The ok_view handler only closes the dialog.
                        dialog.dismiss();
                    }
                });
                LinearLayout cancelView = (LinearLayout) dialog.findViewById(R.id.cancel_view);
                cancelView.setOnClickListener(new View.OnClickListener() {

                    // The cancel_view handler is the one that copies the picker values into
                    // bornYear, bornMonth and bornDay, updates the birth date text and recomputes
                    // age.
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        PersonalInformationActivity.this.bornYear = FormatUtils.parseInt(yearPicker.getNumber());
                        PersonalInformationActivity.this.bornMonth = FormatUtils.parseInt(monthPicker.getNumber());
                        PersonalInformationActivity.this.bornDay = FormatUtils.parseInt(dayPicker.getNumber());
                        String monthStr = monthPicker.getNumber();
                        // Same single-digit padding as elsewhere, e.g. "9" becomes "09".
                        monthStr = monthStr.length() == 1 ? "0" + monthStr : monthStr;
                        String dayStr = dayPicker.getNumber();
                        dayStr = dayStr.length() == 1 ? "0" + dayStr : dayStr;
                        String dateStr = yearPicker.getNumber() + "-" + monthStr + "-" + dayStr;
                        PersonalInformationActivity.this.bornView.setText(dateStr);
                        // Age is the plain year difference, e.g. a birth year 30 below currentYear
                        // gives 30 regardless of month and day.
                        PersonalInformationActivity.this.age = PersonalInformationActivity.this.currentYear - FormatUtils.parseInt(yearPicker.getNumber());
                    }
                });
                break;
            case R.id.mine_favorite_view:
                if (!editing) {
                    break;
                }
                // Passes the user id and the current interest ids; the new interest string returns
                // as "favor" under request 1014.
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("favorite", favoriteList);
                intent.setClass(PersonalInformationActivity.this, PersonalFavoriteActivity.class);
                startActivityForResult(intent, 1014);
                break;
            case R.id.national:// 名族
                if (!editing) {
                    break;
                }
                // Any open popup is dismissed first so only one is shown.
                if (this.popup != null)
                    this.popup.dismiss();
                final ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < nationList.size(); i++) {
                    list.add(nationList.get(i).getName());
                }
                if (nationList != null) {
                    popup = new OptionPopup(this, nationView, list, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.orange), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white), nationIndex, 0, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), nationView.getTextSize(), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the chosen row as nationIndex so the next popup opens on it,
                            // and writes the nation name into the nation field and view.
                            PersonalInformationActivity.this.nationIndex = position;
                            nationList.get(nationIndex).getCode();
                            nation = nationList.get(nationIndex).getName();
                            nationView.setText(nation);
                            popup.dismiss();
                            list.clear();
                            popup = null;
                        }
                    }, nationView);
                }
                break;
            case R.id.sex_view: // 性别
                if (!editing) {
                    break;
                }
                if (this.popup != null)
                    this.popup.dismiss();
                final ArrayList<String> sexAr = new ArrayList<String>();
                sexAr.add(this.getString(R.string.male));
                sexAr.add(this.getString(R.string.female));
                if (nationList != null) {
                    // The initial row is (sex + 1) % 2, so sex 1 highlights male at row 0 and sex
                    // 0 highlights female at row 1.
                    popup = new OptionPopup(this, nationView, sexAr, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.orange), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white), (sex + 1) % 2, 0, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), nationView.getTextSize(), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The inverse mapping: row 0 (male) gives sex 1 and row 1 (female)
                            // gives sex 0, matching showInfo's rule that 0 means female.
                            sex = (position + 1) % 2;
                            sexView.setText(sexAr.get(position));
                            popup.dismiss();
                            sexAr.clear();
                            popup = null;
                        }
                    }, sexView);
                }
                break;
            case R.id.mine_area_view:
                if (!editing) {
                    break;
                }
                // Starts RegionSelectActivity from parent code "0"; the chosen area text returns
                // as "area_str" under request 1011.
                intent.putExtra("area_str", "");
                intent.putExtra("area_code", "");
                intent.putExtra("parent_code", "0");
                intent.putExtra("parent_type", 0);
                intent.putExtra("select_type", 2);
                intent.setClass(this, RegionSelectActivity.class);
                startActivityForResult(intent, 1011);
                break;
        }
    }

    @Override
    protected boolean closeActivity(boolean isBack) {
        if (modified)
            // 修改过则设置返回结果
            this.setResult(RESULT_OK);
        if (editing) {
            if (dialog != null)
                dialog.dismiss();
            dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_prompt), getString(R.string.retain_btn), getString(R.string.delete_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the edits as a JSON draft, which loadTask reads back the next time
                    // this screen opens.
                    ChatDao.saveJsonData(AppState.userId, tag, "datas", buildParams());
                    if (dialog != null)
                        dialog.dismiss();
                    PersonalInformationActivity.this.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discards the edits and removes any stored draft.
                    ChatDao.deleteJsonData(AppState.userId, tag, "datas");
                    if (dialog != null)
                        dialog.dismiss();
                    PersonalInformationActivity.this.finish();
                }
            });
            return false;
        } else {
            if (!isBack)
                finish();
        }

        return isBack;
    }

    /**
     * Today's date, set in initViews; used to cap the date pickers and to compute age.
     */
    int currentYear;// 当前年
    int currentMonth;// 当前月
    int currentDay;// 当前日

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is bound to this activity's window, so it is dismissed here before the
        // activity goes away.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        personalInfo = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 1003:
                // The viewer's "pic" list replaces selectedPhotos, and the adapter is told to
                // redraw. This needs a loaded profile and a non-null list.
                if (personalInfo != null && (data.getStringArrayListExtra("pic")) != null) {
                    selectedPhotos.clear();
                    selectedPhotos.addAll(data.getStringArrayListExtra("pic"));
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 1004:
                // A single picture path; a blank or missing value leaves the selection as it was.
                String photo = data.getStringExtra("pic");
                photo = FormatUtils.nullToEmpty(photo);
                if (photo.trim().length() > 0) {
                    selectedPhotos.clear();
                    selectedPhotos.add(photo);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }
        if (requestCode == 1011 && data != null) {
            // The chosen area is split on the separator string from resources into up to three
            // parts. For example, "A", "B", "C" gives country A, province B and city C; two parts
            // leave city "". Parts beyond the third are ignored.
            ArrayList<String> areaList = TextHelper.splitToList(data.getStringExtra("area_str"), this.getString(R.string.split_separate), false);
            country = "";
            province = "";
            city = "";
            if (areaList.size() >= 3) {
                city = areaList.get(2);
            }
            if (areaList.size() >= 2) {
                province = areaList.get(1);
            }
            if (areaList.size() >= 1) {
                country = areaList.get(0);
            }
            String areaStr = country + " " + province + " " + city;
            // Same display rule as showInfo: no city shows "country province", and a city without
            // a province shows only the country.
            if (city.equals(""))
                areaStr = country + " " + province;
            else {
                if (province.equals(""))
                    areaStr = country;
            }
            areaView.setText(areaStr);
        } else if (requestCode == 1014 && data != null) {
            // favorite is always replaced, but favoriteList and the displayed text are rebuilt
            // only in edit mode, with the list cleared first, e.g. "1:Run|2:Swim" gives ids "1"
            // and "2" and the text "RunSwim".
            favorite = data.getStringExtra("favor");
            if (editing) {
                favoriteList.clear();
                String[] favorites = favorite.split("\\|");
                favoriteText = "";
                for (int i = 0; i < favorites.length; i++) {
                    String[] parts = favorites[i].split(":", -1);
                    favoriteList.add(parts[0]);
                    if (favorites[i].indexOf(":") != -1)
                        favoriteText = i == 0 ? favoriteText + parts[1] : favoriteText + "" + parts[1];
                }
                favoriteView.setText(favoriteText);
            }
        }
    }
}
