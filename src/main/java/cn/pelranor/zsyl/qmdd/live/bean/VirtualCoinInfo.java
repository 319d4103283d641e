package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

/**
 * Pairs rule text fields with a list of VirtualCoinBean options that starts empty.
 */
public class VirtualCoinInfo{
    public String rule_name,rule_url,rule_content_html_base;
    public ArrayList<VirtualCoinBean>datas=new ArrayList<>();
}
