/*
 * Builds the share sheet's menu pages. It fills a default share_menu into the caller's map, loads
 * menu entries either in-process or through a ChatPicInterface remote call, drops entries that the
 * type, chat mode and map flags rule out, and groups the rest into pages keyed 0, 1, 2 and so on
 * in a SparseArray.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.RemoteException;
import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;

import app.task.MenuLoader;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;

public class ShareInfo {
    public static SparseArray getShareArray(boolean isChat, HashMap<String, String> datas, int pageCount, ChatPicInterface chatPicInterface) {
        String share_menu = FormatUtils.nullToEmpty(datas.get("share_menu"));
        int type = FormatUtils.parseInt(datas.get("type_id"));
        boolean isReport = datas.get("only_report") != null;
        boolean needReport = true;
        // With no share_menu given, report-only or type 22 gets "2", type 18 gets "3,2" and any
        // other type gets "1,2,3"; the value is written back into datas, so the caller's map keeps
        // it.
        if (share_menu.length() == 0) {
            if (isReport || type == 22)
                share_menu = "2";
            else {
                if (type == 17 || type != 18)
                    share_menu = "1,2,3";
                else
                    share_menu = "3,2";
            }
            datas.put("share_menu", share_menu);
        }
        ArrayList<HomeMenuBean> menus = new ArrayList<>();
        // Outside the main process, a null chatPicInterface or a RemoteException leaves the menu
        // list empty, and the result then has no pages.
        if (QmddApplication.isMainProcess)
            menus = MenuLoader.loadMenus(0, "87", false, null, 0);
        else if (chatPicInterface != null) {
            try {
                menus = MenuLoader.parseMenus(chatPicInterface.ShareMenu(), "87", false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        SparseArray<ArrayList<SimpleBean>> shareDatas = new SparseArray<>();
        // Wrapping share_menu in commas makes each lookup match a whole id: for "1,2,3" the text
        // is ",1,2,3,", so ",2," is found while ",12," is not.
        String com_menu = "," + share_menu + ",";
        int k = 0;
        for (HomeMenuBean bean : menus) {
            int menuId = FormatUtils.parseInt(bean.id);
            //未指定类型时只保留share_menu中列出的菜单
            if (!isChat && type <= 0 && com_menu.indexOf("," + menuId + ",") == -1)
                continue;
            if ((type == 20 || type == 21) && (menuId == 149 || menuId == 152 || menuId == 154 || menuId == 155))
                continue;
            if (menuId >= 156 && menuId != 180 && menuId != 191 && isChat)
                continue;
            if ((isReport || type == 22) && menuId < 156)
                continue;
            if (menuId == 156 && (com_menu.indexOf(",1,") == -1 || !datas.containsKey("collect")))
                continue;
            if (menuId == 157 && com_menu.indexOf(",3,") == -1)
                continue;
            if (menuId == 158 && com_menu.indexOf(",2,") == -1)
                continue;
            if (menuId == 180 && datas.get("sendto_home") == null)
                continue;
            if (menuId == 191 && (!datas.containsKey("show_hb") || !datas.get("show_hb").equals("1"))) //海报分享需要show_hb为1
                continue;

            //ID从156起的菜单另起一组
            if (menuId >= 156 && needReport&& !isChat) {
                k++;
                needReport = false;
            }
            // Each page key gets its list on first use; with pageCount 4 and six kept ids below
            // 156, key 0 ends with four entries and key 1 with two.
            if (shareDatas.get(k) == null)
                shareDatas.put(k, new ArrayList<>());
            shareDatas.get(k).add(bean);
            //小于0时为不分页，等于0时也不分页
            if (pageCount>0&&shareDatas.get(k).size() == pageCount)
                k++;
        }
        return shareDatas;
    }
}
