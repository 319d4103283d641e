/*
 * Holds a file selection: the chosen beans, a map from key to selected flag, a count and a view
 * position, and destroy empties both collections.
 */
package cn.pelranor.zsyl.qmdd.chat.bean;

import android.widget.Button;

import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;

import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectInfo {
    public int view_pos; //文件在view的位置
    public Button more;

    public ArrayList<ImageBean> seletedFile = new ArrayList();

    public HashMap<String, Boolean> selMap = new HashMap<String, Boolean>();

    public int total_sel;

    public FileSelectInfo() {
        view_pos = 0;
    }

    public void destroy() {
        seletedFile.clear();
        seletedFile = null;
        selMap.clear();
        seletedFile = null;
    }
}
