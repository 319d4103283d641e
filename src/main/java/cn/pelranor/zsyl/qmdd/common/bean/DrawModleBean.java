/*
 * Describes one element drawn on a poster card. Its position, size and spacing are kept as
 * strings, and the getters parse them to numbers.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.graphics.Typeface;

import app.text.FormatUtils;

public class DrawModleBean {
    public int type = 0;
    public int width;		//显示尺寸
    public int height;
    public String content;  	//文本内容
    public String show_content;//显示内容
    public String content_type;//内容类型
    public String color_argb;	//颜色，ARGB格式
    public String x;           	//左上角的坐标
    public String y;
    public int txt_align;		//字体对齐方式
    public int txt_typeface;	//字体类型：1无衬线，2衬线，3等宽
    public String txt_typeface_path;//字体文件路径
    public String typeface_familyname;//字体族名称
    public int txt_style;		//字体样式
    public String txt_size;         //字体尺寸
    public String fillet_diameter;
    public String pic_shadow;
    public String letter_spacing;

    /**
     * Parses x with FormatUtils.parseFloat; getY and getTxtSize do the same for y and txt_size.
     */
    public float getX(){
        return FormatUtils.parseFloat(x);
    }

    public float getY(){
        return FormatUtils.parseFloat(y);
    }

    public float getTxtSize(){
        return FormatUtils.parseFloat(txt_size);
    }

    //获取文本字体
    public Typeface getTypeface(){
        // A font file path takes precedence, then a family name combined with txt_style, then the
        // generic family picked by txt_typeface. The file branch ignores txt_style, and any value
        // other than 1, 2 or 3 keeps the default face.
        if(FormatUtils.nullToEmpty(txt_typeface_path).length() > 0){
            return Typeface.createFromFile(txt_typeface_path);
        }else if(FormatUtils.nullToEmpty(typeface_familyname).length() > 0){
            return Typeface.create(typeface_familyname, txt_style);
        }
        Typeface type_base = Typeface.DEFAULT;
        switch (txt_typeface){
            case 1:
                type_base = Typeface.SANS_SERIF;
                break;
            case 2:
                type_base = Typeface.SERIF;
                break;
            case 3:
                type_base = Typeface.MONOSPACE;
                break;
            default:
                break;
        }
        // txt_style is passed as an Android Typeface style, such as NORMAL or BOLD.
        return Typeface.create(type_base, txt_style);
    }
}
