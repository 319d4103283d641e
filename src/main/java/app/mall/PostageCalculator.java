/*
 * Computes a postage amount as a formatted string from an item count, a unit price and a list of
 * MallGoodsTypePostInfo rules. The first rule whose price and count ranges both contain the inputs
 * decides the result, and "0.00" is returned when posts is null or no rule matches.
 */
package app.mall;

import cn.pelranor.zsyl.qmdd.mall.bean.MallGoodsTypePostInfo;

import app.text.FormatUtils;

import java.util.ArrayList;

public abstract class PostageCalculator {
    public static String calcPostage(String count, String price, ArrayList posts) {
        if (posts != null) {
            int countPay = FormatUtils.parseInt(count);
            double originPrice = FormatUtils.parseDouble(price);

            for (int i = 0; i < posts.size(); i++) {
                double originMin = FormatUtils.parseDoubleOrDefault(((MallGoodsTypePostInfo) posts.get(i)).getPrice_min(), 0);
                double originMax = FormatUtils.parseDoubleOrDefault(((MallGoodsTypePostInfo) posts.get(i)).getPrice_mAX(), 0);

                double countMin = FormatUtils.parseDouble(((MallGoodsTypePostInfo) posts.get(i)).getCount_min());
                double countMax = FormatUtils.parseDouble(((MallGoodsTypePostInfo) posts.get(i)).getCount_mAX());

                double postMoney = FormatUtils.parseDoubleOrDefault(((MallGoodsTypePostInfo) posts.get(i)).getPost_money(), 0);

                // Bounds are inclusive; missing price bounds and post_money default to 0.
                if (originPrice >= originMin && originPrice <= originMax && countPay >= countMin && countPay <= countMax) {
                    double postMax = FormatUtils.parseDoubleOrDefault(((MallGoodsTypePostInfo) posts.get(i)).getPost_MAX(), 0);
                    // A positive post_money is a flat fee, capped by post_MAX when that is
                    // positive.
                    if (postMoney > 0) {
                        if (postMax > 0 && postMoney > postMax) {
                            return FormatUtils.formatDecimalString(((MallGoodsTypePostInfo) posts.get(i)).getPost_MAX());
                        } else {
                            return FormatUtils.formatDecimalString(((MallGoodsTypePostInfo) posts.get(i)).getPost_money());
                        }
                    } else {
                        int postCount = FormatUtils.parseInt(((MallGoodsTypePostInfo) posts.get(i)).getPost_count());
                        double price1 = FormatUtils.parseDouble(((MallGoodsTypePostInfo) posts.get(i)).getPost_price());
                        // Otherwise post_price is charged per item beyond post_count: count 5,
                        // post_count 2 and post_price 3 give 3*3 = 9, capped at post_MAX if
                        // positive; Math.max keeps counts below post_count at zero.
                        double totalPostPrice = price1 * Math.max(0, countPay - postCount);
                        if (postMax > 0 && totalPostPrice > postMax) {
                            return FormatUtils.formatDecimalString(((MallGoodsTypePostInfo) posts.get(i)).getPost_MAX());
                        } else {
                            return FormatUtils.formatDecimalString(totalPostPrice + "");
                        }
                    }
                }
            }
        }
        return "0.00";
    }
}
