/*
 * Opens one dropdown popup below a title view so the user can pick a value for a filter option,
 * choosing the popup kind from the option's data. Each constructor calls dismissPopups, then
 * routes to one show method or, for later filter entries, builds a parameter popup directly. A
 * pick writes the chosen id, display text and position back into the FilterOptionInfo, sets the
 * title text and calls the SelectCallback only when the id differs from the stored one. Each popup
 * lives in its own field until it is picked from or dismissed, when that field is set back to
 * null.
 */
package popup;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.task2.ProjectLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.ProjectFilterBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class FilterPopupHelper {

	/**
	 * Each constructor opens at most one popup, so at most one of these fields is set per helper;
	 * each is nulled again when its popup closes.
	 */
	FilterPopup projectPopup;
	FilterTypePopup paramPopup;
	TypeListPopup2 typePopup;
	OptionPopup multiPopup;
	AreaPickerPopup optionPopup;

	/**
	 * With a non-empty type list: no project letters and show_type 1 gives the multi-option popup,
	 * no letters otherwise gives the type list, and letters present give the indexed project
	 * popup. With an empty list, only show_type 2 opens the area picker; a null option opens
	 * nothing.
	 */
	public FilterPopupHelper(Activity aty, TextView tvTitle, FilterOptionInfo option, SelectCallback callback){
		dismissPopups();
		if(option != null && option.type_array.size() > 0) {
			if (FormatUtils.nullToEmpty(option.project_letters).length() == 0)
				if (option.show_type == 1) showMultiPopup(aty, tvTitle, option, callback);
				else showTypePopup(aty, tvTitle, option, callback);
			else showProjectPopup(aty, tvTitle, option, callback);
		}else {
			if (option != null && option.show_type == 2) {
				showOptionPopup(aty, tvTitle, option, callback);
			}
		}
	}

	/**
	 * An index below 2 shows that filter entry as a list popup; any higher index that is still
	 * inside filter opens the parameter popup for the entries from cur_index on.
	 */
	public FilterPopupHelper(Activity aty, TextView tvTitle, int cur_index, FilterInfo filterInfo, SelectCallback callback){
		dismissPopups();
		if(cur_index < 2) {
			FilterOptionInfo option = filterInfo.filter.get(cur_index);
			// When param_sel points at another filter entry, this option's choices are looked up
			// in type_map by that entry's sel_id. Example: param_sel 0 and entry 0 having sel_id
			// "5" loads type_map.get("5").
			if(option.param_sel >= 0 && option.param_sel < filterInfo.filter.size())
				option.type_array = option.type_map.get(filterInfo.filter.get(option.param_sel).sel_id);
			if(option.type_array.size() > 0){
				if (FormatUtils.nullToEmpty(option.project_letters).length() == 0){
					showTypePopup(aty, tvTitle, option, callback);
				}else{
					this.showProjectPopup(aty, tvTitle, option, callback);
				}
			}
		}else{
			if(filterInfo.filter.size() > cur_index){
				int fullWidth = AppState.screenWidth;
				// The popup's y offset is getViewY of the title plus the title's height, and it
				// spans the full screen width.
				int y = DateTimeUtils.getViewY(tvTitle) + tvTitle.getHeight();
				paramPopup = new FilterTypePopup(aty, filterInfo, cur_index, new ItemClickListener() {
					@Override
					public void onItemClick(int position, int value) {
						boolean has_change = false;
						// Commits every entry from cur_index to the end: where the staged set_pos
						// differs from sel_pos, it copies set_pos into sel_pos and reloads sel_id
						// and sel_name from type_array. Example: set_pos 2 and sel_pos 0 become
						// sel_pos 2 with item 2's id and name.
						for(int p = cur_index, size = filterInfo.filter.size(); p < size; p++){
							FilterOptionInfo checkOption = filterInfo.filter.get(p);
							if(checkOption.set_pos != checkOption.sel_pos){
								checkOption.sel_pos = checkOption.set_pos;
								checkOption.sel_id = checkOption.type_array.get(checkOption.sel_pos).id;
								checkOption.sel_name = checkOption.type_array.get(checkOption.sel_pos).name;
								has_change = true;
							}
						}
						// The callback fires once, with null, only if at least one entry changed.
						if(has_change) callback.onTextSelected(null);
						paramPopup.dismissPopup();
						paramPopup = null;
					}
				}, 0, y, fullWidth, 0);
				// Closing the popup without a pick also drops the reference.
				paramPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						paramPopup.dismissPopup();
						paramPopup = null;
					}
				});
			}
		}
	}

	/**
	 * When showProject is 2 the option's list is replaced by the project array from ProjectLoader
	 * before the popup is built.
	 */
	private void showTypePopup(Activity aty, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback){
		if(option.showProject == 2){
			ProjectFilterBean projectFilterBean = ProjectLoader.getFilter();
			option.type_array = projectFilterBean.project_array;
		}
		int fullWidth = AppState.screenWidth;
		int y = DateTimeUtils.getViewY(tvTitle) + tvTitle.getHeight();
		typePopup = new TypeListPopup2(aty, option.type_array, option.sel_pos, null, new ItemClickListener() {
			@Override
			public void onItemClick(int curpos, int value) {
				final String code = option.type_array.get(curpos).id;
				// Comparing by id means picking the already-selected item only closes the popup,
				// with no title change and no callback.
				if(!code.equals(option.sel_id)) {
					// The title shows the item's content field, not its name.
					option.sel_name = option.type_array.get(curpos).content;
					option.sel_id = code;
					option.sel_pos = curpos;
					tvTitle.setText(option.sel_name);
					callback.onTextSelected(null);
				}
				typePopup.dismiss();
				typePopup = null;
			}
		}, 0, y, fullWidth, 0);
		typePopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				typePopup.dismiss();
				typePopup = null;
			}
		});
	}

	/**
	 * The area picker returns a code and a text; an empty text falls back to the option's own
	 * name, read through a SimpleBean cast.
	 */
	private void showOptionPopup(Activity aty, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback){
		optionPopup = new AreaPickerPopup(aty, option.option_show, option.sel_id, new SelectCallback(){
			@Override
			public void onPairSelected(String code, String info) {
				if(!code.equals(option.sel_id)) {
					if(info.isEmpty()) info = ((SimpleBean) option).name;
					option.sel_name = info;
					option.sel_id = code;
					tvTitle.setText(info);
					callback.onTextSelected(null);
				}
				optionPopup.dismissPopup();
				optionPopup = null;
			}
		});
		optionPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				optionPopup.dismissPopup();
				optionPopup = null;
			}
		});
	}

	/**
	 * Same commit rule as the type list, but the popup gets option_show and is given the selected
	 * id instead of a position.
	 */
	private void showMultiPopup(Activity aty, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback){
		if(option.showProject == 2){
			ProjectFilterBean projectFilterBean = ProjectLoader.getFilter();
			option.type_array = projectFilterBean.project_array;
		}
		multiPopup = new OptionPopup(aty, option.option_show, option.type_array, option.sel_id, new ItemClickListener() {
			@Override
			public void onItemClick(int curpos, int value) {
				final String code = option.type_array.get(curpos).id;
				if(!code.equals(option.sel_id)) {
					option.sel_name = option.type_array.get(curpos).content;
					option.sel_id = code;
					option.sel_pos = curpos;
					tvTitle.setText(option.sel_name);
					callback.onTextSelected(null);
				}
				multiPopup.dismissPopup();
				multiPopup = null;
			}
		});
		multiPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				multiPopup.dismissPopup();
				multiPopup = null;
			}
		});
	}

	/**
	 * With showProject 1 both the list and its index letters come from ProjectLoader. The option's
	 * noLimit flag is passed to the new popup through setNoLimitEnabled.
	 */
	private void showProjectPopup(Activity aty, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback) {
		if (option.showProject == 1) {//显示获取到的项目列表
			ProjectFilterBean projectFilterBean = ProjectLoader.getFilter();
			option.type_array = projectFilterBean.project_array;
			option.project_letters = projectFilterBean.letters;
		}
		int fullWidth = AppState.screenWidth;
		int y = DateTimeUtils.getViewY(tvTitle) + tvTitle.getHeight();
		(projectPopup = new FilterPopup(aty, option.type_array, option.project_letters, option.sel_pos, new ItemClickListener() {
			@Override
			public void onItemClick(int curpos, int value) {
				final String code = option.type_array.get(curpos).id;
				if (!code.equals(option.sel_id)) {
					option.sel_name = option.type_array.get(curpos).content;
					option.sel_id = code;
					option.sel_pos = curpos;
					tvTitle.setText(option.sel_name);
					// Of the popups in this class, only this one passes the new sel_id to the
					// callback; the others pass null.
					callback.onTextSelected(option.sel_id);
				}
				projectPopup.dismiss();
				projectPopup = null;
			}
		}, 0, y, fullWidth, 0)).setNoLimitEnabled(option.noLimit);
		projectPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				projectPopup.dismiss();
				projectPopup = null;
			}
		});
	}

	/**
	 * Each popup type is closed with its own method, dismiss or dismissPopup. Because every field
	 * is nulled, a second call does nothing.
	 */
	public void dismissPopups() {
		if (typePopup != null){
			typePopup.dismiss();
			typePopup = null;
		}

		if (projectPopup != null){
			projectPopup.dismiss();
			projectPopup = null;
		}

		if (paramPopup != null){
			paramPopup.dismissPopup();
			paramPopup = null;
		}
		if (multiPopup != null){
			multiPopup.dismissPopup();
			multiPopup = null;
		}
		if (optionPopup != null){
			optionPopup.dismissPopup();
			optionPopup = null;
		}
	}
}
