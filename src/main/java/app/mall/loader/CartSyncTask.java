/*
 * Pushes local cart quantity changes to the server on a worker thread. For each item whose
 * confirmed count cnum differs from its current count num, sendAddToCart posts the difference
 * together with the price and postage. On success it sets both counts to the server's total and
 * flags the cart screen and app state for a refresh. Nothing is reported back to a caller.
 */
package app.mall.loader;

import cn.pelranor.zsyl.qmdd.mall.MallCartActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo.MallCarBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo.MallCarClub;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.mall.PostageCalculator;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartSyncTask extends Thread
{
	ArrayList<MallCarClub> carClubs = new ArrayList<MallCarClub>();

	public CartSyncTask(ArrayList<MallCarClub> carClubs)
	{
		// Only the list is copied; the clubs and their goods are still the caller's objects, which
		// sendAddToCart updates in place.
		this.carClubs.addAll(carClubs);
	}

	private void sendAddToCart(MallCarBean mallcarBean)
	{
		// Only the change is sent: num 5 and cnum 3 post a count of "2".
		String down_count = String.valueOf(mallcarBean.num - mallcarBean.cnum);
		String price = mallcarBean.product_price;

		double dproductprice = FormatUtils.parseDouble(price);
		String postage = PostageCalculator.calcPostage(down_count, price, mallcarBean.post_array);
		double dpostage = FormatUtils.parseDouble(postage);
		String salePost = FormatUtils.formatDecimalString("" + dpostage);
		// total_sales is the unit price plus postage and is not multiplied by count: price "10"
		// and postage "6" add up to 16 before formatting.
		String totleSales = FormatUtils.formatDecimalString("" + (dproductprice + dpostage));

		SecureRequestParams bodyParams = new SecureRequestParams();
		bodyParams.putString("product_data_id", mallcarBean.fx_product_id);
		bodyParams.putString("project_id", mallcarBean.project_id);

		bodyParams.putString("count", down_count);
		bodyParams.putString("price", price);
		bodyParams.putInt("beans", mallcarBean.beans);

		bodyParams.putString("order_source", mallcarBean.order_source);
		bodyParams.putInt("purpose", mallcarBean.purpose);
		bodyParams.putString("buy_level", mallcarBean.use_lh);
		bodyParams.putString("ship_amount", price);
		bodyParams.putString("sale_post", salePost);
		bodyParams.putString("total_sales", totleSales);

		JSONObject jo = ApiRequester.requestJson(ApiUrls.getMallUrl("add_product_to_shopping_car"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (jo != null)
		{
			if (JsonBeanUtil.getIntOrDefault(jo, "error", 1) == 0)
			{
				MallCartActivity.resumeRefresh = true;
				AppState.cartChanged = true;
				// Setting both counts equal marks the item as synced, so the next run skips it.
				mallcarBean.cnum = mallcarBean.num = JsonBeanUtil.getIntOrDefault(jo, "count", 0);
			}
		}
	}

	@Override
	public void run()
	{
		// A user id of 0 stops the sync before any request is made.
		if (AppState.userId == 0) return;

		for (MallCarClub carClub : this.carClubs)
		{
			for (MallCarBean goods : carClub.goods)
			{
				// An item with cnum 0 is skipped.
				if (goods.cnum == 0)
				{
					continue;
				}

				if (goods.num != goods.cnum)
				{
					sendAddToCart(goods);
				}
			}
		}
	}
}
