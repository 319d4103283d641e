/*
 * Fetches one page of product evaluations on a worker thread and writes the result into the shared
 * DetailEvaluateInfo in place. It sends order type, server type, product id, the selected comment
 * type and the page and size, with the login signature, then replaces three lists from the JSON:
 * the evaluations, the comment-type filters and the per-item mark summaries. It then posts
 * messageWhat to the handler with arg1 as the error code and arg2 as the page index, so the
 * receiver reads the refreshed lists from the same object.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateListLoader extends Thread {
	DetailEvaluateInfo evaluateInfo;
	int pageIndex;
	int pageSize;
	Handler handler;
	int messageWhat;

	public EvaluateListLoader(DetailEvaluateInfo evaluateInfo,int pageIndex,int pageSize,Handler handler,int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.evaluateInfo=evaluateInfo;
	}
	@Override
	public void run() {
		// This stays -1 when no JSON comes back, so the receiver can tell a network failure from a
		// server error code.
		int errorCode = -1;
		SecureRequestParams params=new SecureRequestParams();
		params.putInt("order_type",evaluateInfo.order_type);
		params.putInt("server_type",evaluateInfo.server_type);
		params.putString("product_id",evaluateInfo.service_id);
		params.putInt("comment_type",evaluateInfo.sel_type);
		params.putInt("page",pageIndex);
		params.putInt("per_page",pageSize);

		String path=ApiUrls.getOrderUrl("Get_product_evaluate_list");
		JSONObject json=ApiRequester.requestJson(path, params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
		if(json!=null)
		{
			// A reply without "error" counts as 1, a failure, and the lists are then left
			// untouched.
			errorCode = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			if(errorCode==0)
			{
				int total=FormatUtils.parseInt(JsonBeanUtil.getString(json,"total_count"));
				String percent=JsonBeanUtil.getString(json,"percent");
				evaluateInfo.evaluate_total=total;
				evaluateInfo.percent=percent;
				// Each list is cleared before it is filled, so a call replaces the previous page
				// instead of appending to it.
				evaluateInfo.evaluate_datas.clear();
				JSONArray array1=JsonBeanUtil.getJsonArray(json,"datas");
				for(int i=0;i<array1.length();i++)
				{
					JSONObject obj1=JsonBeanUtil.getJsonObjectAt(array1,i);
					DetailEvaluateInfo.DetailEvaluateBean bean=new DetailEvaluateInfo.DetailEvaluateBean();
					JsonBeanUtil.populateFromJsonObject(obj1,bean);
					// The pipe is escaped because the separator is a regular expression;
					// "a.jpg|b.jpg" yields two image entries.
					bean.imgs = TextHelper.splitToList(JsonBeanUtil.getString(obj1, "evaluate_img"), "\\|", true);
					evaluateInfo.evaluate_datas.add(bean);
				}
				JSONArray array2=JsonBeanUtil.getJsonArray(json,"comment_type");
				evaluateInfo.comment_type.clear();
				for(int i=0;i<array2.length();i++)
				{
					JSONObject obj1=JsonBeanUtil.getJsonObjectAt(array2,i);
					SimpleBean bean=new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(obj1,bean);
					evaluateInfo.comment_type.add(bean);
				}
				JSONArray array3=JsonBeanUtil.getJsonArray(json,"eva_datas");
				evaluateInfo.mark_array.clear();
				for(int i=0;i<array3.length();i++)
				{
					MarkTypeBean bean=new MarkTypeBean();
					JSONObject obj1=JsonBeanUtil.getJsonObjectAt(array3,i);
					bean.mark_id=JsonBeanUtil.getString(obj1,"f_achid");
					bean.mark_name=JsonBeanUtil.getString(obj1,"f_achid_name");
					bean.max_score=JsonBeanUtil.getInt(obj1,"f_mark");
					bean.set_score=JsonBeanUtil.getInt(obj1,"like_mark");
					// Only one entry is stored per mark: the like percentage keyed by its
					// like_mark score.
					bean.mark_datas.put(bean.set_score,JsonBeanUtil.getString(obj1,"like_percent"));
					evaluateInfo.mark_array.add(bean);
				}
			}
		}
		// The message is sent on every path, including failures, so the receiver always hears back
		// for each page it asked for.
		Message message = this.handler.obtainMessage(messageWhat, errorCode, pageIndex);
		this.handler.sendMessage(message);
	}
}
