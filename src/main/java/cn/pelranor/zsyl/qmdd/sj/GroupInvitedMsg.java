/*
 * Shows a group's details for the "gfid" extra and lets a member open the group chat. onCreate
 * first checks the local ChatDao: for a joined group it resets the group's counts with
 * updateCrowdNum(groupId, 0, 0), shows the locally stored member count and labels the button. For
 * any other group the button is hidden. Server details are then fetched on a background thread;
 * message 0 fills the views from crowd and message 1 shows a failure toast. Every bitmap loaded
 * here is recorded in imageUrls and recycled in onDestroy.
 */
package cn.pelranor.zsyl.qmdd.sj;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.ImServerApi;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class GroupInvitedMsg extends MyBaseActivity {
    public final String TAG="GroupInvitedMsg";
    int groupId;
    TextView groupNameView,createView,numberView,memberView;
    ImageView avatarView,iconView;
    Dialog progressDialog;
    Thread loadThread;
    /**
     * Cache keys of bitmaps loaded by this screen; onDestroy passes them to recycleBitmaps.
     */
    ArrayList<String> imageUrls=new ArrayList<>();
    String avatarUrl="";
    Button joinButton;
    /**
     * Set only from the local ChatDao check; LoginClick needs it before opening the chat.
     */
    boolean joined=false;
    /**
     * Written by the loader thread before it posts message 0, so fillGroupInfo sees it set.
     */
    Crowd_List crowd=null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_invited_msg);
        groupId=getIntent().getIntExtra("gfid",0);
        TextView title_text=(TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title_text.setText(R.string.group_information);
        groupNameView=(TextView)findViewById(R.id.group_name);
        createView=(TextView)findViewById(R.id.group_create);
        numberView=(TextView)findViewById(R.id.group_number);
        memberView=(TextView)findViewById(R.id.group_member);
        avatarView=(ImageView)findViewById(R.id.img_bg);
        iconView=(ImageView)findViewById(cn.pelranor.zsyl.R.id.icon);
        joinButton=(Button)findViewById(R.id.group_into);
        setupHeader();
        if(ChatDao.hasJoinedCrowd(this, AppState.userId,groupId)){
            ChatDao.updateCrowdNum(groupId, 0, 0);
            joined=true;
            joinButton.setText(R.string.group_into);
            int count= ChatDao.getCrowdMemberCount(this,groupId);
            memberView.setText(getString(R.string.group_member_number,""+count));
        }else{
            joinButton.setVisibility(View.GONE);
        }
        progressDialog= DialogUtil.showWaitDialog(this);
        loadThread=new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
        ImageCache.recycleBitmaps(imageUrls);
        super.onDestroy();
    }

    public void setupHeader(){
        // The banner keeps a 1080:333 ratio to the screen width: 1080 gives 333 pixels and 720
        // gives 222.
        int height= AppState.screenWidth *333/1080;
        avatarView.setLayoutParams(new RelativeLayout.LayoutParams(AppState.screenWidth,height));
        Bitmap bitmap=ImageCache.getLocalBitmapWithKey(imageUrls,R.drawable.flock_a6_1230_r1_c1,"flock_a6_1230_r1_c1");
        avatarView.setImageBitmap(bitmap);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        int tx=(int)(70*AppState.screenScale);
        int margin=(int)(10*AppState.screenScale);
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(tx,tx);
        // The icon's top margin puts 3/5 of its height over the banner's bottom edge. With
        // screenScale 2, the icon is 140 pixels and the margin is 222-84 = 138 on a 720-wide
        // screen.
        p.setMargins(margin,height-(tx*3/5),margin,margin);
        iconView.setLayoutParams(p);
        final String initFileName= MediaFileUtils.getFileName(avatarUrl);
        // Runs before the server data arrives. fillGroupInfo repeats the load with the group's
        // image URL.
        ImageCache.loadAndNotify(imageUrls,initFileName,avatarUrl,uiHandler,0,AppState.icCachePath,iconView,tx,tx);
    }

    private void fillGroupInfo(){
        if(crowd!=null){
            groupNameView.setText(crowd.getName());
            // The server's member count replaces the local count shown in onCreate.
            memberView.setText(getString(R.string.group_member_number,""+crowd.getBASE_NNT()));
            numberView.setText(crowd.getNumber());
            createView.setText(crowd.getCREATE_GFNAME());
            avatarUrl = crowd.getBASE_IMG();
        }
        // The avatar load also runs when crowd is null, reusing the previous avatarUrl.
        final String initFileName= MediaFileUtils.getFileName(avatarUrl);
        int tx=(int)(70*AppState.screenScale);
        ImageCache.loadAndNotify(imageUrls,initFileName,avatarUrl,uiHandler,0,AppState.icCachePath,iconView,tx,tx);
    }

    private Runnable loadRunnable=new Runnable() {
        @Override
        public void run() {
            Crowd_List tempCrowd= ImServerApi.fetchCrowdInfo(groupId,false,false);
            if(tempCrowd!=null){
                crowd=tempCrowd;
                uiHandler.sendEmptyMessage(0);
            }else
                uiHandler.sendEmptyMessage(1);
            loadThread=null;
        }
    };

    public Handler uiHandler=new Handler() {
        public void handleMessage(Message msg) {
            try {
                AppState.logEvent(TAG,TAG+" msg-> "+msg.what);
                switch (msg.what) {
                    case 16: //图片加载完成
                        // A finished image is drawn only when arg1 is 10, the cached bitmap exists
                        // and the view's tag still matches the URL.
                        if(msg.arg1==10) {
                            ImageView iv = (ImageView) msg.obj;
                            String url=msg.getData().getString("url");
                            if (iv != null && iv.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                                iv.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                            }
                        }
                        break;
                    case 0:
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        fillGroupInfo();
                        break;
                    case 1:
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        DateTimeUtils.showToastObject(GroupInvitedMsg.this,R.string.get_notice_fail);
                        break;
                    case 44: //加入群的结果
                        // arg1 0 means the join failed. Any other value toasts success and closes
                        // the screen.
                        if(msg.arg1==0)
                            DateTimeUtils.showToastObject(GroupInvitedMsg.this,R.string.group_join_fail);
                        else{
                            DateTimeUtils.showToastObject(GroupInvitedMsg.this,R.string.group_join_succ);
                            finish();
                        }
                        break;
                }
                // The whole handler body is inside the try, so an exception in any case is printed
                // and not rethrown.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void LoginClick(View v) {
        int id=v.getId();
        if(id==R.id.back){
            finish();
        }else if(id==R.id.group_into){
            // Does nothing until the local check marked the group as joined and the server data
            // has loaded. The chat is opened with group set to 1 and an empty tTX.
            if(!joined||crowd==null)
                return;
            Intent it=new Intent();
            it.putExtra("name",crowd.getName());
            it.putExtra("account",crowd.getNumber());
            it.putExtra("tTX","");
            it.putExtra("gfid",groupId);
            it.putExtra("group",1);
            it.setClass(this,ChatActivity.class);
            startActivity(it);
        }
    }
}
