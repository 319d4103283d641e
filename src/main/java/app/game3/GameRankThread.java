/*
 * Fetches a game's ranking list into a shared GameRank and tells a Handler when done. While the
 * project list is still empty it also asks for the project catalogue and fills project,
 * game_project (entries per project id) and the selected names; later calls only append rank rows.
 * The GameRank is written from this thread, so it should be read after the message.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameRank;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRankThread extends Thread {
	private Handler handler;
	int messageWhat;
	GameRank gameRank;
		
	public GameRankThread(GameRank gameRank, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.gameRank = gameRank;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(messageWhat, 1, 0);
		JSONObject json = null;
		int getProject = 0;

		// get_project is 1 only while no projects are cached; e.g. the first load sends 1, and a
		// reload after projects were filled sends 0.
		if(gameRank.project.size() == 0) getProject = 1;

		SecureRequestParams params = new SecureRequestParams();
		// game_data_id is left out when null, and the reply then supplies it below.
		if(gameRank.game_data_id != null) params.putString("game_data_id", gameRank.game_data_id);
		params.putString("game_id", gameRank.game_id);
		params.putInt("get_project", getProject);
		json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_rank_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			// Project parsing depends on the get_project flag alone and runs before the error code
			// is checked.
			if(getProject == 1)
			{
				JSONArray array = JsonBeanUtil.getJsonArray(json, "project");

				if(gameRank.game_data_id == null)
				{
					// The project id is adopted together with the game data id only when no game
					// data id was sent.
					gameRank.game_data_id = JsonBeanUtil.getString(json, "game_data_id");
					gameRank.project_id = JsonBeanUtil.getString(json, "project_id");
				}

				int j, len;
				for(j = 0, len = array.length(); j < len; j++)
				{
					JSONObject temp = JsonBeanUtil.getJsonObjectAt(array, j);
					SimpleBean project = new SimpleBean();
					project.id = JsonBeanUtil.getString(temp, "project_id");
					project.name = JsonBeanUtil.getString(temp, "project_name");
					gameRank.project.add(project);

					// Records the display name of the selected project while walking the list.
					if(gameRank.project_id.equals(project.id)) gameRank.project_name = project.name;

					ArrayList<SimpleBean> list = new ArrayList<SimpleBean> ();
					// Each project id maps to its own list of entries, filled from that project's
					// datas array.
					gameRank.game_project.put(project.id, list);

					JSONArray d_array = JsonBeanUtil.getJsonArray(temp, "datas");
					int k, dlen;
					for(k = 0, dlen = d_array.length(); k < dlen; k++)
					{
						JSONObject data = JsonBeanUtil.getJsonObjectAt(d_array, k);
						SimpleBean simpleBean = new SimpleBean();
						JsonBeanUtil.populateFromJsonObject(data, simpleBean);
						list.add(simpleBean);

						// Likewise picks up the name of the selected game data entry.
						if(gameRank.game_data_id.equals(simpleBean.id)) gameRank.game_data_name = simpleBean.name;
					}
				}
			}

			if (msg.arg1 == 0)
			{
				// Rank rows are appended to datas; nothing is cleared here.
				JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");

				int j, len;
				for(j = 0, len = array.length(); j < len; j++)
				{
					JSONObject temp = JsonBeanUtil.getJsonObjectAt(array, j);
					GameRank.GameRankBean bean = new GameRank.GameRankBean();
					JsonBeanUtil.populateFromJsonObject(temp, bean);
					gameRank.datas.add(bean);
				}
			}
		}
		
		handler.sendMessage(msg);
	}
}
