/*
 * Parses an already fetched JSON string for the first page of the activity list and fills the
 * shared EventTabInfo. It sets the game type options, filter lists, total count and list entries.
 * Nothing is requested over the network: run only parses source, then sends one message with the
 * error code in arg1.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表首页加载服务类
 *
 */
public class EventTabLoader extends Thread {
	private Handler handler;
	int what;
	EventTabInfo tabInfo;
	String source;

	public EventTabLoader(EventTabInfo info,String source,Handler handler,int state) {
		this.handler=handler;
		what=state;
		tabInfo=info;
		this.source = source;
	}

	@Override
	public void run() {
		JSONObject jsonObject,data;
		Message msg;
		msg=handler.obtainMessage(what,1,1);
		Log.e("efil",source);
		jsonObject = JsonBeanUtil.parseJsonObject(source);
		if(jsonObject!=null){
			msg.arg1=JsonBeanUtil.getIntOrDefault(jsonObject,"error",1);
			msg.obj=JsonBeanUtil.getString(jsonObject,"msg");
			JSONArray types=JsonBeanUtil.getJsonArray(jsonObject,"game_type");
			int n=types.length();
			// The tab is filled only when error is 0 and game_type has at least one entry;
			// otherwise it is left unchanged.
			if(msg.arg1==0&&n>0){
				((FilterInfo)tabInfo).game_type =new FilterOptionInfo();
				for(int i=0;i<n;++i){
					JSONObject type=JsonBeanUtil.getJsonObjectAt(types,i);
					SimpleBean item=new SimpleBean();
					item.id=JsonBeanUtil.getString(type,"type_id");
					item.name=JsonBeanUtil.getString(type,"type_name");
					item.content=JsonBeanUtil.getString(type,"show_name");
					// The first entry always shows the filter menu label; for the others an empty
					// show_name falls back to type_name.
					if(i==0) item.content=item.name= QmddApplication.context.getString(R.string.filter_menu);
					item.content=(item.content.length()==0)?item.name:item.content;
					((FilterInfo)tabInfo).game_type.type_array.add(item);
				}
				if(((FilterInfo)tabInfo).game_type.type_array.size()>0){
					// sel_id is reset to the first type only while sel_pos is 0, which keeps a
					// choice made elsewhere; name always shows the first entry's label.
					if(((FilterInfo)tabInfo).game_type.sel_pos==0) ((FilterInfo)tabInfo).game_type.sel_id=((FilterInfo)tabInfo).game_type.type_array.get(0).id;
					((FilterInfo)tabInfo).game_type.name=((FilterInfo)tabInfo).game_type.type_array.get(0).content;
				}
				tabInfo.project_array = ProjectDb.getProjectList();
				tabInfo.setFilter(jsonObject, "state");
				tabInfo.total_count=JsonBeanUtil.getInt(jsonObject,"total_count");
				JSONArray datas=JsonBeanUtil.getJsonArray(jsonObject,"datas");
				n=datas.length();
				// Entries are appended to datas without clearing it.
				for(int i=0;i<n;++i){
					JSONObject js=JsonBeanUtil.getJsonObjectAt(datas,i);
					EventTabInfo.GameBean item=new EventTabInfo.GameBean();
					JsonBeanUtil.populateFromJsonObject(js, item);
					tabInfo.datas.add(item);
				}
			}
		}
		handler.sendMessage(msg);	
	}
}
