package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MallTypeInfo {
    public MallTypeBean sel_bean;
    public ArrayList<MallTypeBean> datas;
    public MallTypeInfo(){
        datas=new ArrayList<>();
    }

    public static class MallTypeBean{
        public String name,code;
        public ArrayList<SimpleBean> datas;
        public MallTypeBean(){
            datas=new ArrayList<>();
        }
    }
}
