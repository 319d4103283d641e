/*
 * Groups recommended beans and serves them one page at a time. getShowData returns per_page
 * consecutive items starting at the current page. When the last page is short, it wraps around to
 * the front of the list. A page number beyond the last page is reset to 1 and written back to the
 * page field.
 */
package cn.pelranor.zsyl.qmdd.bean;

import java.util.ArrayList;

//首页推荐
public class HomeRecomendItem {
    public int id;
    public String name;
    public String project_name;
    /**
     * Must be positive whenever datas holds more items than it, since it divides the total to
     * count pages.
     */
    public int per_page;//每页的数量
    public ArrayList<HomeRecomendBean> datas = new ArrayList<HomeRecomendBean>();
    public ArrayList<HomeRecomendBean> datas2 = new ArrayList<HomeRecomendBean>();
    public int page = 1;//页数
    /**
     * Read by nothing in this class.
     */
    public int now_rank = 0;//当前排行位置

    //获取要展示的数据
    public ArrayList<HomeRecomendBean> getShowData(){
        // len counts the full source list.
        int len = datas.size();//总数量
        // This local list shadows the field; this.datas stays the source and is never modified.
        ArrayList<HomeRecomendBean> datas = new ArrayList<HomeRecomendBean>();

        //如总数小于展示数，返回展示所有数据
        if(len<=per_page){
            // With no more items than one page holds, a copy of every item is returned and page is
            // left untouched.
            datas.addAll(this.datas);
            return datas;
        }

        //总页数
        int num = (len+per_page-1)/per_page;
        //下标
        int i = 0;
        // page is expected to be at least 1. Values past the last page restart at 1, and that
        // change persists in the field.
        page = page>num?1:page;
        //开始下标
        int index = (page-1)*per_page;
        //组装数据
        while(i<per_page){
            //循环下标
            int rIndex = (index+i++);
            // Indexes past the end wrap once to the front. For example, with 10 items, per_page 4
            // and page 3, the indexes are 8, 9, 10→0 and 11→1, giving items 8, 9, 0 and 1.
            rIndex = rIndex>=len?rIndex-len:rIndex;
            //如果循环下标大于等于总数退出
            if(rIndex>=len) break;
            //添加数据
            datas.add(this.datas.get(rIndex));
        }

        // The list is newly built, so callers may change it without affecting datas.
        return datas;
    }
}
