/*
 * Builds a form inside a LinearLayout from a list of BaseTypeInforBean items, choosing each row's
 * layout and binding from the item's integer state, which edit mode may remap through
 * BaseTypeBean.EditToShowState. renderFrom inflates every row through createItemView and follows
 * it with a divider whose height and visibility depend on the current and next item's state. Input
 * widgets write straight back into their bean, report to the ItemClickListener and call
 * refreshPending, so the state-32 row whose index is kept in pendingIndex is rebuilt after data
 * changes. The public setters change one bean by position and call refreshItem for just that row.
 * Per-item child adapters are cached by item id in holders and childAdapters, while the two date
 * listener classes share this adapter's popupWindow.
 */
package app.basetype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.xq.XqFs_remind;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import app.ui2.RegionSelector;

import java.util.ArrayList;

public class BaseTypeFormAdapter extends AbstractLinearAdapter<BaseTypeInforBean>
{
	/**
	 * Shared with MinDateClickListener and MaxDateClickListener: each dismisses whatever picker is
	 * stored here before storing its new one, so opening one date picker closes the previous one.
	 */
	PopupWindow popupWindow;
	/**
	 * Side length in pixels of one picture-grid cell, 50 scaled by AppState.screenScale, so a
	 * scale of 3 gives 150; the image loader uses it as its target width and height.
	 */
	private int gridColumnWidth;
	/**
	 * Minimum title height for most row layouts, 43 scaled by screen scale (86 px at scale 2);
	 * createItemView skips it for the states it lists.
	 */
	public  int minItemHeight;
	/**
	 * Zero keeps each layout's own style; only the title, the edit field and the content text
	 * receive it, and only when a view is first inflated.
	 */
	public  int textAppearanceRes; 	//填充时调用 setTextAppearance 设置对应的样式
	BaseTypeItemFactory viewFactory;
	/**
	 * Overwritten every time a state-32 row is built; refreshPending only uses it while it is
	 * above 0, within range, and still points at a state-32 item.
	 */
	public int pendingIndex;		//按钮项的索引，数据或界面发生变化时需要刷新
	public int gapSize;
	int        grayTextColor;		//内容灰显颜色
	int        blackTextColor;		//内容黑显颜色
	public int textColor; 			//内容显示颜色
	public int highlightColor; 		//高亮显示颜色
	/**
	 * Passed as hint to every PictureGridAdapter created here; the factory's copy is taken once in
	 * the constructor, so later changes do not reach it.
	 */
	public String defaultHint = "";
	/**
	 * Created lazily by the first state-26 bind and bound to that row's view; replaceItems
	 * releases it and sets it back to null.
	 */
	public RegionSelector regionSelector;
	/**
	 * Base spacing of 5 scaled units, used for grid padding and widths, padded edit boxes and the
	 * height limits of state-21 rows.
	 */
	public int padding = 0;
	/**
	 * In this mode createItemView draws EditToShowState of each state, hides stored state-112
	 * rows, and refreshPending does nothing.
	 */
	public boolean editMode = false; 	//是否为修改模式，将主体的内容以非编辑状态显示
	/**
	 * BaseTypeTitleAdapter instances for states 24, 25 and 27, keyed by item id, so rebinding a
	 * row reuses its option adapter; clear releases each one and empties the map.
	 */
	public SparseArray childAdapters = new SparseArray();
	/**
	 * Selects Gravity.RIGHT or Gravity.LEFT for content text and single-line edit fields in every
	 * state that aligns them.
	 */
	public boolean rightAligned = true;
	/**
	 * -1 leaves the title's minimum width as the layout defines it; any other value is applied to
	 * each newly inflated title.
	 */
	public int minWidth=-1;						  	//标题最小宽度
	/**
	 * -1 means unset; otherwise it becomes the left padding of new titles and the right padding of
	 * rows in the tap-to-select states and states 31 and 51.
	 */
	private int extraPadding=-1;					//标题额外左填充、右侧固定填充
	/**
	 * Its string replaces every "*" in titles; setLayoutOptions only replaces it with a positive
	 * resource id.
	 */
	private int requiredMarkRes = R.string.must_input_red;	//必填 * 符号的Res
	
	public BaseTypeFormAdapter(LinearLayout container, Context context, ItemClickListener listener)
	{
		// An empty hint becomes both the picture-grid hint and the factory's type tag.
		this(container, context, listener, "");
	}
	
	public BaseTypeFormAdapter(LinearLayout container, Context context, ItemClickListener listener, String hint)
	{
		super(container, context, listener);
		defaultHint = hint;
		// Must run before the factory and loader are set up, because gridColumnWidth is still zero
		// until initStyle computes it.
		initStyle();
		viewFactory = new BaseTypeItemFactory(context, this, listener);
		// The factory receives the same holders cache the adapter uses for picture adapters, so
		// both see one map keyed by item id.
		viewFactory.agreementView = gridColumnWidth;
		viewFactory.viewCache = holders;
		viewFactory.typeTag = hint;
		viewFactory.starReplaceResId = requiredMarkRes;
		// minWidth and extraPadding are still -1 at this point; only setLayoutOptions pushes later
		// values into the factory.
		viewFactory.minWidth = minWidth;
		viewFactory.leftPadding = extraPadding;
		// The loader targets one grid cell square and records its cache keys in pendingLoads, the
		// same list passed to ImageCache calls further down.
		imageLoader = new ImageRequest2(gridColumnWidth, gridColumnWidth).setCacheKeys(pendingLoads);
	}
	
	private void initStyle()
	{
		// All sizes are base values times screen scale, truncated by the int cast; at scale 2,
		// padding is 10, gapSize 4, gridColumnWidth 100 and minItemHeight 86.
		float textDensity = AppState.screenScale;
		padding = (int) (5 * textDensity);
		gapSize = (int) (2 * textDensity);
		grayTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray);
		textColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		// Keeps the initial text color so state-25 and state-27 rows still use it for a selected
		// value even if textColor is changed from outside.
		blackTextColor = textColor;
		highlightColor = context.getResources().getColor(R.color.blue_3491FA);
		float screenScale = AppState.screenScale;
		gridColumnWidth = (int) (50 * screenScale);
        minItemHeight = (int) (43 * screenScale);
	}
	
	public void setEditMode(boolean editMode)
	{
		// Only the flag changes; views already built keep their old state until rebuilt, unlike
		// setEditModeAndRefresh which also resets the base adapter.
		this.editMode = editMode;
	}

	@Override
	public void clear()
	{
		// Base cleanup runs first; the option adapters are then released one by one and the map
		// emptied, so items that reuse an id later get a fresh adapter.
		super.clear();
		int childAdapterSize = childAdapters.size();
		for( int i=0; i<childAdapterSize; ++i )
		{
			// Entries can be null, so each value is checked before the cast and release.
			if( childAdapters.valueAt(i)!=null )
				((BaseTypeTitleAdapter)childAdapters.valueAt(i)).release();
		}
		childAdapters.clear();
	}

	@Override
	public void replaceItems(ArrayList data, boolean hasBottom)
	{
		// The selector holds a row view from the old list, so it is released and nulled before the
		// base swaps the items; the next state-26 bind creates a new one.
		if (regionSelector != null)
		{
			regionSelector.release();
			regionSelector = null;
		}
		super.replaceItems(data, hasBottom);
	}
	
	@Override
	public void refreshItem(int position)
	{
		super.refreshItem(position);
		// Refreshing any row except a state-32 one also refreshes the pending row; skipping state
		// 32 stops refreshPending, which refreshes a state-32 row, from calling itself again.
		if (items.get(position).getState() != 32)
			refreshPending();
	}
	
	public void refreshPending()
	{
		// Edit mode never rebuilds the pending row here.
		if (!editMode)
		{
			// Index 0 is excluded, so a state-32 item at the very top is not refreshed through
			// this path.
			if (pendingIndex > 0 && pendingIndex < items.size()
					&& items.get(pendingIndex).getState() == 32)
			{
				refreshItem(pendingIndex);
			}
		}
	}

	@Override
	public void renderFrom(int visibleStart)
	{
		// Zero width or color means unset, so defaults fill in on the first render; dividerColor
		// holds a color resource id that is resolved with getColor below.
		if (dividerWidth == 0)
			dividerWidth = (int) (0.5 * AppState.screenScale);
		if (dividerColor == 0)
			dividerColor = R.color.gray_f3f3f3;

		BaseTypeInforBean info;
		int state,stateNext;
		View childView;
		int height;
		ImageView divider;
		LinearLayout.MarginLayoutParams params;

		int size = items.size();
		// Only items from visibleStart onward are added, each row immediately followed by its
		// divider in a vertical container.
		for(int i = visibleStart; i < size; ++i)
		{
			info = items.get(i);
			childView = createItemView(info, i, null);
			state = info.getState();
			container.addView(childView, childParams);
			height = dividerWidth;
			// The last item sees a next state of 0.
			stateNext = (i + 1) < size ? items.get(i + 1).getState() : 0;

			// A divider gets zero height for a leading state-22 item, before a state-21 or
			// state-22 item, after the last item, or after a state-21 item; for states 5 then 22,
			// the first divider is 0 high because the next state is 22.
			if ((i == 0 && state == 22)
			|| (stateNext == 22 || stateNext == 21 || (i + 1) >= size || state == 21)) //不显示在最后/第二个是状态 的分隔线
				height = 0;

			// Horizontal containers get rows only, with no dividers.
			if (container.getOrientation() == LinearLayout.VERTICAL)
			{
				divider = new ImageView(context);
				// The divider is itemWidth wide and inset by marginLeft and marginRight, so the
				// white background shows only where the colored drawable does not cover.
				params = new LinearLayout.LayoutParams(itemWidth, height);
				params.setMargins(marginLeft, 0, marginRight, 0);
				divider.setLayoutParams(params);

				divider.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
				divider.setImageDrawable(new ColorDrawable(context.getResources().getColor(dividerColor)));
				container.addView(divider, params);
				// The divider stays in the container but is hidden for hidden items, states 108,
				// 109 and 32, and state-21 items whose title is null or empty.
				divider.setVisibility((info.isHide_set() || state == 109
						|| state == 108
						|| state == 32
						|| state == 21 && FormatUtils.nullToEmpty(info.getType_title()).length() == 0)
						? View.GONE : View.VISIBLE);
			}
		}
	}
	
	@Override
	public View createView(Object item, int position, View convertView)
	{
		// Base-class hook; the item is cast to BaseTypeInforBean and passed straight to
		// createItemView.
		BaseTypeInforBean info = (BaseTypeInforBean)item;
		return createItemView(info, position, convertView);
	}

    public int getExtraPadding() {
        return extraPadding;
    }

    /**
	 * 设置标题最小宽度、额外填充及必填符号的资源
	 * @param minWidth
	 * @param extraPadding
	 * @param markRes
	 */
	public void setLayoutOptions(int minWidth,int extraPadding,int markRes){
		this.minWidth = minWidth;
		this.extraPadding = extraPadding;
		viewFactory.leftPadding = extraPadding;
		viewFactory.minWidth = minWidth;
		// A markRes of 0 or below keeps the current mark; the factory is given the resulting value
		// in both cases.
		if (markRes > 0) this.requiredMarkRes = markRes;
		viewFactory.starReplaceResId = this.requiredMarkRes;
	}
	//创建每一项视图
	public View createItemView(BaseTypeInforBean info, int position, View typeView)
	{
		// typeState is what the item stores, adaptState what is drawn; binding switches on
		// adaptState, while the text formula and the final hide rule below still test typeState.
		final int typeState = info.getState();
		int adaptState = editMode ? BaseTypeBean.EditToShowState(typeState) : typeState;

		// A state-32 row records its index in pendingIndex and stores in type_id whether
		// validateAndToast accepts the whole item list (1) or not (0), before the factory builds
		// the view.
		if (adaptState == 32)
		{
			pendingIndex = position;
			info.setType_id(BaseTypeUtil.validateAndToast(context, items, false) ? 1 : 0);
			return viewFactory.bottomButtonView(items, info, position, typeView,container);
		}
		// States 108/109, 33, 104, 112 and 113/114 return the factory's view early, so the header,
		// text binding and final visibility rule below are not applied to them.
		if (adaptState == 109
				|| adaptState == 108)
		{
			return this.viewFactory.agreementView(info, position, typeView,highlightColor,adaptState);
		}

		if (adaptState == 33)
		{
			return viewFactory.singleCheckView(info, position, typeView);
		}
		if(adaptState == 104){
			return this.viewFactory.pictureNotifyView(info, position, typeView);
		}
		if(adaptState==112){
			return this.viewFactory.passwordView(info,position,typeView,editMode);
		}
		if(adaptState == 113||adaptState==114){
			return this.viewFactory.notifyView(info,typeView);
		}

		BaseTypeViewHolder holder;
		// A null view means a fresh inflate with a new holder; otherwise the holder in the view's
		// tag is reused, so a passed view must come from the same adaptState layout.
		if (typeView == null)
		{
			holder = new BaseTypeViewHolder();
			typeView = LayoutInflater.from(context).inflate(BaseTypeUtil.getLayoutId(adaptState), null);
			// Each layout has different widget ids, so only the widgets this state binds later are
			// looked up.
			switch(adaptState)
			{
				// Widgets a state never reads are not looked up and stay null in the holder.
				case 1 :
					holder.logo = (MyImageView) typeView.findViewById(R.id.type_img);
					break;
				case 7:
					holder.content = (TextView) typeView.findViewById(R.id.type_notify);
					holder.logo=(MyImageView)typeView.findViewById(R.id.type_img);
					break;
				// These tap-to-select states find the arrow image and then fall through to find
				// type_content, like states 0, 2 and 50.
				case 6 :
				case 10 :
				case 11 :
				case 20 :
				case 36 :
				case 101 :
				case 102 :
				case 103 :
				case 105 :
				case 107 :
					holder.logo = (MyImageView) typeView.findViewById(R.id.type_to);
				case 0 :
				case 2 :
				case 50 :
					holder.content = (TextView) typeView.findViewById(R.id.type_content);
					break;
				case 5 :
				case 12 :
				case 13 :
				case 14 :
				case 110 :
					holder.editText = (EditText) typeView.findViewById(R.id.type_edit);
					// State 12 also gets a phone keypad at inflate time; the bind step below sets
					// the type again for 12 and 13.
					if( adaptState== 12 ){
						holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
					}
					break;
				// These layouts only need the title, which is found for every state after the
				// switch.
				case 3 :
				case 15 :
				case 16 :
				case 21 :
				case 22 :
					break;
				case 9 :
					holder.content = (TextView) typeView.findViewById(R.id.type_notify);
					holder.editText = (EditText) typeView.findViewById(R.id.type_edit);
					break;
				case 30:
                    //复选框
					holder.checkBox = (CheckBox) typeView.findViewById(R.id.type_check);
					break;
				// State 31 finds type_img and falls through to also find the image grid, like
				// state 51.
				case 31 :
					holder.logo = (MyImageView) typeView.findViewById(R.id.type_img);
				case 51 :
					holder.gridView = (SGridView) typeView.findViewById(R.id.img_gridview);
					break;
				case 4 :
				case 8 :
				case 23 :
					holder.content = (TextView) typeView.findViewById(R.id.type_notify);
					holder.gridView = (SGridView) typeView.findViewById(R.id.img_gridview);
					break;
				case 24 :
					holder.gridView = (SGridView) typeView.findViewById(R.id.child_grid);
                    holder.logo = (MyImageView) typeView.findViewById(R.id.type_to);
                    holder.editText = (EditText) typeView.findViewById(R.id.type_min);
                    holder.maxEditText = (EditText) typeView.findViewById(R.id.type_max);
					break;
				// State 25 finds its child grid and falls through to pick up the content and arrow
				// used by state 26.
				case 25 :
					holder.gridView = (SGridView) typeView.findViewById(R.id.child_grid);
				case 26 :
					holder.content = (TextView) typeView.findViewById(R.id.type_content);
                    holder.logo = (MyImageView) typeView.findViewById(R.id.type_to);
					break;
                case 29 :
                    holder.content = (TextView) typeView.findViewById(R.id.type_content);
                    holder.editText = (EditText) typeView.findViewById(R.id.type_edit);
                    break;
				case 27 :
					holder.listView = (SListView) typeView.findViewById(R.id.child_list);
					holder.content = (TextView) typeView.findViewById(R.id.type_content);
					holder.logo = (MyImageView) typeView.findViewById(R.id.type_to);
					break;
				case 17: //证件图片
					holder.gridView = (SGridView) typeView.findViewById(R.id.certificate_photo);
					break;
				case 104:
					holder.content = (TextView) typeView.findViewById(R.id.type_notify);
					holder.gridView = (SGridView) typeView.findViewById(R.id.certificate_photo);
					break;
				case 18 :
                    holder.editText = (EditText) typeView.findViewById(R.id.type_min);
                    holder.maxEditText = (EditText) typeView.findViewById(R.id.type_max);
					// Both range fields accept signed whole numbers only.
					holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
					holder.maxEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    holder.editText.setHint(R.string.game_search_age_min);
                    holder.maxEditText.setHint(R.string.game_search_age_max);
					break;
                //头像区域
			    case 111:
                    holder.content= (TextView) typeView.findViewById(R.id.type_notify);
			        holder.logo = (MyImageView) typeView.findViewById(R.id.face_img);
					holder.backImage = (MyImageView) typeView.findViewById(R.id.back_img);
			        break;
                case 28:
                    holder.minButton = (Button) typeView.findViewById(R.id.type_min);
                    holder.maxButton = (Button) typeView.findViewById(R.id.type_max);
                    holder.contentView = typeView.findViewById(R.id.type_content_view);
                    holder.backImage = (MyImageView) typeView.findViewById(R.id.iv_date_end_none);
                    break;
				default:
					holder.content = (TextView) typeView.findViewById(R.id.type_content);
					break;
			}

			// Every layout reaching this point is expected to contain type_title, since the title
			// text is set without a null check further down.
			TextView titleView = (TextView) typeView.findViewById(R.id.type_title);
			holder.title = titleView;
			// Zero means no override, so the layout's text styles remain.
			if( textAppearanceRes > 0 )
			{
				if( holder.title != null )
					holder.title.setTextAppearance(typeView.getContext(), textAppearanceRes);
				if( holder.editText != null )
					holder.editText.setTextAppearance(typeView.getContext(), textAppearanceRes);
				if( holder.content != null )
					holder.content.setTextAppearance(typeView.getContext(), textAppearanceRes);
			}
			// The title is reset to wrap_content in both directions with LayoutParams matching its
			// parent, or matching the row itself when the title has no parent; parents of any
			// other class keep their params.
			if(holder.title!=null){
				if(holder.title.getParent()==null){
					if(typeView.getClass()==LinearLayout.class){
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						holder.title.setLayoutParams(layoutParams);
					}else if(typeView.getClass()==RelativeLayout.class){
						RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						holder.title.setLayoutParams(layoutParams);
					}
				}else if(holder.title.getParent()!=null&&holder.title.getParent().getClass()==LinearLayout.class){
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					holder.title.setLayoutParams(layoutParams);
				}else if(holder.title.getParent().getClass()==RelativeLayout.class){
					RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					holder.title.setLayoutParams(layoutParams);
				}
				if(this.minWidth!=-1){
					holder.title.setMinWidth(this.minWidth);
				}
				if(this.extraPadding!=-1){
					holder.title.setPadding(this.extraPadding,0,holder.title.getPaddingRight(),0);
				}
			}

            // The states listed here keep the layout's own title height; all other rows get
            // minItemHeight so their titles are at least that tall.
            if (adaptState != 15
					&& adaptState != 22
					&& adaptState != 21
                    && adaptState != 7
                    && adaptState != 1
                    && adaptState != 104
					&& adaptState != 111
					&& adaptState != 31
					&& adaptState != 16
					&& adaptState != 17
					&& adaptState != 30)
            {
                holder.title.setMinHeight(minItemHeight);
            }

			// The holder is stored in the tag so a later call with this view skips inflation and
			// lookups.
			typeView.setTag(holder);
		}
		else
			holder = (BaseTypeViewHolder) typeView.getTag();

		//公共潜在的数据
		final int id = info.getId();
		String image = info.getImg();
		// Normally the title; a stored state-29 item drawn as state 0 shows img followed by title,
		// and a stored state-28 item drawn as state 0 shows min_date plus the open-ended string
		// when max_date is empty, else the joining string and max_date, e.g. "A" and "B" give "A"
		// + joiner + "B".
		String text =(typeState==29&&adaptState==0)?(info.getImg()+info.getTitle()):((typeState==28&&adaptState==0)?(info.min_date+(FormatUtils.nullToEmpty(info.max_date).length() == 0 ? context.getString(R.string.date_limit_and_long) : context.getString(R.string.date_limit_and) + info.max_date)):info.getTitle());
		final String type_notify = info.getType_notify();
		String title = info.getType_title();
		final String typeTitle = title;
		int typeSel = info.getType_sel();
		ArrayList<String> imageList = items.get(position).getImgs();
		int adapState = info.getState();
		// A stored state of 32 blanks the title; otherwise null becomes empty and each "*" becomes
		// the required-mark string before the text is rendered as HTML.
		title = adapState == 32 ? "" : FormatUtils.nullToEmpty(info.getType_title());
		title = title.replace("*", context.getString(requiredMarkRes));
		// A final copy so the watchers below can rebuild the counter title from the marked title.
		final String title2=title;
		holder.title.setText(HtmlUtils.fromHtml(title));
		float textDensity = AppState.screenScale;
		// 116 scaled units, used as both width and height of the state-1 picture.
		int imageHeight=(int)(116 * textDensity);
		int textGravity = rightAligned ? Gravity.RIGHT : Gravity.LEFT;

		switch(adaptState)
		{
			case 0 :
			case 50 :
			{
				holder.content.setText(text);
				holder.content.setGravity(textGravity);
				// Here max_len_or_Rid holds a color: any nonzero value overrides textColor.
				if (info.max_len_or_Rid != 0)
					holder.content.setTextColor(info.max_len_or_Rid);
				else
					holder.content.setTextColor(textColor);
				break;
			}
			case 51 :
			{//图片列表
				// 55 scaled units, used for the title height and for each thumbnail slot below.
				int rowHeight = (int) (55 * textDensity);
				if (extraPadding != -1) {
					typeView.setPadding(0, 0, extraPadding, 0);
				}
				holder.title.setHeight(rowHeight);
				holder.title.setGravity(Gravity.CENTER_VERTICAL);

				// Picture adapters are cached in holders by item id, so rebinding a row reuses the
				// adapter created for that item.
				PictureGridAdapter adapter = (PictureGridAdapter) holders.get(id);
				ArrayList<String> showImages = info.getImgs(3);
				// Grid width is one slot of rowHeight plus padding per shown image; at scale 2
				// with three images that is (110 + 10) * 3 = 360 px.
				int allWidth=(rowHeight+padding)*showImages.size();
				if (adapter == null)
				{
					adapter = new PictureGridAdapter(context, itemListener, position, defaultHint, gridColumnWidth);
					holders.put(id, adapter);
				}
				// The width is only applied when the grid's parent is a LinearLayout or
				// RelativeLayout, with params cast to that class.
				if(holder.gridView.getParent().getClass() == LinearLayout.class){
					LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
					layoutParams.width = allWidth;
					holder.gridView.setLayoutParams(layoutParams);
				}else if(holder.gridView.getParent().getClass() == RelativeLayout.class){
					RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams)holder.gridView.getLayoutParams();
					layoutParams1.width = allWidth;
					holder.gridView.setLayoutParams(layoutParams1);
				}
				adapter.setItemSize(gridColumnWidth);
				holder.gridView.setColumnWidth(gridColumnWidth);
				adapter.setType(position);
				adapter.setShowAddButton(false);
				adapter.replaceItems(showImages, false);
				holder.gridView.setAdapter(adapter);
				// Tapping anywhere on the row reports code 0 for this position.
				typeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				break;
			}
			case 1 :
			{
				// The square image is loaded through ImageCache with pendingLoads as its key list.
				ImageCache.showPicture(pendingLoads, holder.logo, image, imageHeight, imageHeight);
				break;
			}
			case 2 :
			{
				// The content shows TextHelper.maskText of the text instead of the text itself.
				holder.content.setText(TextHelper.maskText(text));
				holder.content.setGravity(textGravity);
				holder.content.setTextColor(textColor);
				break;
			}
			case 3 :
			case 15 :
			case 16 :
				break;
			case 7 :
			{
				AppState.logEvent("", "pic_selected_ok " + image);
				// The notify text is the caption; tapping the image container reports code -1 for
				// this position.
				holder.content.setText(type_notify);
				((RelativeLayout) typeView.findViewById(R.id.type_img_view)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						itemListener.onItemClick(-1, position);
					}
				});
				// One ImageRequest is created per logo view and kept on it, so later binds only
				// change the url.
				if (holder.logo.imageLoader == null)
					holder.logo.imageLoader = new ImageRequest(context, imageLoader).into(holder.logo);
				holder.logo.imageLoader.url(image).build();
				break;
			}
			case 9 :
			{//多行输入，可限制长度
				holder.editText.setMinLines(5);
				holder.editText.setHint(type_notify);
				holder.editText.setText(text);
				holder.editText.setGravity(Gravity.LEFT);
				holder.editText.setTextColor(textColor);
				// Here max_len_or_Rid is a length limit: a positive value installs a LengthFilter
				// and shows the title with current and maximum counts through
				// text_max_len_and_title.
				if (info.max_len_or_Rid > 0)
				{
					holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.max_len_or_Rid)});
					holder.title.setText(HtmlUtils.fromHtml(context.getString(R.string.text_max_len_and_title, title2, info.getTitle().length(), info.max_len_or_Rid)));
				}
				// Padding is removed unless a background resource is given, in which case the box
				// is padded by padding on all sides.
				holder.editText.setPadding(0, 0, 0, 0);
				if (info.editText_bg_res > 0)
				{
					holder.editText.setBackgroundResource(info.editText_bg_res);
					holder.editText.setPadding(padding, padding, padding, padding);
				}
				holder.editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {refreshPending();}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// The bean's title gets the field text cut to max_len_or_Rid when that is
						// positive, e.g. a limit of 10 with 12 characters typed keeps the first
						// 10; the counter is redrawn and code 0 reported.
						String input = holder.editText.getText().toString();
						String limited = info.max_len_or_Rid > 0 && info.max_len_or_Rid < input.length()
								? input.substring(0, info.max_len_or_Rid) : input;
						info.setTitle(limited);
						if (info.max_len_or_Rid > 0)
							holder.title.setText(HtmlUtils.fromHtml(context.getString(R.string.text_max_len_and_title, title2, info.getTitle().length(), info.max_len_or_Rid)));
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				break;
			}
			case 17 :
			{//证件图片
				PictureGridAdapter adapter = (PictureGridAdapter) holders.get(id);
				if (adapter == null)
				{
					adapter = new PictureGridAdapter(context, itemListener, position, defaultHint, gridColumnWidth);
					holders.put(id, adapter);
				}
				adapter.setShowAddButton(false);
				adapter.setType(position);
				adapter.replaceItems(info.getImgs(), false);
				holder.gridView.setAdapter(adapter);
				// The bottom padding grows by one cell width when there are no images; at scale 2
				// with an empty list it is 100 + 10 = 110 px, otherwise 10 px.
				holder.gridView.setPadding(0, padding, 0, info.getImgs().size() > 0 ? padding : gridColumnWidth + padding);
				break;
			}
			case 18 :
			{//数值区间
				((LinearLayout) typeView.findViewById(R.id.type_content_view)).setGravity(textGravity | Gravity.CENTER_VERTICAL);
				// Bounds of 0 or below are shown as empty fields.
				holder.editText.setText(info.getMin() <= 0 ? "" : String.valueOf(info.getMin()));
				holder.maxEditText.setText(info.getMax() <= 0 ? "" : String.valueOf(info.getMax()));
				holder.editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {refreshPending();}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// The typed text is parsed into min; if that gives 0 or less while text is
						// present the field is cleared, which runs this watcher again with empty
						// text, so entering 0 leaves an empty field.
						info.setMin(FormatUtils.parseInt(s.toString()));
						if (info.getMin() <= 0 && s.toString().length() > 0)
							holder.editText.setText("");
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				holder.maxEditText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {refreshPending();}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// Same rule as the lower bound, applied to max.
						info.setMax(FormatUtils.parseInt(s.toString()));
						if (info.getMax() <= 0 && s.toString().length() > 0)
							holder.maxEditText.setText("");
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				break;
			}
			case 26 :
            {//地区
                // One RegionSelector per adapter, built on the first state-26 bind with this row's
                // view and position; context must be an Activity for the cast.
                if (regionSelector == null)
                {
                    regionSelector = new RegionSelector((Activity)context, typeView, new RegionSelector.OnRegionSelectedListener()
                    {
                        @Override
                        public void onSelected(String name, int parentPos)
                        {
                            // A non-empty selection is stored as img (the raw name) and title (the
                            // name with each "|" turned into a space), which refreshes the row.
                            if (name.length() > 0)
                                setImgAndTitle(name.replace("|", " "), name, parentPos);
                        }
                    }, position, 2);
                }

                // open_sel decides whether the region list is shown; 1 also selects the first
                // arrow bitmap.
                regionSelector.setRegionViewShown(info.getOpen_sel());
                // An empty display text resets the selector.
                if (text.length() == 0)
                    regionSelector.reset();

                holder.content.setText(text);
                holder.content.setGravity(textGravity);
                holder.content.setTextColor(textColor);
                holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
                        ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
                        : ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));

                holder.content.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Tapping flips open_sel between 1 and any other value toward 0 or 1, then
                        // swaps the arrow, shows or hides the region view and re-initialises it.
                        int openType = items.get(position).getOpen_sel() == 1 ? 0 : 1;
                        items.get(position).setOpen_sel(openType);
                        holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
                                ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
                                : ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
                        regionSelector.setRegionViewShown(items.get(position).getOpen_sel());
                        regionSelector.initViews();
                    }
                });

                break;
            }
			case 29 :
			{//地区选择
				// The tappable part shows img, while the edit field below shows the text, which
				// for this state is the title.
				holder.content.setText(image);
				holder.content.setGravity(textGravity);
				holder.content.setTextColor(textColor);

				holder.content.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Opens RegionSelectActivity with request code 1011 and this row's
						// position as parent_pos; the result is handled by the Activity, which
						// context must be.
						Intent intent = new Intent();
						intent.putExtra("area_str", "");
						intent.putExtra("area_code", "");
						intent.putExtra("parent_code", "0");
						intent.putExtra("parent_type", 1);
						intent.putExtra("select_type", 3);
						intent.putExtra("parent_pos", position);
						intent.setClass(context, RegionSelectActivity.class);
						((Activity) context).startActivityForResult(intent, 1011);
					}
				});
				holder.editText.setHint(type_notify);
				holder.editText.setText(text);
				holder.editText.setGravity(textGravity | Gravity.CENTER_VERTICAL);
				holder.editText.setTextColor(textColor);
				holder.editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {refreshPending();}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// Free text goes straight into the bean's title, then code 0 is reported.
						info.setTitle(holder.editText.getText().toString());
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				break;
			}
            case 24 :
            {//价格区间
                // Option adapter for this item id, in grid mode 1; its selection comes from
                // type_sel and its items from type_list.
                BaseTypeTitleAdapter titleAdapter = (BaseTypeTitleAdapter) childAdapters.get(id);
                if (titleAdapter == null)
                {
                    titleAdapter = new BaseTypeTitleAdapter(context, 1, itemListener, position);
                    childAdapters.put(id, titleAdapter);
                }

                titleAdapter.setSelectedPosition(typeSel);
                titleAdapter.setFilterId(position);
                titleAdapter.replaceItems(info.getType_list(), false);
                holder.gridView.setAdapter(titleAdapter);
                // The option grid shows only when open_sel is 1.
                holder.gridView.setVisibility(info.getOpen_sel() == 1 ? View.VISIBLE : View.GONE);


                ((LinearLayout) typeView.findViewById(R.id.item_basetype_price_drop_down_option)).setGravity(textGravity | Gravity.CENTER_VERTICAL);
                // String.valueOf receives either the positive int or an empty string, so 0 or
                // below shows an empty field.
                holder.editText.setText(String.valueOf(info.getMin() > 0 ? info.getMin() : ""));
                holder.maxEditText.setText(String.valueOf(info.getMax() > 0 ? info.getMax() : ""));
                holder.editText.setTextColor(textColor);
                holder.maxEditText.setTextColor(textColor);
                holder.editText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {refreshPending();}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Unlike state 18, only negative parsed values clear the field, so an
                        // entered 0 stays and is stored.
                        info.setMin(FormatUtils.parseInt(s.toString()));
                        if (info.getMin() < 0)
                            holder.editText.setText("");
                        if (itemListener != null)
                            itemListener.onItemClick(0, position);
                    }
                });
                holder.maxEditText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {refreshPending();}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        info.setMax(FormatUtils.parseInt(s.toString()));
                        if (info.getMax() < 0)
                            holder.maxEditText.setText("");
                        if (itemListener != null)
                            itemListener.onItemClick(0, position);
                    }
                });
                holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
                        ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
                        : ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
                // The arrow toggles open_sel between 1 and 0, redraws itself and shows or hides
                // the option grid to match.
                holder.logo.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int type=items.get(position).getOpen_sel()==1?0:1;
                        items.get(position).setOpen_sel(type);
                        holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
                                ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
                                : ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
                        holder.gridView.setVisibility(type==1?View.VISIBLE:View.GONE);
                    }
                });

                break;
            }
            case 27 :
			{
				// Option adapter for this item id in list mode 2, shown in the SListView.
				BaseTypeTitleAdapter titleAdapter = (BaseTypeTitleAdapter) childAdapters.get(id);
				if (titleAdapter == null)
				{
					titleAdapter = new BaseTypeTitleAdapter(context, 2, itemListener, position);
					childAdapters.put(id, titleAdapter);
				}
				titleAdapter.setSelectedPosition(typeSel);
				titleAdapter.setFilterId(position);
				titleAdapter.replaceItems(info.getType_list(), false);
				holder.listView.setAdapter(titleAdapter);
				holder.listView.setVisibility(info.getOpen_sel() == 1 ? View.VISIBLE : View.GONE);
				holder.content.setText(text);
				holder.content.setGravity(textGravity);
				// A type_id of -100 draws the value in gray; anything else draws it in black.
				holder.content.setTextColor(info.getType_id() == -100 ? grayTextColor : blackTextColor);
				holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
						ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
						: ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
				// Tapping the value flips open_sel and shows or hides the option list.
				holder.content.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int type=items.get(position).getOpen_sel()==1?0:1;
						items.get(position).setOpen_sel(type);
						holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
								ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
								: ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
						holder.listView.setVisibility(type==1?View.VISIBLE:View.GONE);
					}
				});
				break;
			}
			case 25 :
			{
				// Option adapter for this item id in grid mode 0; tapping the value toggles the
				// grid like state 24's arrow does.
				BaseTypeTitleAdapter titleAdapter = (BaseTypeTitleAdapter) childAdapters.get(id);
				if (titleAdapter == null)
				{
					titleAdapter = new BaseTypeTitleAdapter(context, 0, itemListener, position);
					childAdapters.put(id, titleAdapter);
				}

				titleAdapter.setSelectedPosition(typeSel);
				titleAdapter.setFilterId(position);
				titleAdapter.replaceItems(info.getType_list(), false);
				holder.gridView.setAdapter(titleAdapter);
				holder.gridView.setVisibility(info.getOpen_sel() == 1 ? View.VISIBLE : View.GONE);
				//设置内容
				holder.content.setText(text);
				holder.content.setGravity(textGravity);
				holder.content.setTextColor(info.getType_id() == -100 ? grayTextColor : blackTextColor);

				holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
						ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
						: ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
				holder.content.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int type=items.get(position).getOpen_sel()==1?0:1;
						items.get(position).setOpen_sel(type);
						holder.logo.setImageBitmap(info.getOpen_sel() == 1 ?
								ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r1_c7_s1, "num_a7_1080_r1_c7_s1")
								: ImageCache.getLocalBitmapWithKey(imageList, R.drawable.num_a7_1080_r3_c7_s1, "num_a7_1080_r3_c7_s1"));
						holder.gridView.setVisibility(type==1?View.VISIBLE:View.GONE);
					}
				});
				break;
			}
			case 28:
				//日期区间
				((LinearLayout) typeView.findViewById(R.id.item_basetype_date_limit)).setGravity(textGravity | Gravity.CENTER_VERTICAL);
                holder.minButton.setTextColor(textColor);
                holder.maxButton.setTextColor(textColor);
                holder.minButton.setText(info.min_date);
                // date_end_none of 1 hides the end button and shows the orange box; 0 shows
                // max_date and the black box.
                if (info.date_end_none == 1)
                {
                    holder.maxButton.setVisibility(View.GONE);
                    holder.backImage.setImageResource(R.drawable.option_square_orange__40x40);
                }
                else
                {
                    holder.maxButton.setText(info.max_date);
                    holder.maxButton.setVisibility(View.VISIBLE);
                    holder.backImage.setImageResource(R.drawable.option_square_black__40x40);
                }

                // Today's date is the picker's fallback start, and the current year is given to
                // the start-date picker only.
                final String defaultDate = DateTimeUtils.getNowDate();
                final int year = FormatUtils.getCurrentYear();
                holder.minButton.setOnClickListener(new MinDateClickListener(this, holder, info, defaultDate, year));
                holder.maxButton.setOnClickListener(new MaxDateClickListener(this, holder, info, defaultDate));
                // Tapping the content toggles date_end_none between 0 and 1 and updates the end
                // button and box without rebuilding the row.
                holder.contentView.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        info.date_end_none = info.date_end_none == 1 ? 0 : 1;
                        if (info.date_end_none == 1)
                        {
                            holder.maxButton.setVisibility(View.GONE);
                            holder.backImage.setImageResource(R.drawable.option_square_orange__40x40);
                        }
                        else
                        {
                            holder.maxButton.setText(info.max_date);
                            holder.maxButton.setVisibility(View.VISIBLE);
                            holder.backImage.setImageResource(R.drawable.option_square_black__40x40);
                        }
                    }
                });

				break;
			case 6 :
			case 10 :
			case 11 :
			case 20 :
			case 36 :
			case 101 :
			case 102 :
			case 103 :
			case 105 :
			case 107 :
			{//点击选择
			    // Here max_len_or_Rid is a drawable id; a positive value replaces the arrow image.
			    if (info.max_len_or_Rid > 0)
                    holder.logo.setImageResource(info.max_len_or_Rid);
                if (extraPadding != -1) {
                    typeView.setPadding(0, 0, extraPadding, 0);
                }
                holder.content.setHint(type_notify);
                // Text is rendered as HTML, with type_notify as the hint when it is empty.
                holder.content.setText(HtmlUtils.fromHtmlWithMode(text, true));
                holder.content.setGravity(textGravity);
                holder.content.setTextColor(textColor);
                holder.content.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State 10 ignores taps; 105 opens XqFs_remind with request code 1006; 6
                        // and 11 open BaseTypeSelectActivity with code 1020 when the item has
                        // options; all other cases pass the content's y position plus its height
                        // to the listener in place of an index.
                        if (adaptState != 10)
                        {
                            if (adaptState == 105)
                            {
                                Intent intent = new Intent(context, XqFs_remind.class);
                                intent.putExtra("type_id", -1);
                                intent.putExtra("type", 4);
                                intent.putExtra("total", 1);
                                intent.putExtra("title", context.getString(R.string.game_list_invite));
                                ((Activity)context).startActivityForResult(intent, 1006);
                            }
                            else if (adaptState != 101 && adaptState != 102 && adaptState != 103 && adaptState != 105
                                    && adaptState != 20 && adaptState != 36 && adaptState != 107)
                            {
                                if (info.getType_list() != null && info.getType_list().size() > 0) {
                                    Intent intent = new Intent(context, BaseTypeSelectActivity.class);
                                    intent.putExtra("type_sel", typeSel);
                                    intent.putExtra("type_position", position);
                                    intent.putExtra("type_title", typeTitle);
                                    intent.putParcelableArrayListExtra("type_list", info.getType_list());
                                    ((Activity)context).startActivityForResult(intent, 1020);
                                } else
                                    itemListener.onItemClick(DateTimeUtils.getViewY(holder.content) + holder.content.getHeight(), position);
                            }
                            else
                                itemListener.onItemClick(DateTimeUtils.getViewY(holder.content) + holder.content.getHeight(), position);
                        }
					}
				});
				break;
			}
			case 31:
			{
				int rowHeight = (int) (55 * textDensity);
				if (extraPadding != -1) {
					typeView.setPadding(0, 0, extraPadding, 0);
				}
				holder.title.setHeight(rowHeight);

				holder.title.setGravity(Gravity.CENTER_VERTICAL);

				// The thumbnail grid is used only when the first image is non-blank; otherwise a
				// positive min is used as a drawable id for the logo.
				if(info.getImgs().size() >0&& info.getImgs().get(0).trim().length()>0){
					ArrayList<String> showImages = info.getImgs(3);
					// Same slot width as state 51: (rowHeight + padding) per shown image.
					int allWidth=(rowHeight+padding)*showImages.size();

					PictureGridAdapter adapter = (PictureGridAdapter) holders.get(id);
					if (adapter == null)
					{
						adapter = new PictureGridAdapter(context, itemListener, position, defaultHint, gridColumnWidth);
						holders.put(id, adapter);
					}
					if(holder.gridView.getParent().getClass() == LinearLayout.class){
						LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
						layoutParams.width = allWidth;
						holder.gridView.setLayoutParams(layoutParams);
					}else if(holder.gridView.getParent().getClass() == RelativeLayout.class){
						RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams)holder.gridView.getLayoutParams();
						layoutParams1.width = allWidth;
						holder.gridView.setLayoutParams(layoutParams1);
					}
					adapter.setItemSize(gridColumnWidth);
					holder.gridView.setColumnWidth(gridColumnWidth);
					adapter.setType(position);
					adapter.setShowAddButton(false);
					adapter.replaceItems(showImages, false);
					holder.gridView.setAdapter(adapter);
				}else if (info.getMin() > 0){
					holder.logo.setImageResource(info.getMin());
				}
				typeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				break;
			}
			case 5 :
			case 12 :
			case 13 :
			case 14 :
			case 110 :
			{//输入框
				// Only states 12 and 13 take their input type from BaseTypeUtil at bind time.
				if (adaptState == 12 || adaptState == 13)
					holder.editText.setInputType(BaseTypeUtil.getInputType(adaptState));
				holder.editText.setHint(type_notify);
				// The watcher of the previous bind is detached, so only this bind's watcher runs.
				Object oldWatcher = holder.editText.getTag(R.id.type_edit);
				if (oldWatcher != null)
					holder.editText.removeTextChangedListener((TextWatcher) oldWatcher);
				holder.editText.setText(text);
				holder.editText.setGravity(textGravity | Gravity.CENTER_VERTICAL);
                holder.editText.setTextColor(textColor);
				TextWatcher watcher = new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {refreshPending();}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// Every edit copies the text into the title; state 110 reports -1 whenever
						// the trimmed title is exactly 10 characters, and every other edit reports
						// 0.
						info.setTitle(holder.editText.getText().toString());
						if (itemListener != null && adaptState == 110 && info.getTitle().trim().length() == 10)
							itemListener.onItemClick(-1, position);
						else if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				};
				holder.editText.setTag(R.id.type_edit, watcher);
				holder.editText.addTextChangedListener(watcher);
				break;
			}
			case 8:
			case 23:
			{
				// A positive max_len_or_Rid is the picture limit: the title shows the current
				// image count against it, then the code falls through to bind the grid like state
				// 4.
				if(info.max_len_or_Rid > 0){
					holder.title.setText(HtmlUtils.fromHtml(context.getString(R.string.text_max_len_and_title, title2, info.getImgs().size(), info.max_len_or_Rid)));
				}
			}
			case 4:
            {//图片宫格
                holder.content.setText(type_notify);
                // The notice line is hidden when type_notify is empty.
                holder.content.setVisibility(type_notify.length() > 0 ? View.VISIBLE : View.GONE);

                PictureGridAdapter pictureAdapter = (PictureGridAdapter) holders.get(id);
                if (pictureAdapter == null)
                {
                    // Created without a cell width; its placeholder is editText_bg_res, or the
                    // default upload image when that is 0, and is only set at creation.
                    pictureAdapter = new PictureGridAdapter(context, itemListener, position, defaultHint);
                    pictureAdapter.setPlaceholderRes(info.editText_bg_res == 0 ? R.drawable.shangchuan_150x150 : info.editText_bg_res);
                    holders.put(id, pictureAdapter);
                }

                // States 8 and 23 show an add button; state 4 does not.
                pictureAdapter.setShowAddButton(adaptState != 4);
                pictureAdapter.setType(position);
                pictureAdapter.replaceItems(info.getImgs(),false);

                // A positive max_len_or_Rid also caps how many pictures the grid holds.
                if(info.max_len_or_Rid > 0){
                    pictureAdapter.setMaxCount(info.max_len_or_Rid);
                }

                pictureAdapter.setItemSize(gridColumnWidth);
                holder.gridView.setColumnWidth(gridColumnWidth);
                holder.gridView.setAdapter(pictureAdapter);
                break;
            }
            case 104:
			{
                holder.content.setText(type_notify);
                if(holder.gridView.getParent().getClass() == LinearLayout.class){
                    LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
                    layoutParams.width = gridColumnWidth+padding;
                    holder.gridView.setLayoutParams(layoutParams);
                }else if(holder.gridView.getParent().getClass() == RelativeLayout.class){
                    RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams)holder.gridView.getLayoutParams();
                    layoutParams1.width = gridColumnWidth+padding;
                    holder.gridView.setLayoutParams(layoutParams1);
                }
			    if (itemListener != null)
			    {
                    PictureGridAdapter adapter = (PictureGridAdapter) holders.get(id);
                    if (adapter == null) {
                        adapter = new PictureGridAdapter(context, itemListener, position, defaultHint,gridColumnWidth);
                        if(info.max_len_or_Rid > 0){
                            adapter.setPlaceholderRes(info.max_len_or_Rid);
                        }
                        holders.put(id, adapter);
                    }
                    adapter.setItemSize(gridColumnWidth);
                    adapter.setShowAddButton(adaptState==104);
                    adapter.setMaxCount(1);
                    adapter.setType(position);
                    adapter.replaceItems(info.getImgs(), false);
                    holder.gridView.setAdapter(adapter);
                }
			    break;
            }
			case 111:
			{//头像区域
				holder.content.setText(type_notify);
				ArrayList<String> faceImages = info.getImgs();
				// One loader is created per image view and kept on it; both views use the same
				// placeholder.
				if (holder.logo.imageLoader == null)
					holder.logo.imageLoader = new ImageRequest(context, imageLoader).into(holder.logo);
				if (holder.backImage.imageLoader == null)
					holder.backImage.imageLoader = new ImageRequest(context, imageLoader).into(holder.backImage);
				// The first image goes to the face view and the second to the back view; an empty
				// list leaves both unloaded.
				if (faceImages.size() >= 1)
					holder.logo.imageLoader.placeholder(ImageCache.getLocalBitmapWithKey(pendingLoads, R.drawable.tjtp_222x222, "tjtp_222x222")).url(faceImages.get(0)).build();
				if (faceImages.size() >= 2)
					holder.backImage.imageLoader.placeholder(ImageCache.getLocalBitmapWithKey(pendingLoads, R.drawable.tjtp_222x222, "tjtp_222x222")).url(faceImages.get(1)).build();
				// The face view reports code 0 and the back view code 1, so the listener can tell
				// which image was tapped.
				holder.logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null)
							itemListener.onItemClick(0, position);
					}
				});
				holder.backImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null)
							itemListener.onItemClick(1, position);
					}
				});
				break;
			}
			case 21:
			{//信息提示
				holder.title.setVisibility(View.VISIBLE);
				// Maximum height is 50 paddings with a title and one padding without; at scale 2
				// that is 500 px or 10 px, with matching padding of 10 or 0.
				holder.title.setMaxHeight(padding * (title.length() > 0 ? 50 : 1));
				int titlePadding = title.length() > 0 ? padding : 0;
			    holder.title.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
				break;
			}
			case 22:
			{//间距
                // Spacer rows show no title.
                holder.title.setVisibility(View.GONE);
				break;
			}
			case 30 :
			{//复选框
				holder.checkBox.setVisibility(View.VISIBLE);
				// The box is checked only when the text parses to 1; toggling reports 1 for
				// checked and 0 for unchecked.
				holder.checkBox.setChecked(FormatUtils.parseInt(text) == 1);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked)
					{
						itemListener.onItemClick(isChecked ? 1 : 0, position);
					}
				});
				break;
			}
			default:
			{
				holder.content.setText(text);
				holder.content.setGravity(textGravity);
				holder.content.setTextColor(textColor);
				break;
			}
		}
		// Hidden items, and stored state-112 items in edit mode, stay in the container but are not
		// shown.
		typeView.setVisibility(info.isHide_set() || (editMode && typeState == 112) ? View.GONE : View.VISIBLE);
		return typeView;
	}
	
	public void setEditModeAndRefresh(boolean updateMode)
	{
		// Unlike setEditMode, the base reset is also called so the new mode can be applied to the
		// rows.
		this.editMode = updateMode;
		super.reset();
	}

	public void selectOption(int index, int position)
	{//根据当前选项设置选中项目
		// Out-of-range positions, and indexes at or beyond the option count, are ignored; min and
		// max are zeroed for every accepted call.
		if (position < 0 || position >= items.size() || index >= items.get(position).getType_list().size())
			return ;
		items.get(position).setMin(0);
		items.get(position).setMax(0);
		// A negative index clears the choice: type_sel becomes -1 and string_id, title and img are
		// emptied before the row is refreshed.
		if (index < 0)
		{
			items.get(position).setType_sel(-1);
			items.get(position).setString_id("");
			items.get(position).setTitle("");
			items.get(position).setImg("");
			refreshItem(position);
			return ;
		}

		items.get(position).setType_sel(index);
		int id = items.get(position).getType_list().get(index).getId();
		String value = items.get(position).getType_list().get(index).getTitle();
		// string_id becomes the option's title when the item's own id is positive, else the
		// option's id as text; an item id of 0 and option id 7 titled "X" gives string_id "7" and
		// title "X".
		items.get(position).setString_id(items.get(position).getId() > 0 ? value : String.valueOf(id));
		items.get(position).setTitle(value);

		refreshItem(position);
	}
	
	/**
	 * An id of -1 or an out-of-range position is ignored; otherwise both values are stored and the
	 * row refreshed.
	 */
	public void setTypeIdAndTitle(int id, String title, int position)
	{
		if (id == -1 || position < 0 || position >= items.size())
			return ;
		items.get(position).setType_id(id);
		items.get(position).setTitle(title);
		refreshItem(position);
	}

	/**
	 * Out-of-range positions are ignored; the new title is stored and the row rebuilt.
	 */
	public void setTitleAt(String title, int position)
	{
		if (position < 0 || position >= items.size())
			return ;
		items.get(position).setTitle(title);
		refreshItem(position);
	}

	/**
	 * A null img or out-of-range position is ignored; the region selector callback uses this to
	 * store the raw name as img and the display name as title.
	 */
	public void setImgAndTitle(String title, String img, int position)
	{
		if (img == null || position < 0 || position >= items.size())
			return ;
		items.get(position).setImg(img);
		items.get(position).setTitle(title);
		refreshItem(position);
	}

    /**
     * Out-of-range positions are ignored; the notify text is stored and the row rebuilt.
     */
    public void setTypeNotify(String title, int position)
    {
        if (position < 0 || position >= items.size())
            return ;
        items.get(position).setType_notify(title);
        refreshItem(position);
    }

	/**
	 * A state-7 item stores the url as its img; states 4, 8, 23, 104 and 111 get their image list
	 * replaced by a one-element list; every other state and out-of-range position is ignored.
	 */
	public void setItemImage(String url, int position)
	{
		if (url != null && position >= 0 && position < items.size() && 
				items.get(position).getState() == 7)
		{
			items.get(position).setImg(url);
			refreshItem(position);
		}
		else if (url != null && position >= 0 && position < items.size() &&
				(items.get(position).getState() == 4
				|| items.get(position).getState() == 8
				|| items.get(position).getState() == 23
				|| items.get(position).getState() == 104
				|| items.get(position).getState() == 111))
		{
			ArrayList<String> imgs = new ArrayList<String>();
			imgs.add(url);
			items.get(position).setImgs(imgs);
			refreshItem(position);
		}
	}
	
	/**
	 * For states 4, 8, 23, 104 and 111 the whole list is replaced with the one given and the row
	 * refreshed; null lists, other states and out-of-range positions are ignored.
	 */
	public void setItemImages(ArrayList imgs, int position)
	{
		if (imgs != null && position >= 0 && position < items.size() && 
				(items.get(position).getState() == 4
		        || items.get(position).getState() == 8
		        || items.get(position).getState() == 23
		        || items.get(position).getState() == 104
                || items.get(position).getState() == 111))
		{
			items.get(position).setImgs(imgs);
			refreshItem(position);
		}
	}

}
