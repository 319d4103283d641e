/*
 * Base activity for digital content detail screens. initData shows a wait dialog, reads product_id
 * when goodType is 1, and then calls onDataLoaded right away, which dismisses the dialog.
 * Subclasses override onDataLoaded and call super so the dialog still closes.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;

import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PersonalDigitalDetails extends MyBaseActivity {

    public ArrayList imageUrls = new ArrayList();
    public ArrayList texts = new ArrayList();
    public String title , description ;
    public String productId ;

    public void initData(){
        dialog = DialogUtil.showTimedWaitDialog(PersonalDigitalDetails.this, "",false);
        Intent intent = getIntent() ;
        int goodType = intent.getIntExtra("goodType", 0);
        // For any other goodType, including a missing extra (0), productId stays null.
        if (goodType == 1){
            productId = intent.getStringExtra("product_id");
        }
        onDataLoaded();
    }

    public void onDataLoaded(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside the subclass's super.onCreate call, before the subclass sets its
        // content view.
        initData();
    }
}
