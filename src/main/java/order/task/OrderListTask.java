/*
 * Runs on its own thread and loads one page of orders for the filters held in OrderInfo, and on a
 * first load it also fetches the type and state filter lists. On success it appends the orders to
 * datas, stamping each with the response-wide control10 and control11, and fills the filter lists
 * and their selected positions when asked for. It posts what with the error code, the page number
 * as arg2 and the server message.
 */
package order.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListTask extends Thread {
    private Handler handler;
    int what;
    OrderInfo orderInfo;
	public OrderListTask(OrderInfo order, Handler handler, int what)
	{
		this.handler=handler;	
		this.what=what;
		orderInfo=order;
	}

	public void run() 
	{					
		String url=ApiUrls.getOrderUrl("all_order_list");
		int get_option=0;
		// Filter lists are requested only when get_type is set and no types have been loaded yet.
		if(orderInfo.get_type&&orderInfo.type_array.size()==0)
			get_option=1;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_type", orderInfo.order_type);
		params.putString("order_state", orderInfo.state);
		params.putString("keywords", orderInfo.key);
		params.putInt("page", orderInfo.page);
		params.putInt("per_page", orderInfo.pageSize);
		params.putInt("get_option", get_option);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
	    int error=JsonBeanUtil.getIntOrDefault(json,"error",1);
	    String msg=JsonBeanUtil.getString(json,"msg");
	    
        if (error==0)
		{
        	orderInfo.total_count=JsonBeanUtil.getInt(json,"totalCount");
        	if(get_option==1)
        	{
        		// When the filter lists are reloaded, the order list is cleared first so the page
        		// starts empty.
        		if(orderInfo.datas.size()>0)
        			orderInfo.datas.clear();
        		JSONArray type_array=JsonBeanUtil.getJsonArray(json,"order_type_list");
    			int len=type_array.length();
    			for(int i=0;i<len;i++)
    			{
    				SimpleBean simpleBean=new SimpleBean();
    				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(type_array, i), simpleBean);
    				orderInfo.type_array.add(simpleBean);
    				// Records the index of the current type. order_type_pos must already be -1 for
    				// the fallback below to run when there is no match.
    				if(orderInfo.order_type.equals(simpleBean.id))
    				{
    					orderInfo.order_type_pos=i;
    					orderInfo.order_type_name=simpleBean.name;
    				}	
    			}	
    			// If the current type is not in the list, the first entry is selected. Its name is
    			// all_type_name when its id is "0" or empty, and this needs the list to have at
    			// least one entry.
    			if(orderInfo.order_type_pos==-1)
    			{
    				orderInfo.order_type_pos=0;
    				orderInfo.order_type=orderInfo.type_array.get(0).id;
    				orderInfo.order_type_name=(orderInfo.order_type.equals("0")||orderInfo.order_type.length()==0)?orderInfo.all_type_name:orderInfo.type_array.get(0).name;
        		}
    			JSONArray state_array=JsonBeanUtil.getJsonArray(json, "order_state_list");
    			len=state_array.length();
    			for(int i=0;i<len;i++)
    			{
    				SimpleBean simpleBean=new SimpleBean();
    				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(state_array, i), simpleBean);
    				// content is a comma list of type ids, and wrapping it in commas makes indexOf
    				// match whole ids. "1,12" becomes ",1,12,", so type "2" finds no ",2," and the
    				// state is hidden, while type "12" matches.
    				if(simpleBean.content.length()>0)
    				{
    					simpleBean.content=","+simpleBean.content+",";
    					int pos=simpleBean.content.indexOf(","+orderInfo.order_type+",");
    					if(pos==-1)
    						simpleBean.hide=1;
    				}
    				orderInfo.state_list.add(simpleBean);
    				if(orderInfo.state.equals(simpleBean.id))
    					orderInfo.state_pos=i;
    			}
    			// If the current state is not in the list, the first state's id is selected.
    			if(orderInfo.state_pos==-1)
    			{
    				orderInfo.state_pos=0;
    				orderInfo.state=orderInfo.state_list.get(0).id;
        		}			
        	}	
        	int len;
        	// Both control values come from the top level of the response and are copied onto
        	// every order in this page.
        	String control10=JsonBeanUtil.getString(json,"control10");
        	String control11=JsonBeanUtil.getString(json,"control11");
    		JSONArray data_array=JsonBeanUtil.getJsonArray(json,"datas");
			len=data_array.length();
			for(int i=0;i<len;i++)
			{
				OrderBean order = new OrderBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(data_array, i), order);
				order.control10=control10;
				order.control11=control11;
				// Orders are appended, so later pages add to earlier ones unless the list was
				// cleared above.
				orderInfo.datas.add(order);
			}	
		}

		// arg2 is the requested page, which lets the handler tell a first page from a follow-up
		// one.
		Message msgs=handler.obtainMessage( what, error, orderInfo.page, msg);
 	   	handler.sendMessage(msgs);
	}		
}
