package region;

/**
 * Five region constants; each trailing comment gives the region's Chinese name.
 */
public enum Region2{
    China,//中国
    Global,//国际
    Europe,//欧洲
    Russia,//俄罗斯
    India//印度

}
