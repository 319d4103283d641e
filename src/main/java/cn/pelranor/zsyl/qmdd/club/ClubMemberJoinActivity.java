/*
 * Lets the user choose how to join a club, listing join options parsed from the JSON text in the
 * member_join extra. onRetry parses that text on a background thread and posts the beans as
 * message 0, which handleCustomMessage passes to the adapter. Tapping an option opens the servant,
 * member or student join screen according to the option's numeric id. Each screen gets the club id
 * and name, and the member and student screens also get the project. A RESULT_OK from any of them
 * sets returnResult.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.adapter.ClubMemberJoinAdapter;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import app.text.FormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubMemberJoinActivity extends NetworkTipsBaseActivity {
    //适配器
    ClubMemberJoinAdapter adapter;
    String memberJoinType;

    String clubId, clubName, clubProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        String titleStr = getIntent().getStringExtra("title");
        if (titleStr == null) {
            titleStr = getString(R.string.club_detail_member);//未传标题时使用默认标题
        }
        title.setText(titleStr);
        title.setGravity(Gravity.CENTER);
        findViewById(R.id.more).setVisibility(View.GONE);

        clubId = getIntent().getStringExtra("club_id");
        clubName = getIntent().getStringExtra("club_name");
        clubProject = getIntent().getStringExtra("club_project");
        // JSON array text of the join options; onRetry turns each object in it into a SimpleBean,
        // and the bean's id chooses the join screen.
        memberJoinType = getIntent().getStringExtra("member_join");

        ListView listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new ClubMemberJoinAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option id is read as an int: 34 opens the servant screen, 10 the member
                // screen, and any other value, for example 5, goes to the student screen.
                int type = FormatUtils.parseInt(adapter.items.get(position).id);
                if (type == 34) {//服务者
                    // The servant screen gets only the club id and name, with no project.
                    Intent intent = new Intent(ClubMemberJoinActivity.this, ServantJoinClubActivity.class);
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("club_name", clubName);
                    // All three screens use request code 1021, and onActivityResult does not check
                    // the code.
                    startActivityForResult(intent, 1021);
                } else if (type == 10) {//会员
                    Intent intent = new Intent();
                    intent.putExtra("club_project", clubProject);
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("club_name", clubName);
                    intent.setClass(ClubMemberJoinActivity.this, MemberJoinClubActivity.class);
                    startActivityForResult(intent, 1021);
                } else { //学生
                    Intent intent = new Intent();
                    intent.putExtra("club_project", clubProject);
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("club_name", clubName);
                    intent.setClass(ClubMemberJoinActivity.this, StudentJoinClubActivity.class);
                    startActivityForResult(intent, 1021);
                }
            }
        });
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出
                closeActivity(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.release();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, sets returnResult.
        if (resultCode == Activity.RESULT_OK) {
            returnResult = true;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    // obj is the list built in onRetry; a null obj leaves the current items in
                    // place.
                    adapter.setItems((ArrayList<SimpleBean>) msg.obj);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Parsing runs off the main thread, and the adapter is only touched later in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<SimpleBean> memberServant = new ArrayList<>();
                JSONArray array = JsonBeanUtil.parseJsonArray(memberJoinType);
                // An empty array posts an empty list, which replaces whatever options were shown.
                int n = array.length();
                for (int i = 0; i < n; i++) {
                    SimpleBean bean = new SimpleBean();
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    // Each JSON object's fields go into a new SimpleBean, added in array order,
                    // which becomes the list order.
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    memberServant.add(bean);
                }
                // Message 0 carries the built list to handleCustomMessage.
                handler.sendMessage(handler.obtainMessage(0, memberServant));
            }
        }).start();
    }
}
