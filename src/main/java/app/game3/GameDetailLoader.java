/*
 * Loads the detail of one game on a background thread into a shared GameDetailInfo and posts one
 * message to the caller's Handler. On success it fills the bean from the response's datas object
 * and derives the coordinates and the organizer and rule lists. It then appends a fixed set of
 * menu entries and fills detail.map with the share type, report type, id, title, content, picture,
 * club and collect values.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.game.bean.GameDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailLoader extends Thread{
	private Handler handler;
	String gameId;
	GameDetailInfo detail;
	int what;

	public GameDetailLoader(String _gameId,GameDetailInfo _detail,Handler _handler, int _what) {
		handler = _handler;
		gameId = _gameId;
		detail = _detail;
		what=_what;
	}

	@Override
	public void run() {
		String error = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// arg1 starts at 1 with a timeout text and is replaced by the server's error code once any
		// reply arrives.
		Message msg = handler.obtainMessage(what, 1,1,error);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("game_id", gameId);
		// The menu version is computed for sector 1, the same value set later as show_sector_id.
		params.putString("statistics_menu_ver", StatisticsUtil.getMenuVer(FormatUtils.parseInt("1")));
		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("game_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0) {
				JSONObject json1 = JsonBeanUtil.getJsonObject(json, "datas");
				JsonBeanUtil.populateFromJsonObject(json1, detail);
				// These keys differ from the field names, so they are read one by one after the
				// bulk population.
				detail.subscribed = JsonBeanUtil.getInt(json1, "is_subscribe");
				detail.clicks_num = JsonBeanUtil.getInt(json1, "clicks");
				detail.show_sector_id = FormatUtils.parseInt("1");
				detail.getBottom_menu();
				detail.news_time = JsonBeanUtil.getString(json1, "state_time");
				// club_id and club_name mirror the game's own club fields.
				detail.club_id = detail.game_club_id;
				detail.club_name = detail.game_club_name;
				// game_point is split on commas. For example, "23.1,113.3" gives lat "23.1" and
				// lng "113.3", while a value without a comma leaves both unchanged.
				String[] point = detail.game_point.split(",");
				if(point.length>1){
					detail.lat = point[0];
					detail.lng = point[1];
				}
				// Both arrays are skipped when missing or empty; each entry becomes a SimpleBean
				// with a name and a content.
				JSONArray dates = JsonBeanUtil.getJsonArray(json1, "organizational");
				if(dates!=null && dates.length()>0){
					int count=dates.length();
					for(int i=0;i<count;i++) {
						JSONObject temp=JsonBeanUtil.getJsonObjectAt(dates, i);
						SimpleBean bean = new SimpleBean();
						bean.name = JsonBeanUtil.getString(temp,"type");
						bean.content = JsonBeanUtil.getString(temp,"name");
						detail.organizational.add(bean);
					}
				}
				dates = JsonBeanUtil.getJsonArray(json1, "game_rule");
				if(dates!=null && dates.length()>0){
					int count=dates.length();
					for(int i=0;i<count;i++) {
						JSONObject temp=JsonBeanUtil.getJsonObjectAt(dates, i);
						SimpleBean bean = new SimpleBean();
						bean.name = JsonBeanUtil.getString(temp,"title");
						bean.content = JsonBeanUtil.getString(temp,"url");
						detail.rule.add(bean);
					}
				}
				// Six menu entries with ids 1 to 5 and 8 are appended on each successful load.
				detail.menu_datas.add(new SimpleBean( "1",QmddApplication.context.getString(R.string.game_saishi),""));
				detail.menu_datas.add(new SimpleBean( "2",QmddApplication.context.getString(R.string.game_baoming),""));
				detail.menu_datas.add(new SimpleBean( "3",QmddApplication.context.getString(R.string.game_saikuang),""));
				detail.menu_datas.add(new SimpleBean( "4",QmddApplication.context.getString(R.string.game_zhibo),""));
				detail.menu_datas.add(new SimpleBean( "5",QmddApplication.context.getString(R.string.game_dongtai),""));
				detail.menu_datas.add(new SimpleBean( "8",QmddApplication.context.getString(R.string.livedetail_mall),""));
				detail.map.put("type_id", detail.share_type);
				detail.map.put("report_type_id", detail.report_type);
				detail.map.put("id", detail.id);
				detail.map.put("title", detail.game_title);
				detail.map.put("content", detail.share_content);
				detail.map.put("pic", detail.game_small_pic);
				detail.map.put("club_id", detail.game_club_id);
				detail.map.put("time", "");
				// collect is the subscription flag as text; for example, 1 becomes "1".
				detail.map.put("collect", String.valueOf(detail.subscribed));
				detail.map.put("show_hb", "1");
			}
		}

		handler.sendMessage(msg);
	}
}
