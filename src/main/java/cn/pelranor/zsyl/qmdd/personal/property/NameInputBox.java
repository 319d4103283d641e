/*
 * A labeled text-entry row built from the name_input_box_item layout: a name label, an editable
 * value and an optional unit label. Both constructors inflate the layout into this view and read
 * the NameInputBox styled attributes for name, hint and row background. The public setters and
 * getters then forward to the inner views.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;

public class NameInputBox extends LinearLayout {
	private TextView nameView,unitView;
	private EditText valueView;
	private View root;
	private LinearLayout itemLayout;
    private Drawable background;
    Context context;
    private int singleLineHeight,twoLineHeight,multiLineHeight;
    private boolean enabled = true;
    private int maxLength = 100;
    /**
     * Sizes the value field by its current line count. Zero or one line uses singleLineHeight, two
     * lines use twoLineHeight, and three or more use multiLineHeight.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence lastText;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s.toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int linesCount = lastText.length();
            linesCount = valueView.getLineCount();
            LinearLayout.LayoutParams params = (LayoutParams) valueView.getLayoutParams();
            if(linesCount <= 1){
                params.height = singleLineHeight;
                valueView.setLayoutParams(params);
            }else if(linesCount == 2){
                params.height = twoLineHeight;
                valueView.setLayoutParams(params);
            }else{
                params.height = multiLineHeight;
                valueView.setLayoutParams(params);
            }
        }
    };

	/**
	 * Both constructors need an AttributeSet; there is no Context-only constructor.
	 */
	public NameInputBox(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        initViews(attrs);
	}

	public NameInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        root = View.inflate(context, R.layout.name_input_box_item, this);
        nameView = (TextView) root.findViewById(R.id.name);
        valueView = (EditText) root.findViewById(R.id.value);
        itemLayout = (LinearLayout) root.findViewById(R.id.item);
        unitView = (TextView)root.findViewById(R.id.unit);
        applyAttributes(context, attrs);
	}

    private void applyAttributes(Context ctx, AttributeSet ats) {
		// Values are read by index within the NameInputBox styleable: 0 is the row background, 1
		// the hint, 2 the name. Absent attributes leave the layout's defaults in place.
		TypedArray ta = ctx.obtainStyledAttributes(ats, R.styleable.NameInputBox);
		CharSequence name = ta.getText(2);
		CharSequence hint = ta.getText(1);
        background = ta.getDrawable(0);
		if (name != null) {
			nameView.setText(name);
		}
		if (hint != null) {
			valueView.setHint(hint);
		}
        if (background != null)
            itemLayout.setBackground(background);
		// A TypedArray must be recycled after use, so every value is read before this call.
		ta.recycle();
	}

    public void addTextWatcher(TextWatcher watcher){
        valueView.addTextChangedListener(watcher);
    }

	public String getText() {
		return valueView.getText().toString();
	}

	public void setHint(int res) {
		valueView.setHint(res);
	}

	public void setKeyListener(DigitsKeyListener listener) {
		valueView.setKeyListener(listener);
	}

    /**
     * setFilters replaces every filter on the field, leaving this length limit as the only one.
     */
    public void setMaxLength(int maxLength){
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        valueView.setFilters(new InputFilter[]{lengthFilter});
    }

	public void setNameText(String text) {
		nameView.setText(FormatUtils.nullToEmpty(text));
	}

	public void setText(String text) {
		valueView.setText(FormatUtils.nullToEmpty(text));
	}

	/**
	 * The unit label is made visible on each call, even when the text is empty.
	 */
	public void setUnit(String unitText){
		unitView.setVisibility(View.VISIBLE);
		unitView.setText(FormatUtils.nullToEmpty(unitText));
	}
}
