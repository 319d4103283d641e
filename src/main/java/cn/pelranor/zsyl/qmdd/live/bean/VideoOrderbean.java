package cn.pelranor.zsyl.qmdd.live.bean;

//用户的订购回看信息
public class VideoOrderbean {
}
