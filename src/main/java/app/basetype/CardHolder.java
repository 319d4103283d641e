package app.basetype;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Views of one invite card: its picture and the mark shown while it is selected.
 */
public class CardHolder {
    public MyImageView cardImage;
    public MyImageView selectionView;
}
