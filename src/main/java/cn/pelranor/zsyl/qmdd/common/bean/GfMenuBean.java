/*
 * Holds one share-menu entry: SimpleBean fields plus int flags for showing, order, position and
 * pinning.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/*
 * APP的分享菜单项
 */
public class GfMenuBean extends SimpleBean {
    public int is_show;
    public int show_no;
    public int pos;
    public int show_tab = 0;
    public int is_top = 0;
    public int set_top = 0;
    public int set_fail = 0;
}
