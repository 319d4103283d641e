/*
 * Loads the AI chat page's menu configuration into a shared AiConfig on a background thread and
 * tells the page through a Handler. run first applies the locally cached JSON, or a base64 string
 * resource when nothing is cached. It then fetches the same menu from the server and, if its ver
 * differs, caches it and applies it again on the handler's thread. dealMenuJson does every apply
 * and then sends message what with arg1 and arg2 both 1.
 */
package app.deepseek;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.ApiUrls;

import static app.api.JsonBeanUtil.getInt;
import static app.api.JsonBeanUtil.getIntOrDefault;
import static app.api.JsonBeanUtil.getJsonArray;
import static app.api.JsonBeanUtil.getJsonObjectAt;
import static app.api.JsonBeanUtil.getString;
import static app.api.JsonBeanUtil.parseJsonObject;

import app.text.ApiRequester;
import app.text.TextHelper;

import model.AiConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiMenuLoader extends Thread {
	AiConfig aiConfig;
	Context context;
	Paint paint;
	Handler handler;
	int what;
	public AiMenuLoader(Context context,AiConfig aiConfig,Paint paint,Handler handler,int what) {
		this.context=context;
		this.aiConfig=aiConfig;
		this.paint=paint;
		this.handler=handler;
		this.what=what;
	}
	
	/**
	 * Obtaining the message first and sending it last means the page is notified only after every
	 * field below has been set.
	 */
	private void dealMenuJson(JSONObject jsonObject) {
		Message msg = handler.obtainMessage(what, 1, 1);
		aiConfig.version=getInt(jsonObject, "ver");
		aiConfig.searchText=getString(jsonObject, "search");
		aiConfig.sendText=getString(jsonObject, "send");
		aiConfig.loadText=getString(jsonObject, "load");
		aiConfig.failText=getString(jsonObject, "fail");
		aiConfig.stopText=getString(jsonObject, "stop");
		aiConfig.newText=getString(jsonObject, "new");
		aiConfig.streamSText=getString(jsonObject, "stream_s");
		aiConfig.streamEndText=getString(jsonObject, "stream_end");
		aiConfig.reasonShowText=getString(jsonObject, "reason_show");
		aiConfig.aiText=getString(jsonObject, "ai");
		if(aiConfig.modelSearch==null) aiConfig.modelSearch=new HashMap<>();
		if(aiConfig.modelList==null) aiConfig.modelList=new ArrayList<>();
		JSONArray data=getJsonArray(jsonObject, "menu");
		// Clearing before refilling drops entries the new JSON no longer lists, and an entry
		// without an id is stored under 0.
		aiConfig.menuMap.clear();
		int len=data.length();
		for(int i=0;i<len;i++) {
			JSONObject obj=getJsonObjectAt(data, i);
			aiConfig.menuMap.put(getIntOrDefault(obj,"id",0), getString(obj,"name"));
		}
		aiConfig.modelList.clear();
		aiConfig.modelSearch.clear();
		// The previous choice is kept if the new list still has it, else the first model wins;
		// e.g. old b with models a, b, c: a is picked at i=0, then b replaces it because it equals
		// old and differs from a. An empty list leaves selectedModel null.
		String oldModel=aiConfig.selectedModel;
		aiConfig.selectedModel=null;
		JSONArray models=getJsonArray(jsonObject, "model");
		len=models.length();
		for(int i=0;i<len;i++) {
			JSONObject obj=getJsonObjectAt(models, i);
			String model=getString(obj, "model");
			aiConfig.modelSearch.put(model, getInt(obj,"search"));
			if(aiConfig.selectedModel==null) {
				aiConfig.selectedModel=model;
			} else if(oldModel!=null&&oldModel.equals(model)&&!oldModel.equals(aiConfig.selectedModel)) {
				aiConfig.selectedModel=model;
			}
			aiConfig.modelList.add(model);
			// maxTextWidth, the widest model name as measured by paint and truncated to int, is
			// only ever raised here and never reset, so it can stay wider than the current names.
			float textLen=paint.measureText(model);
			if(textLen>aiConfig.maxTextWidth) {
				aiConfig.maxTextWidth=(int) textLen;
			}
		}
		aiConfig.textColor=context.getResources().getColor(R.color.black_1a1a1a);
		aiConfig.accentColor=context.getResources().getColor(R.color.blue_336fff);
		handler.sendMessage(msg);
	}
	
	@Override
	public void run() {
		// show the cached (or bundled) menu first, then refresh it when the server has another version
		String localJson=ChatDao.loadJsonBaseByTag(context, 0, "Ai_menu","Ai_menu");
		// A null or empty cache both fall back to the bundled string resource, which holds the
		// JSON base64-encoded.
		if(localJson==null||localJson.length()==0) {
			localJson=TextHelper.decodeBase64(context.getString(R.string.ai_menu));
		}
		dealMenuJson(parseJsonObject(localJson));
		JSONObject dataObject=ApiRequester.fetchJson(ApiUrls.getMenuUrl("Ai_menu"));
		if(dataObject!=null) {
			// A failed fetch (null) or an equal ver leaves the applied config as it is; any
			// different ver, lower or higher, is treated as new.
			if(getInt(dataObject,"ver")!=aiConfig.version) {
				// It is cached before being applied, so the next run starts from this version. It is
				// applied on the handler's thread, where the page reads the config, so no read sees
				// the lists half refilled.
				ChatDao.saveJsonData(0, "Ai_menu", "Ai_menu", dataObject.toString());
				handler.post(() -> dealMenuJson(dataObject));
			}
		}
	}

}
