/*
 * Runs the screen where a user evaluates the products of one order: it rates items, writes text,
 * attaches up to 9 pictures, marks the evaluation anonymous and submits it. onCreate reads the
 * order ids from the intent, builds the views and starts a MallEvaluateListTask with message code
 * 0. handleCustomMessage then builds the rating rows or shows an error state, and onRetry repeats
 * the same load. The submit button starts a MallAddEvaluateTask with code 1, whose reply shows a
 * toast and can close the screen. Both tasks receive the shared evaluateInfo, which the UI
 * callbacks also edit.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;
import app.mall.loader.MallAddEvaluateTask;
import app.mall.loader.MallEvaluateListTask;
import app.order.MarkRatingAdapter;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallEvaluateInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class MallApplyEvaluateActivity extends NetworkTipsBaseActivity
{
	private final String className5 = MallApplyEvaluateActivity.class.getSimpleName();
	LinearLayout markLayout;
	TextView evaluateNumText;
	EditText evaluateEdit;

	GridView picGrid;
	ImageView anonymityIcon;

	Thread	requestThread;
	View	productItemView;
	MallEvaluateInfo evaluateInfo = new MallEvaluateInfo();
	MarkRatingAdapter	markAdapter;
	PictureGridAdapter	picAdapter;

	/**
	 * A tap opens the picker when there are no pictures yet, or when the tapped cell sits just
	 * past the last picture and fewer than 9 exist. For example, with 3 pictures, position 3 opens
	 * the picker and position 1 opens the viewer. With 9 pictures every tap opens the viewer.
	 */
	ItemClickListener picClickListener = new ItemClickListener()
	{
		@Override
		public void onItemClick( int position, int id )
		{
			// Picking and viewing run only while external storage is mounted; otherwise only a
			// toast is shown.
			if ( android.os.Environment.MEDIA_MOUNTED.equals( android.os.Environment.getExternalStorageState() ) )
			{
				// 有SD卡
				if ( evaluateInfo.evaluate_pics.size() == 0 || ( position == evaluateInfo.evaluate_pics.size() && evaluateInfo.evaluate_pics.size() < 9 ) )
				{
					openPicPicker( evaluateInfo.evaluate_pics );
				}
				else
				{
					// 打开图片 浏览、删除页面
					Intent intent = new Intent( MallApplyEvaluateActivity.this, PicShowViewPagerActivity.class );
					intent.putExtra( "position", position );
					intent.putExtra( "f_con", "" );
					intent.putStringArrayListExtra( "data", evaluateInfo.evaluate_pics );
					// The viewer's result comes back under request code 1003, where the returned
					// list replaces the current pictures.
					startActivityForResult( intent, 1003 );
				}
			}
			else
			{
				DateTimeUtils.showToastText( MallApplyEvaluateActivity.this, MallApplyEvaluateActivity.this.getString( R.string.confirm_sdcard_exist ) );
			}
		}
	};

	private void openPicPicker( ArrayList<String> pics )
	{
		// The limit of 9 matches the grid's setMaxCount in onCreate. The dialog is kept in the
		// inherited field so later code can dismiss it.
		dialog = PictureUtils.showPickDialog( MallApplyEvaluateActivity.this, pics, 9, 0 );
	}

    private void initMarkViews ()
    {
        markAdapter = new MarkRatingAdapter( markLayout, this, evaluateInfo.mark_array );

        // The multiplication comes before the integer division, so a spacing of 5 gives 41 instead
        // of 5*8 = 40.
        int dp43a5 = spacing * 82/10;
        ImageRequest2 request2 = new ImageRequest2( dp43a5, dp43a5 ).setOriginal( false );
        // The request shares the adapter's pendingLoads object as its cacheKeys.
        request2.cacheKeys = markAdapter.pendingLoads;

        ProductViewHelper.bindProductItem( this, productItemView, evaluateInfo, request2, false );
    }

	@Override
	public void LoginClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.back:
			finish();
			break;
		case R.id.is_anonymity_view:
			// Toggles between 0 and 1; any value other than 0 becomes 0.
			if ( evaluateInfo.is_anonymity == 0 )
			{
				evaluateInfo.is_anonymity = 1;
				anonymityIcon.setImageResource( R.drawable.square_selected_orange_36x36 );
			}
			else
			{
				evaluateInfo.is_anonymity = 0;
				anonymityIcon.setImageResource( R.drawable.square_selected_gray_36x36 );
			}
			break;
		case R.id.bottom_btn:
			// Any open dialog is dismissed before the wait dialog replaces it, so it is not left
			// showing.
			if ( dialog != null )
			{
				dialog.dismiss();
				dialog = null;
			}
			// Reads the text again right before the submit, so the task gets the exact current
			// content.
			evaluateInfo.evaluate_content = evaluateEdit.getText().toString();

			dialog = DialogUtil.showTimedWaitDialog( this, getString( R.string.commit_evaluate ), false );
			requestThread = new MallAddEvaluateTask( evaluateInfo, handler, 1 );
			requestThread.start();
			break;
		}
	}

	@Override
	public void handleCustomMessage( Message msg )
	{
		AppState.logEvent( className5, AppState.currentPageTag + " msg=" + msg.what );
		// Code 0 answers the list load and code 1 answers the submit, matching the codes passed to
		// the tasks.
		switch ( msg.what )
		{
		case 0:
			if ( dialog != null )
			{
				dialog.dismiss();
			}
			// A non-null obj marks a successful load, so the rating views are built only then.
			if ( msg.obj != null )
			{
				showState( 0 );
				initMarkViews ();
			}
			else
			{
				showState( 1 );
			}
			break;
		case 1:
			if ( dialog != null )
			{
				dialog.dismiss();
				dialog = null;
			}
			// arg1 of 0 means success: the screen closes with RESULT_OK. Otherwise the task's text
			// is shown, or a generic failure message if it sent none.
			if ( msg.arg1 == 0 )
			{
				DateTimeUtils.showToastText( this, getString( R.string.comment_success ) );
				setResult( RESULT_OK );
				finish();
			}
			else
			{
				if ( msg.obj != null )
				{
					DateTimeUtils.showToastText( this, (String) msg.obj );
				}
				else
				{
					DateTimeUtils.showToastText( this, getString( R.string.comment_fail ) );
				}
			}
			break;
		}
	}

	@Override
	public void onRetry()
	{
		// Retry follows the same load path as onCreate, behind a fresh wait dialog.
		if ( dialog != null )
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage( this, "" );
		requestThread = new MallEvaluateListTask( evaluateInfo, handler, 0 );
		requestThread.start();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Cancelled or failed results are ignored for every request code.
		if ( resultCode != RESULT_OK )
		{
			return;
		}

		switch ( requestCode )
		{
		case 1003:
			// The viewer returns the full remaining list, so it replaces the pictures rather than
			// adding to them.
			if ( data != null && data.getStringArrayListExtra( "pic" ) != null )
			{
				evaluateInfo.evaluate_pics.clear();
				evaluateInfo.evaluate_pics.addAll( data.getStringArrayListExtra( "pic" ) );
				picAdapter.setItems( evaluateInfo.evaluate_pics, false );
			}
			break;
		case 1004:
			// Code 1004 adds one picture path. Null becomes empty via nullToEmpty, and blank paths
			// are skipped.
			if ( data != null )
			{
				String imgUrl = FormatUtils.nullToEmpty( data.getStringExtra( "pic" ) );
				if ( imgUrl.trim().length() > 0 )
				{
					evaluateInfo.evaluate_pics.add( imgUrl );
					picAdapter.setItems( evaluateInfo.evaluate_pics, false );
				}
			}
			break;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		addHeadView( R.layout.header_view_right_pic );
		setContentLayout( R.layout.mall_mine_apply_evaluate );
		addBottomView( R.layout.layout_bottom_button_wm );

		TextView title = (TextView) findViewById( androidx.media.R.id.title );
		title.setText( R.string.mall_evaluate );

		Intent intent = getIntent();
		// Both ids are null if the caller did not supply them.
		evaluateInfo.order_id = intent.getStringExtra( "order_id" );
		evaluateInfo.order_num = intent.getStringExtra( "order_num" );

		findViewById( R.id.more ).setVisibility( View.GONE );

		findViewById( R.id.layout_bottom_button_wm ).setBackgroundColor( getResources().getColor( cn.pelranor.zsyl.qmdd.zxing.R.color.white ) );
		Button conmitBtn = (Button) findViewById( R.id.bottom_btn );
		conmitBtn.setText( R.string.commit_btn );

		setBaseBackground ( cn.pelranor.zsyl.qmdd.zxing.R.color.white );

		productItemView = findViewById( R.id.mall_mine_detail_product_item );
		markLayout = (LinearLayout) findViewById( R.id.mark_listview );
		evaluateNumText = (TextView) findViewById( R.id.order_evaluate_num );
		// The counter starts at 0 of 200 and afterTextChanged updates it.
		evaluateNumText.setText( getString( R.string.evaluate_describle_num, 0, 200 ) );
		evaluateEdit = (EditText) findViewById( R.id.order_evaluate_edit );
		evaluateEdit.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
				// Keeps evaluate_content in step with every edit, so the counter shows the
				// content's length.
				evaluateInfo.evaluate_content = evaluateEdit.getText().toString();
				evaluateNumText.setText( getString( R.string.evaluate_describle_num, evaluateInfo.evaluate_content.length(), 200 ) );
			}
		} );

		// Cells and column width both use six spacing units, so each picture fills exactly one
		// column.
		int sixA5 = 6 * spacing;
		picGrid = (GridView)findViewById ( R.id.evaluate_pic_grid );
        picAdapter = new PictureGridAdapter ( this, picClickListener, 0 );
        picAdapter.setItemSize ( sixA5 );
        picAdapter.setPlaceholderRes ( R.drawable.add_gray_210x210 );
        picAdapter.setMaxCount ( 9 );
        picGrid.setColumnWidth ( sixA5 );
        picGrid.setAdapter ( picAdapter );

        anonymityIcon = (ImageView)findViewById( R.id.is_anonymity );

		// Starts the initial load. State 2 stays shown until message 0 switches it to 0 or 1.
		dialog = DialogUtil.showWaitDialog( this );
		requestThread = new MallEvaluateListTask( evaluateInfo, handler, 0 );
		requestThread.start();
		showStateWithMessage( 2, "" );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( markAdapter != null )
		{
			markAdapter.clear();
			markAdapter = null;
		}
		if ( picAdapter != null )
		{
			picAdapter.clearCache();
			picAdapter = null;
		}
		// Only the most recently started task is referenced, so only that one is interrupted.
		if ( requestThread != null && !requestThread.isInterrupted() )
		{
			requestThread.interrupt();
		}
	}
}
