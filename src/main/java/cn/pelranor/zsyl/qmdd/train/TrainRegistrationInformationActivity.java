/*
 * Shows a training-registration form, loads its fields in the background, lets the user attach
 * pictures to picture fields, and submits the registration. onCreate copies intent extras into
 * enterInfo, builds the form adapter and calls onRetry, which runs TrainEnterInfoTask; its message
 * (what 0) fills the adapter from enterInfo.show_data. Picture picks return through
 * onActivityResult, which updates the item at currentItemIndex and the matching comma-joined field
 * of enterInfo. Submitting runs TrainEnterSubmitTask, and its message (what 1) opens payment or
 * the apply detail screen and closes. requestThread is shared by both tasks so only one request
 * runs at a time.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.train.bean.TrainEnterInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.basetype.BaseTypeFormAdapter;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.train.task.TrainEnterInfoTask;
import app.train.task.TrainEnterSubmitTask;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class TrainRegistrationInformationActivity extends NetworkTipsBaseActivity {
    String applyDataJson;
    String realInfoJson;
    /**
     * Shared by both tasks: the load task is read back through show_data, and the submit task
     * through pay_order_num, order_num and order_type.
     */
    TrainEnterInfo enterInfo = new TrainEnterInfo();

    private InputMethodManager inputMethodManager;

    TextView titleView;
    TextView trainTitleView;

    /**
     * Only the back button is handled; other views passed here do nothing.
     */
    @Override
    public void LoginClick(View v) {
        if ( v.getId() == R.id.back ) {
            closeActivity( false);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The what values match the codes passed to the task constructors: 0 for the form load, 1
        // for submit.
        switch( msg.what ) {
            case 0:
                if(dialog!=null) {
                    dialog.dismiss();
                }

                // An arg1 of 0 takes the success path; otherwise a String in obj is shown as an
                // error toast.
                if( msg.arg1 == 0 ) {
                    editListAdapter.replaceItems( enterInfo.show_data,false );
                } else if( msg.obj != null && msg.obj instanceof String ) {
                    DateTimeUtils.showErrorToast( this, msg.obj.toString() );
                }

                // Cleared after every load result so onRetry and submit can start a new request;
                // left set, both would return early from then on.
                requestThread = null;
                break;
            case 1:
                if(dialog!=null) {
                    dialog.dismiss();
                }

                requestThread = null;

                // With a null obj nothing happens beyond dismissing the dialog, even when arg1 is
                // 0.
                if( msg.obj != null ) {
                    if( msg.arg1 == 0 ) {
                        // A non-empty pay_order_num means payment is still owed, so PayActivity
                        // opens with the fee taken from the intent extras; otherwise the detail
                        // screen opens with order_num sent under the "car_num" key.
                        if( enterInfo.pay_order_num.length() > 0 ) {
                            Intent intent = new Intent( this, PayActivity.class );

                            intent.putExtra( "order_num",enterInfo.pay_order_num );
                            intent.putExtra( "price",enterInfo.show_fee );
                            intent.putExtra( "order_type",enterInfo.order_type );

                            startActivity( intent );
                        } else {
                            Intent intent = new Intent( this, MyTrainApplyDetailActivity.class );

                            intent.putExtra( "car_num", enterInfo.order_num );

                            startActivity( intent );
                        }

                        // Set before closing, the same pattern the 1021 result uses.
                        returnResult = true;
                        closeActivity( false );
                    } else {
                        DateTimeUtils.showErrorToast( this, (String) msg.obj );
                    }
                }

                break;
            default:
                break;
        }
    }

    BaseTypeFormAdapter editListAdapter;
    /**
     * Index of the form item that launched a picker; it must be set before the picker opens
     * because onActivityResult uses it to choose which item receives the pictures.
     */
    private int currentItemIndex=0;

    /**
     * Non-null while a load or submit task runs; onRetry and the submit click both return early
     * while it is set.
     */
    Thread requestThread;

    /**
     * Also called from onCreate for the first load; ignored while a request is pending.
     */
    @Override
    public void onRetry() {
        if( requestThread != null ) {
            return;
        }

        if(dialog!=null)
            dialog.dismiss();

        this.dialog = DialogUtil.showWaitDialog( this );

        requestThread = new TrainEnterInfoTask( enterInfo, handler, 0 );
        requestThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick leaves the form and enterInfo unchanged.
        if( resultCode != RESULT_OK ) {
            return;
        }

        switch( requestCode ) {
            // a list of picked pictures
            case 1003:
                // Several paths arrive as a string list under "pic".
                if( intent != null && intent.getStringArrayListExtra( "pic" ) != null ) {
                    ArrayList<String> paths = intent.getStringArrayListExtra("pic");

                    // Which field is written depends on the item's type_key; for identity image
                    // and recent photo the new paths replace the old list entirely.
                    if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("train_identity_image")) {

                        ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().clear();
                        ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().addAll( paths );

                        // The list is stored comma-joined, so ["a.jpg","b.jpg"] becomes
                        // "a.jpg,b.jpg".
                        enterInfo.train_identity_image = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                    } else if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("recent_photo")) {

                        ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().clear();
                        ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().addAll( paths );

                        enterInfo.Photo = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                    } else if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("sign_id_card_pic")) {

                        // id_card_pos is the slot the user tapped, sent to the picker in the
                        // bundle built by the 111 click branch.
                        int pos = intent.getIntExtra( "id_card_pos",0 );

                        // Two or more paths replace both slots; a single path replaces slot pos if
                        // it exists, else it is appended. With ["front"] and pos 1, size 1 is not
                        // greater than 1, so "back" is appended giving ["front","back"]; with
                        // ["front","back"] and pos 0 the front is replaced.
                        if( paths.size()>=2 ) {
                            ((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getImgs().clear();
                            ((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getImgs().addAll(paths);
                        } else {
                            if( ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().size()>pos ) {
                                ((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getImgs().set(pos,paths.get(0));
                            } else {
                                ((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getImgs().add( paths.get( 0 ) );
                            }
                        }

                        enterInfo.sign_id_card_pic = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                    }

                    // The item is redrawn even when its key matched none of the three branches.
                    editListAdapter.refreshItem( currentItemIndex );
                }

                break;
            // a single picked picture
            case 1004:
                if( intent != null ) {
                    String pic = FormatUtils.nullToEmpty( intent.getStringExtra( "pic" ) );

                    if( pic.trim().length()>0 ) {
                        if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("train_identity_image")) {

                            ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().clear();
                            ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().add( pic );

                            enterInfo.train_identity_image = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                        } else if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("recent_photo")) {

                            ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().clear();
                            ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().add( pic );

                            enterInfo.Photo = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                        } else if (((BaseTypeInforBean) editListAdapter.items.get(currentItemIndex)).getType_key().equals("sign_id_card_pic")) {
                            // Same slot rule as the multi-pick branch: replace slot pos if
                            // present, otherwise append.
                            int pos = intent.getIntExtra( "id_card_pos",0 );

                            if( ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().size()>pos ) {
                                ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().set( pos,pic );
                            } else {
                                ((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs().add( pic );
                            }

                            enterInfo.sign_id_card_pic = TextHelper.joinList(((BaseTypeInforBean) editListAdapter.items.get( currentItemIndex )).getImgs(), ",");
                        }

                        editListAdapter.refreshItem( currentItemIndex );
                    }
                }

                break;
            // No intent data is read; the activity just closes with returnResult set.
            case 1021:
                returnResult = true;

                closeActivity(false);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        addHeadView( R.layout.header_view_right_pic );
        addHeadView( R.layout.train_enter_header );

        setContentLayout( R.layout.edit_list_scrollview );

        Intent intent = getIntent();
        applyDataJson = intent.getStringExtra( "apply_data_json" );
        realInfoJson = intent.getStringExtra( "real_info_json" );
        enterInfo.train_id = intent.getStringExtra( "train_id" );
        enterInfo.train_data_id = intent.getStringExtra( "train_data_id" );
        enterInfo.show_train = intent.getStringExtra( "show_train" );
        enterInfo.show_fee = intent.getStringExtra( "show_fee" );
        // Only train_identity is null-guarded, which keeps the length check below from throwing;
        // the other extras may stay null.
        enterInfo.train_identity = FormatUtils.nullToEmpty( intent.getStringExtra( "train_identity" ) );

        titleView = (TextView) findViewById( androidx.media.R.id.title );
        titleView.setText( R.string.real_infor_authorize );
        titleView.setGravity( android.view.Gravity.CENTER );
        trainTitleView = (TextView) findViewById( R.id.train_title_show );

        // The span covers only the appended identity text. With show_train "Course A", start is 8
        // and end is 8 plus the formatted string's length, so only that tail turns orange.
        if( enterInfo.train_identity.length()>0 ) {
            StringBuffer buffer = new StringBuffer();

            buffer.append( enterInfo.show_train );

            int start = buffer.length();

            buffer.append( getString( R.string.train_registration_identity_must,enterInfo.train_identity ) );

            int end = buffer.length();

            SpannableString spannableString = new SpannableString(buffer.toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange_ff7e00));

            spannableString.setSpan( colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

            trainTitleView.setText( spannableString );
        } else {
            trainTitleView.setText(enterInfo.show_train);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById( R.id.edit_list_view );

        editListAdapter = new BaseTypeFormAdapter( linearLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int pos) {
                // pos indexes the adapter items, while position is the slot within the item and is
                // used only as the id card slot.
                final BaseTypeInforBean holder = (BaseTypeInforBean) editListAdapter.items.get( pos );

                int state = holder.getState();

                // In edit mode the state is mapped back to its show value so the same case numbers
                // apply in both modes.
                if( editListAdapter.editMode ) {
                    state = BaseTypeBean.EditToShowState( state );
                }

                final String key = holder.getType_key();

                switch (state) {
                    // submit the registration
                    case 32:
                        // Prevents a second submit while a load or submit task is running.
                        if (requestThread != null) {
                            return;
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        dialog = DialogUtil.showWaitDialogWithMessage( TrainRegistrationInformationActivity.this, "" );

                        requestThread = new TrainEnterSubmitTask( enterInfo, handler,1 );
                        requestThread.start();

                        break;
                    // pick a single picture
                    case 104:
                        // Must be recorded before the picker opens so the returned picture lands
                        // on this item.
                        currentItemIndex = pos;

                        PictureUtils.showPickDialog( TrainRegistrationInformationActivity.this, null, 1, 0 );

                        break;
                    // pick id card pictures
                    case 111:
                        currentItemIndex = pos;

                        // The tapped slot travels with the picker request and is read back as
                        // id_card_pos.
                        Bundle bundle = new Bundle();

                        bundle.putInt("id_card_pos",position);

                        // Up to two pictures normally; tapping slot 1 when the item already holds
                        // a picture allows only one, so the existing first picture is kept.
                        int max = 2;

                        if( position == 1 && holder.getImgs().size()>0 ) {
                            max = 1;
                        }

                        PictureUtils.showPickDialogFull( TrainRegistrationInformationActivity.this, null, max, 0, null, bundle );

                        break;
                    default:
                        break;
                }
            }
        } );

        // Divider and margin sizes are all multiples of the inherited spacing value.
        editListAdapter.setDividerWithMargins( spacing / 20, cn.pelranor.zsyl.qmdd.zxing.R.color.white, spacing * 2, spacing * 2) ;
        editListAdapter.setLayoutOptions(spacing * 10, spacing * 2, R.string.must_input_red);
        editListAdapter.rightAligned = false;

        if( inputMethodManager != null && titleView != null ) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }

        // Starts the initial load; the form stays empty until the what 0 message arrives.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if( inputMethodManager != null && titleView != null ) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }

        // The adapter is cleared before the base class finishes destroying the activity.
        editListAdapter.clear();

        super.onDestroy();
    }

}
