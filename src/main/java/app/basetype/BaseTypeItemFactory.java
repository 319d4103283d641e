/*
 * Builds and rebinds the rows of a form made of BaseTypeInforBean items: an agreement checkbox, a
 * single-choice row, a bottom submit button, a notice text, a one-picture upload row and a
 * password field. Each method recycles its row the same way. On a null view it inflates a layout,
 * applies the shared styling fields once and keeps a holder in the view tag. On every call it
 * rebinds text and listeners from the item and hides the row when isHide_set() is true. User edits
 * are written back into the bean and reported through refreshCallback.refreshPending() and
 * itemListener.
 */
package app.basetype;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import app.text.FormatUtils;

import java.util.ArrayList;

public class BaseTypeItemFactory {

    Context context;
    ItemClickListener itemListener;
    BaseTypeFormAdapter refreshCallback;
    /**
     * Style resource applied to titles at inflation when positive; zero keeps the layout's own
     * style.
     */
    public int textAppearance;
    /**
     * Passed to each new PictureGridAdapter's constructor and to setItemSize on every picture
     * bind; the method of the same name does not read it.
     */
    public int agreementView;
    int leftPadding;
    int minWidth;
    /**
     * Keyed by item id, it holds one PictureGridAdapter per picture item so that adapter outlives
     * row recycling; it must be assigned before pictureNotifyView runs with a listener.
     */
    public SparseArray viewCache;
    int itemMargin;
    public String typeTag;
    /**
     * String resource put in place of every '*' in titles before they are parsed as HTML.
     */
    int starReplaceResId;

    public BaseTypeItemFactory(Context context, BaseTypeFormAdapter refreshCallback, ItemClickListener itemListener){
        this.context = context;
        this.itemListener = itemListener;
        this.refreshCallback = refreshCallback;
        // Ten scaled units, e.g. 30 px at screenScale 3.0; used as padding offset, minimum-height
        // unit and bottom spacing below.
        itemMargin = (int) (AppState.screenScale * 10);
    }

    /**
     * The checkbox state lives in the bean's title, "1" for checked and "" for unchecked. infor
     * 108 forces it checked and makes the tap area do nothing, and tapping the title reports -1
     * with this position.
     */
    public View agreementView(BaseTypeInforBean data, int position, View v, int color, int infor) {
        BaseTypeViewHolder vh;
        if (v == null) {
            vh = new BaseTypeViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_basetype_agreement, null);
            vh.content = (TextView) v.findViewById(R.id.type_notify);
            vh.checkBox = (CheckBox)v.findViewById(com.bun.miitmdid.R.id.checkbox);
            vh.title = (TextView) v.findViewById(R.id.type_title);
            View layout = v.findViewById(R.id.item_basetype_linear);

            if (textAppearance > 0){
                vh.title.setTextAppearance(v.getContext(), textAppearance);
                vh.content.setTextAppearance(v.getContext(), textAppearance);
            }
            // Left padding is reduced by itemMargin, e.g. leftPadding 45 and itemMargin 30 give 15
            // px left and 45 px right; a result of zero or less keeps the layout's padding.
            int padding = leftPadding - itemMargin;
            if (padding > 0){
                layout.setPadding(padding, 0, leftPadding, 0);
            }
            v.setTag(vh);

        } else {
            vh = (BaseTypeViewHolder) v.getTag();

        }
        String name = FormatUtils.nullToEmpty(data.getType_title());
        vh.title.setText(context.getString(R.string.settled_in_agreement_title_show,name));
        vh.title.setTextColor(color);
        // This fixed appearance runs on every bind and takes over from any textAppearance set when
        // the row was inflated.
        vh.title.setTextAppearance(context, R.style.textsize_39px);
        vh.content.setTextAppearance(context, R.style.textsize_39px);
        vh.checkBox.setVisibility(View.VISIBLE);
        if (infor == 108) {
            vh.checkBox.setChecked(true);
        } else {
            vh.checkBox.setChecked(data.getTitle().equals("1"));
        }
        final BaseTypeViewHolder finalVh = vh;
        // Listeners are set again on every bind so their closures capture the item, position and
        // infor now shown. A tap toggles both the checkbox and the bean before asking the form to
        // refresh.
        v.findViewById(R.id.agreement_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infor == 108) {
                    return;
                }
                if (finalVh.checkBox.isChecked()) {
                    finalVh.checkBox.setChecked(false);
                    data.setTitle("");
                } else {
                    finalVh.checkBox.setChecked(true);
                    data.setTitle("1");
                }
                refreshCallback.refreshPending();
            }
        });
        vh.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(-1, position);
            }
        });
        // Visibility is reset on every bind because a recycled view may come from a hidden item.
        v.setVisibility(data.isHide_set() ? View.GONE : View.VISIBLE);
        return v;
    }

    public View singleCheckView(BaseTypeInforBean data, int position, View v) {
        LineWrapViewHolder vh;
        if (v == null) {
            vh = new LineWrapViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_basetype_check_single, null);

            // The container gets leftPadding on its right side only, while the title below gets it
            // on its left.
            if (leftPadding > 0)
                v.findViewById(R.id.item_basetype_linear).setPadding(0, 0, leftPadding, 0);

            vh.title = (TextView) v.findViewById(R.id.type_title);
            if (textAppearance > 0)
                vh.title.setTextAppearance(v.getContext(), textAppearance);
            if (minWidth > 0){
                vh.title.setMinWidth(minWidth);
            }
            if (leftPadding > 0){
                vh.title.setPadding(leftPadding, 0, vh.title.getPaddingRight(), 0);
            }

            vh.lineView = (LineWrapLayout) v.findViewById(R.id.type_line_view);
            v.setTag(vh);
        } else {
            vh = (LineWrapViewHolder) v.getTag();
        }

        // Width handed to the builder, e.g. 1080 - 105 × 3.0 = 765 px.
        int screenWidth = AppState.screenWidth - (int) (105 * AppState.screenScale);
        String name = FormatUtils.nullToEmpty(data.getType_title());

        vh.title.setText(HtmlUtils.fromHtml(name.replace("*", context.getString(starReplaceResId))));

        // A builder is created on every bind and stored in the holder, so the width, item and
        // position it uses always match the item currently bound to this view. The previous
        // bind's options are removed first, since the builder adds its own.
        vh.lineView.removeAllViews();
        BaseTypeCheckBuilder builder = new BaseTypeCheckBuilder(screenWidth, vh.lineView, context, data, position, itemListener);
        vh.builder = builder;
        builder.refreshSelection();

        v.setVisibility(data.isHide_set() ? View.GONE : View.VISIBLE);
        return v;
    }

    /**
     * list is the whole form, validated before a click is forwarded. anchorView is measured once
     * after inflation to decide how far down the button is pushed.
     */
    public View bottomButtonView(ArrayList list, final BaseTypeInforBean data, int position, View v, final View anchorView) {
        final Button btn;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_basetype_bottom_button, null);
            final View bottomView = v.findViewById(R.id.item_basetype_bottom_button);
            btn = (Button) v.findViewById(R.id.bottom_btn);
            v.setTag(btn);
            final Button buttonRef = btn;
            // Added only when the row is inflated. The listener removes itself on its first
            // pre-draw, so the offset is worked out once per inflated row.
            anchorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int viewH = anchorView.getHeight();
                    ViewTreeObserver vto = anchorView.getViewTreeObserver();
                    vto.removeOnPreDrawListener(this);

                    int viewY = 0;
                    // The row's tag holds the button, while the button's own tag caches the
                    // anchor's Y after the first measurement; until then the Y comes from
                    // DateTimeUtils.getViewY.
                    if (buttonRef.getTag() != null){
                        viewY = (Integer) buttonRef.getTag();
                    }else {
                        viewY = DateTimeUtils.getViewY(anchorView);
                    }

                    // 内容不足一屏时，用顶部留白把按钮推到屏幕底部
                    if (viewH > 0){
                        buttonRef.setTag(viewY);
                        // Example: viewY 200, viewH 1200 and itemMargin 30 give bottom 1430; with
                        // screenHeight 1920 the top padding is 490, and a bottom at or past the
                        // screen height gives 0.
                        int bottom = viewY + viewH + itemMargin;
                        int offset = bottom < AppState.screenHeight? AppState.screenHeight-bottom:0;
                        // Returning false cancels the current draw pass. That only happens when
                        // the padding already equals the offset; otherwise the padding is set and
                        // drawing goes on.
                        if (bottomView.getPaddingTop() == offset)
                            return false;
                        if (bottom < AppState.screenHeight){
                            bottomView.setPadding(0, offset, 0, 0);
                        }else {
                            bottomView.setPadding(0, 0, 0, 0);
                        }
                    }
                    return true;
                }
            });
        } else {
            btn = (Button) v.getTag();
        }

        btn.setText(data.type_title);
        // A positive editText_bg_res is used as the background; otherwise type id 1 picks one
        // rounded drawable and every other id the other.
        if (data.editText_bg_res > 0){
            btn.setBackgroundResource(data.editText_bg_res);
        }else {
            btn.setBackgroundResource(data.getType_id() == 1? R.drawable.rounded_orange_ff9936_4dp: R.drawable.rounded_orange_ffc994_4dp);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported when validation fails; on success the item's type id goes in
                // the first argument.
                if (BaseTypeUtil.validate(context, list) == false)
                    return;
                itemListener.onItemClick(data.getType_id(), position);
            }
        });
        v.setVisibility(data.isHide_set() ? View.GONE : View.VISIBLE);
        return v;
    }

    public View notifyView(BaseTypeInforBean data, View v) {
        TextView title;
        if (v == null) {
            // The layout is chosen only at inflation: state 113 gives the state layout, any other
            // state the notify layout.
            int layoudId = data.getState() == 113? R.layout.item_basetype_state: R.layout.item_basetype_notify;
            v = LayoutInflater.from(context).inflate(layoudId, null);
            title = (TextView) v.findViewById(R.id.type_title);
            v.setTag(title);
        } else {
            title = (TextView) v.getTag();
        }

        // Here editText_bg_res is applied as a text appearance style, not as a background.
        if (data.editText_bg_res > 0){
            title.setTextAppearance(v.getContext(), data.editText_bg_res);
        }
        String name = FormatUtils.nullToEmpty(data.getType_title());
        title.setText(HtmlUtils.toSpanned(name, true, false));

        v.setVisibility(data.isHide_set() ? View.GONE : View.VISIBLE);
        return v;
    }

    public View pictureNotifyView(BaseTypeInforBean data, int position, View v) {
        BaseTypeViewHolder vh;
        if (v == null) {
            vh = new BaseTypeViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.dalrizo_picture_notify_left, null);

            View titleView = v.findViewById(R.id.type_title_view);
            if (leftPadding > 0)
                titleView.setPadding(leftPadding, 0, titleView.getPaddingRight(), 0);
            // Four item margins, e.g. 120 px at scale 3.0.
            titleView.setMinimumHeight(4 * itemMargin);
            titleView.setMinimumWidth(minWidth);

            vh.title = (TextView) v.findViewById(R.id.type_title);
            if (textAppearance > 0)
                vh.title.setTextAppearance(v.getContext(), textAppearance);

            vh.content = (TextView) v.findViewById(R.id.type_notify);
            vh.gridView = (SGridView) v.findViewById(R.id.certificate_photo);
            v.setTag(vh);
        } else {
            vh = (BaseTypeViewHolder) v.getTag();
        }
        // The grid adapter is looked up by the item's id, not by position, so each item's picture
        // state is reused whichever row view shows it.
        int id = data.getId();
        String name = FormatUtils.nullToEmpty(data.getType_title());
        String notify = data.getType_notify();
        vh.title.setText(HtmlUtils.fromHtml(name.replace("*", context.getString(starReplaceResId))));
        vh.content.setText(notify);
        // The notice line takes no space when the text is empty.
        vh.content.setVisibility(notify.length() > 0? View.VISIBLE: View.GONE);
        // Without an itemListener the grid gets no adapter.
        if (itemListener != null) {
            PictureGridAdapter adapter = (PictureGridAdapter) viewCache.get(id);
            if (adapter == null) {
                adapter = new PictureGridAdapter(context, itemListener, position, typeTag, agreementView);
                // A positive max_len_or_Rid becomes the placeholder, set only when the adapter is
                // first created.
                int maxResId = data.max_len_or_Rid;
                if (maxResId > 0)
                    adapter.setPlaceholderRes(maxResId);
                viewCache.put(id, adapter);
            }
            // These settings run on every bind: the add button is shown, at most one picture is
            // allowed, the type follows the current position, and the bean's images are reloaded.
            adapter.setItemSize(agreementView);
            adapter.setShowAddButton(true);
            adapter.setMaxCount(1);
            adapter.setType(position);
            adapter.replaceItems(data.getImgs(), false);
            vh.gridView.setAdapter(adapter);
        }

        v.setVisibility(data.isHide_set() ? View.GONE : View.VISIBLE);
        return v;
    }

    /**
     * @param hideInput 为true时隐藏整个条目
     */
    public View passwordView(BaseTypeInforBean data, int position, View v, boolean hideInput) {
        // The typed text is stored in the bean's title, and type_sel holds the visibility mode, 1
        // meaning plain text and the box checked, any other value masked.
        BaseTypeViewHolder vh;
        if (v == null) {
            vh = new BaseTypeViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_basetype_input_psw, null);
            vh.editText = (EditText) v.findViewById(R.id.et_set_psw);
            vh.checkBox = (CheckBox) v.findViewById(R.id.cb_set_psw);

            vh.title = (TextView) v.findViewById(R.id.type_title);
            if (textAppearance > 0){
                vh.title.setTextAppearance(v.getContext(), textAppearance);
                vh.editText.setTextAppearance(v.getContext(), textAppearance);
            }
            if (minWidth > 0){
                vh.title.setMinWidth(minWidth);
            }
            if (leftPadding > 0){
                vh.title.setPadding(leftPadding, 0, vh.title.getPaddingRight(), 0);
            }
            v.setTag(vh);

        } else {
            vh = (BaseTypeViewHolder) v.getTag();
        }

        String name = FormatUtils.nullToEmpty(data.getType_title()).replace("*", v.getContext().getString(starReplaceResId));
        vh.title.setText(HtmlUtils.fromHtml(name));
        vh.editText.setHint(data.getType_notify());
        if (data.getType_sel() == 1) {
            vh.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            vh.checkBox.setChecked(true);

        } else {
            vh.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            vh.checkBox.setChecked(false);
        }

        final BaseTypeViewHolder finalVh = vh;
        // The watcher from the previous bind is kept in the EditText's tag and removed first.
        // Otherwise a recycled field would keep writing into the earlier item's bean as well.
        TextWatcher oldWatcher = (TextWatcher) vh.editText.getTag();
        if (oldWatcher != null)
            vh.editText.removeTextChangedListener(oldWatcher);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole text into the title, reports 0 with this position
                // when a listener is set, then asks for a refresh.
                String value = finalVh.editText.getText().toString();
                data.setTitle(value);
                if (itemListener != null){
                    itemListener.onItemClick(0, position);
                }
                refreshCallback.refreshPending();
            }
        };
        vh.editText.addTextChangedListener(watcher);
        vh.editText.setTag(watcher);


        // Flips type_sel between 0 and 1 and applies the matching transformation and checkbox
        // state; unlike text edits it calls neither listener nor refreshPending.
        View.OnClickListener pswMode = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = 0;
                if (data.getType_sel() == 1) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                data.setType_sel(mode);
                if (mode == 1) {
                    finalVh.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    finalVh.checkBox.setChecked(true);
                } else {
                    finalVh.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    finalVh.checkBox.setChecked(false);
                }
            }
        };
        vh.checkBox.setOnClickListener(pswMode);

        // The row is hidden when either the item or the caller asks for it.
        v.setVisibility((data.isHide_set() || hideInput)? View.GONE: View.VISIBLE);
        return v;
    }


}
