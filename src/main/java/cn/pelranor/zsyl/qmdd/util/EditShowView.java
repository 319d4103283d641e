/*
 * A form row that shows a title with either read-only text or an editable box, plus an optional
 * detail icon and a bottom line. The constructor inflates the layout and looks up the child views,
 * which every setter then uses, and applies any XML attributes. setEditMode switches which of the
 * two content views is visible, and the editable flag it records decides whether setContent also
 * writes into the edit box. Margins, alignment and hints are applied the same way to both content
 * views so that switching modes keeps the layout.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

public class EditShowView extends FrameLayout {
	private TextView titleView; //标题
	private TextView contentView; //内容
	private EditText editText; //编辑框
	private MyImageView detailIcon; //进入详情图标
	private View bottomLine; //下划线
	/**
	 * Records the current mode; it starts false, so a new view is in read mode until setEdit or
	 * setEditMode is called.
	 */
	boolean editable = false;
	/**
	 * The drawables and padding are read once from XML and kept so setDrawablesEnabled can put the
	 * icons back after clearing them.
	 */
	Drawable rightDrawable;
	Drawable leftDrawable;
	int drawablePadding;
	 
	//设置内容左右的图标显示
	public void setDrawablesEnabled(boolean enabled){
		if(enabled){
			// setCompoundDrawables draws with each drawable's existing bounds; the constructor
			// gives them intrinsic bounds when either one is set in XML.
			contentView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
		}else{
			contentView.setCompoundDrawables(null, null, null, null);
		}
	}
	
	//设置浏览或编辑模式
	public void setEditMode(boolean mode, int height){
		editable = mode;
		contentView.setVisibility(mode ? View.GONE : View.VISIBLE);
		editText.setVisibility(mode ? View.VISIBLE : View.GONE);
		// Only a positive height changes the minimum lines, so setEdit, which passes 0, switches
		// the mode and leaves the edit box height as it was.
		if(height > 0){
			editText.setMinLines(height); //设置编辑框最小行数
		}
	}
	
	/**
	 * Delegates to the two-argument constructor, which inflates the layout so the setters have
	 * child views.
	 */
	public EditShowView(Context context) {
		this(context, null);
	}
	
	public EditText getEt_content(){
		return editText;
	}

	//设置内容
	public void setContent(String text){
		contentView.setText(text);
		// In read mode the edit box is not updated, so switching to edit mode afterwards shows its
		// older text until setContent is called again.
		if(editable){
			editText.setText(text);
		}
	}
	
	//设置内容的style
	public void setContentStyle(int id){
		contentView.setTextAppearance(getContext(), id);
		editText.setTextAppearance(getContext(), id);
	}
	
	//设置是否可编辑
	public void setEdit(boolean edit){
		setEditMode(edit, 0);
	}
	
	//设置编辑提示字符串
	public void setHint(String hint){
		editText.setHint(hint);
	}
	
	//设置编辑框最大输入长度
	public void setMaxLength(int length){
		// Replaces any filters already on the edit box with this single length limit.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}
	
	//设置标题
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	//设置标题
	public void setTitle(Spanned title){
		titleView.setText(title);
	}

	public EditShowView(Context context, AttributeSet attr) {
		super(context, attr);
		
		// Inflating into this view must come before the lookups below, and setters called before
		// the constructor finishes would find null child views.
		LayoutInflater.from(context).inflate(R.layout.edit_text_showview, this);
		titleView = (TextView)findViewById(R.id.tv_title);
		contentView = (TextView)findViewById(R.id.tv_content);
		editText = (EditText)findViewById(R.id.et_content);
		detailIcon = (MyImageView)findViewById(R.id.iv_todetail);
		bottomLine = findViewById(R.id.bottom_line);
		setEdit(editable);
		// Without attributes the drawables stay null and the padding stays 0, so
		// setDrawablesEnabled(true) then shows no icons.
		if(attr == null)
			return;
		TypedArray arry = context.obtainStyledAttributes(attr, R.styleable.Edit_Text_View);
		// Text from attribute index 11 goes to the title, index 7 to both content views and index
		// 3 to both hints; absent entries leave the views unchanged.
		CharSequence text = arry.getText(11);
		if(text != null){
			titleView.setText(text);
		}
		text = arry.getText(7);
		if(text != null){
			contentView.setText(text);
			editText.setText(text);
		}
		text = arry.getText(3);
		if(text != null){
			contentView.setHint(text);
			editText.setHint(text);
		}
		if(arry.hasValue(2)){
			int align = arry.getInteger(2, 0);
			// Only value 1 is handled: both content views get at least the screen width and
			// right-aligned text; any other value keeps the layout default.
			if(align == 1){
				contentView.setMinWidth(AppState.screenWidth);
				contentView.setGravity(Gravity.RIGHT);
				editText.setMinWidth(AppState.screenWidth);
				editText.setGravity(Gravity.RIGHT);
			}
		}
		rightDrawable = arry.getDrawable(5);
		leftDrawable = arry.getDrawable(4);
		drawablePadding = arry.getDimensionPixelOffset(1, 0);
		if(rightDrawable != null || leftDrawable != null){
			contentView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
			contentView.setCompoundDrawablePadding(drawablePadding);
		}
		// Reserve on the right for the detail icon: with screenScale 2 it is 68 px, and a 40 px
		// wide icon adds 40 + 10 to give 118 px.
		int more_width = (int)(34 * AppState.screenScale); //计算更多按钮处应该留的空间
		Drawable img = arry.getDrawable(12);
		if(img != null){
			detailIcon.setImageDrawable(img);
			more_width += img.getIntrinsicWidth() + (int)(5 * AppState.screenScale);
		}
		LayoutParams params = (LayoutParams)contentView.getLayoutParams();
		int left_add = arry.getDimensionPixelSize(8, 0); //左边余量
		// An explicit value at index 9 replaces the computed reserve, while a left margin is
		// applied only when greater than 0.
		int right_add = arry.getDimensionPixelSize(9, more_width); //右边余量
		if(left_add > 0){
			params.leftMargin = left_add;
		}
		params.rightMargin = right_add;
		contentView.setLayoutParams(params);
		// Both content views get the same params object, so their margins always match.
		editText.setLayoutParams(params);
		
		// Without a colour the bottom line is transparent and so not visible.
		int line_color = arry.getColor(0, Color.TRANSPARENT);
		bottomLine.setBackgroundColor(line_color);
				
		arry.recycle();
	}

	//设置内容
	public void setContent(Spanned spanned) {
		contentView.setText(spanned);
		if(editable){
			editText.setText(spanned);
		}
	}
}
