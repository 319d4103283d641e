/*
 * Describes one element drawn on a card template. Numeric values arrive as strings and are parsed
 * on demand through FormatUtils.parseFloat. getTypeface picks a font in priority order: a font
 * file path, then a family name, then the numeric txt_typeface code. txt_style is applied in the
 * last two cases.
 */
package cn.pelranor.zsyl.qmdd.bean;

import app.text.FormatUtils;
import android.graphics.Typeface;


public class DrawModleBean {
    public String content_type;
    public int width;
    public int height;
    /**
     * x, y and txt_size stay strings and are converted by the getters through FormatUtils.parseFloat.
     */
    public String x;
    public String y;
    /**
     * Kept as a string like x and y, but no getter here parses it.
     */
    public String fillet_diameter;
    public String content;//显示内容
    public String show_content;//显示内容
    public int txt_align;
    public String letter_spacing;
    public int txt_typeface;
    public int txt_style;
    public String typeface_familyname;
    public String txt_typeface_path;
    public String txt_size;
    public String color_argb;
    public String pic_shadow;
    /**
     * Defaults to 0 when the source data omits it.
     */
    public int type = 0;

    //文字大小
    public float getTxtSize(){
        return FormatUtils.parseFloat(txt_size);
    }

    //获取样式
    public Typeface getTypeface(){
        // A font file path wins over every other font setting. createFromFile takes no style, so
        // txt_style is ignored on this branch.
        if(FormatUtils.nullToEmpty(txt_typeface_path).length()>0) return Typeface.createFromFile(txt_typeface_path);
        // A family name is used only when no file path is set, combined with txt_style as given.
        if(FormatUtils.nullToEmpty(typeface_familyname).length()>0) return Typeface.create(typeface_familyname,txt_style);
        Typeface typeface = Typeface.DEFAULT;
        // Codes 1, 2 and 3 select sans-serif, serif and monospace. Any other code keeps
        // Typeface.DEFAULT.
        switch(txt_typeface){
            case 1://无衬线字体
                typeface = Typeface.SANS_SERIF;
                break;
            case 2://衬线字体
                typeface = Typeface.SERIF;
                break;
            case 3://等宽字体
                typeface = Typeface.MONOSPACE;
                break;
        }

        // For example, txt_typeface 2 with txt_style Typeface.BOLD yields a bold serif face.
        return Typeface.create(typeface,txt_style);
    }

    //x坐标
    public float getX(){
        return FormatUtils.parseFloat(x);
    }

    //y坐标
    public float getY(){
        return FormatUtils.parseFloat(y);
    }
}
