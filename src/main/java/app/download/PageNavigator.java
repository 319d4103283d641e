package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 统一UniMP页面路由导航工具类。
 */
public abstract class PageNavigator {

    // ============ 俱乐部入驻模块 ============

    /**
     * 打开俱乐部入驻申请页（新增/编辑）
     * @param context 上下文
     * @param id      申请记录ID，为空则为新增
     */
    public static void openClubSettleApply(Context context, String id) {
        // A null or empty id opens a new application; any other value edits that record.
        if (id != null && !id.isEmpty()) {
            UniMpBridge.openUniMP3(context, "pages/clubSettle/clubSettleApply?backClose=1&id=" + id);
        } else {
            UniMpBridge.openUniMP3(context, "pages/clubSettle/clubSettleApply?backClose=1");
        }
    }

    /**
     * 打开俱乐部入驻详情页
     * @param context 上下文
     * @param id      申请记录ID
     */
    public static void openClubSettleDetail(Context context, String id) {
        // Arguments are appended as they are, without URL encoding. A null String appears as the
        // text "null".
        UniMpBridge.openUniMP3(context, "pages/clubSettle/clubSettleDetail?backClose=1&id=" + id);
    }

    /**
     * 打开推荐页
     * @param context 上下文
     */
    public static void openClubRecommend(Context context) {
        UniMpBridge.openUniMP3(context, "pages/clubSettle/recommend?backClose=1");
    }

    /**
     * 打开推荐入驻页
     * @param context 上下文
     * @param code    推荐码
     */
    public static void openRecommendSettle(Context context, String code) {
        UniMpBridge.openUniMP3(context, "pages/clubSettle/recommendSettle?backClose=1&code=" + code);
    }

    // ============ 商家申请模块 ============

    /**
     * 打开商家申请列表页
     * @param context 上下文
     */
    public static void openShopApplyList(Context context) {
        UniMpBridge.openUniMP3(context, "pages/shopApply/list?backClose=1");
    }

    // ============ 活动模块 ============


    /**
     * 打开活动详情页
     * @param context  上下文
     * @param orderId  订单编号
     */
    public static void openActivityDetail(Context context, String orderId) {
        // This route and the other Myactivity and Filter pages carry no backClose parameter.
        UniMpBridge.openUniMP3(context,
                "pages/user/Myactivity/detail?order_num=" + orderId);
    }

    /**
     * 打开我的活动列表页
     * @param context 上下文
     */
    public static void openMyActivities(Context context) {
        UniMpBridge.openUniMP3(context, "pages/user/Myactivity/index");
    }

    /**
     * 打开活动详情
     * @param context 上下文
     * @param id      活动ID
     * @param uid     用户编号（from_gfid）
     */
    public static void openActivityDetails(Context context, String id, int uid) {
        // uid is always appended, including 0.
        UniMpBridge.openUniMP3(context,
                "pages/index/activity/details?backClose=1&id=" + id + "&from_gfid=" + uid);
    }

    /**
     * 打开活动筛选页
     * @param context 上下文
     */
    public static void openActivityFilter(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/activity/Filter");
    }

    /**
     * 打开活动评论页
     * @param context 上下文
     */
    public static void openActivityReview(Context context) {
        UniMpBridge.openUniMP3(context, "pages/user/Myactivity/review");
    }

    // ============ 商城模块 ============

    /**
     * 打开提交订单页（活动/商城）
     * @param context   上下文
     * @param productId 项目ID
     * @param amount    购买数量
     * @param orderType 购买类型（buy_type）
     * @param eventId   项目ID（project_id）
     * @param levelId   等级ID（level_id）
     * @param uid       用户编号（from_gfid）
     */
    public static void openSubmitOrder(Context context,
                                       String productId, int amount, int orderType,
                                       int eventId, String levelId, int uid) {
        // All six values go into the query unencoded. A null levelId becomes "level_id=null".
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/submitOrder/submitOrder?backClose=1"
                        + "&id=" + productId
                        + "&buy_num=" + amount
                        + "&buy_type=" + orderType
                        + "&project_id=" + eventId
                        + "&level_id=" + levelId
                        + "&from_gfid=" + uid);
    }

    /**
     * 打开地址列表页
     * @param context 上下文
     */
    public static void openAddressList(Context context) {
        // Always opens with sel=0.
        UniMpBridge.openUniMP3(context, "pages/index/mall/addrList/addrList?sel=0");
    }

    /**
     * 打开品牌商城页
     * @param context 上下文
     */
    public static void openMallBrand(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/mallBrand?backClose=1");
    }

    /**
     * 打开提交订单页（通过订单ID和订单编号）
     * @param context   上下文
     * @param orderId   订单ID
     * @param orderNum  订单编号
     */
    public static void openSubmitOrderById(Context context, String orderId, String orderNum) {
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/submitOrder/submitOrder?backClose=1"
                        + "&order_id=" + orderId
                        + "&&order_num=" + orderNum);
    }

    /**
     * 打开购物车页
     * @param context 上下文
     */
    public static void openCart(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/cartDetails/cartDetails?backClose=1");
    }

    /**
     * 打开收藏页
     * @param context 上下文
     */
    public static void openCollect(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/collectProduct/collectProduct?backClose=1");
    }

    /**
     * 打开商品详情页
     * @param context   上下文
     * @param productId 商品ID
     */
    public static void openMallItem(Context context, String productId) {
        // Passes 0, so this always appends from_gfid=0, unlike openInformationDetail, which omits
        // it.
        openMallItemDetails(context, productId, 0);
    }

    /**
     * 打开商品详情页（带分享者ID）
     * @param context   上下文
     * @param productId 商品ID
     * @param uid       分享 UID（fromGfid）
     */
    public static void openMallItemDetails(Context context, String productId, int uid) {
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/mallItemDetails/mallItemDetails?backClose=1"
                        + "&id=" + productId
                        + "&from_gfid=" + uid);
    }

    /**
     * 打开浏览历史页
     * @param context 上下文
     */
    public static void openBrowsingHistory(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/browsingHistory/browsingHistory?backClose=1");
    }

    /**
     * 打开我的订单页
     * @param context 上下文
     */
    public static void openMyOrders(Context context) {
        // The order_type and order_state values are fixed here, not taken from arguments.
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/myOrder/myOrder?backClose=1&order_type=361&order_state=0");
    }

    /**
     * 打开订单详情页
     * @param context   上下文
     * @param orderNo   订单编号
     */
    public static void openOrderDetail(Context context, String orderNo) {
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/orderDetail/orderDetail?backClose=1&no=" + orderNo);
    }

    /**
     * 打开售后详情页
     * @param context   上下文
     * @param afterNo   售后编号
     */
    public static void openAfterSaleDetail(Context context, String afterNo) {
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/afterDetail/afterDetail?backClose=1&no=" + afterNo);
    }

    /**
     * 打开售后申请页
     * @param context    上下文
     * @param orderNum   订单编号
     * @param afterNum   订单ID（orderId）
     */
    public static void openOrderAfter(Context context, String orderNum, String afterNum) {
        // afterNum is sent as the orderId parameter.
        UniMpBridge.openUniMP3(context,
                "pages/index/mall/orderAfter/orderAfter?backClose=1"
                        + "&orderNum=" + orderNum
                        + "&orderId=" + afterNum);
    }

    /**
     * 打开搜索页
     * @param context 上下文
     */
    public static void openSearch(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/searchIn/searchIn?backClose=1");
    }

    /**
     * 打开分类页
     * @param context 上下文
     */
    public static void openMallClassify(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/mallClassify?backClose=1");
    }

    // ============ 用户模块 ============

    /**
     * 打开聊天页
     * @param uid 聊天ID
     */
    public static void openWebChat(Activity context, String uid) {
        // Takes an Activity rather than a Context.
        UniMpBridge.openUniMP3(context, "pages/user/webChat/webChat?id=" + uid);
    }

    /**
     * 打开店铺主页
     * @param context   上下文
     * @param shopId    商家ID（id）
     */
    public static void openShopIndex(Context context, String shopId) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/shopIndex/shopIndex?backClose=1&id=" + shopId);
    }

    /**
     * 打开店铺页（菜单 67，不带商家ID）
     * @param context 上下文
     */
    public static void openStorePage(Context context) {
        UniMpBridge.openUniMP3(context, "pages/index/mall/shopIndex/shopIndex?backClose=1");
    }

    /**
     * 打开物流查看页
     * @param context  上下文
     * @param orderNum 订单编号
     */
    public static void openOrderLogistics(Context context, String orderNum) {
        UniMpBridge.openUniMP3(context, "pages/orderLogistics/orderLogistics?backClose=1&orderNum=" + orderNum);
    }

    // ============ 资讯模块 ============

    /**
     * 打开资讯详情页
     * @param context 上下文
     * @param id      资讯ID
     */
    public static void openInformationDetail(Context context, String id) {
        // Passing 0 leaves from_gfid out of the query.
        openInformationDetailFrom(context, id, 0);
    }

    /**
     * 打开资讯详情页（带来源用户ID）
     * @param context   上下文
     * @param id        资讯ID
     * @param fromGfid  分享者用户ID（可选，0表示不携带）
     */
    public static void openInformationDetailFrom(Context context, String id, int fromGfid) {
        // Only positive ids are appended; 0 and negative values omit the parameter.
        UniMpBridge.openUniMP3(context,
                "pages/index/information/inforDetail?backClose=1&id=" + id
                        + (fromGfid > 0 ? "&from_gfid=" + fromGfid : ""));
    }

    /**
     * 打开俱乐部入驻页
     * @param context 上下文
     */
    public static void openClubSettle(Context context) {
        UniMpBridge.openUniMP3(context, "pages/clubSettle/clubSettle?backClose=1");
    }

    /**
     * 打开赛事详情（原生页面）
     * @param context 上下文
     * @param id      赛事ID
     * @param uid     分享者用户ID（from_gfid）
     */
    public static void openGameDetails(Context context, String id, int uid) {
        Intent intent = new Intent(context, cn.pelranor.zsyl.qmdd.game.GameDetailActivity.class);
        intent.putExtra("game_id", id);
        intent.putExtra("from_gfid", uid);
        context.startActivity(intent);
    }
}
