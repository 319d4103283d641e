/*
 * Runs the same pick-and-commit flow for two popup kinds, a plain type list and a letter-indexed
 * project list. Both popups are anchored to the title view and are as wide as the screen minus the
 * padding on each side. The constructor closes any held popups and chooses the kind by whether
 * project_letters is empty. A pick with a new id writes id, content and position into the option,
 * sets the title and calls back.
 */
package popup;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.task2.ProjectLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.ProjectFilterBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class IndexedFilterPopupHelper {

	ProjectPopup2 projectPopup;
	FilterTypePopup paramPopup;
	TypeListPopup typePopup;

	/**
	 * Nothing opens unless the option is non-null and its type list has items.
	 */
	public IndexedFilterPopupHelper(Activity aty, int padding, TextView tvTitle, FilterOptionInfo option, SelectCallback callback){
		dismissPopups();
		if(option != null && option.type_array.size() > 0) {
			if (FormatUtils.nullToEmpty(option.project_letters).length() == 0){
				showTypePopup(aty, padding, tvTitle, option, callback);
			}else{
				showProjectPopup(aty, padding, tvTitle, option, callback);
			}
		}
	}

	// *******分类选择******************************************************************
	private void showTypePopup(Activity aty, final int padding, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback){
		if(option.showProject == 2){
			ProjectFilterBean projectFilterBean = ProjectLoader.getFilter();
			option.type_array = projectFilterBean.project_array;
		}
		// Example: screenWidth 1080 and padding 30 give a width of 1020.
		int fullWidth = AppState.screenWidth - padding * 2;
		typePopup = new TypeListPopup(aty, option.type_array, option.sel_pos, null, new ItemClickListener() {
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
				typePopup.dismissPopup();
				typePopup = null;
			}
		}, tvTitle, fullWidth, 0);
		typePopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				typePopup.dismissPopup();
				typePopup = null;
			}
		});
	}

	// *******项目选择******************************************************************
	private void showProjectPopup(Activity aty, final int padding, final TextView tvTitle, final FilterOptionInfo option, final SelectCallback callback) {
		// The first loaded entry always gets its content set from its name. If its id is "0", its
		// name is first replaced by the option's own name, so that leading entry shows the option
		// title.
		if (option.showProject == 1) {//显示获取到的项目列表
			ProjectFilterBean projectFilterBean = ProjectLoader.getFilter();
			option.type_array = projectFilterBean.project_array;
			option.project_letters = projectFilterBean.letters;
			SimpleBean bean = option.type_array.get(0);
			if(bean.id.equals("0")){
				bean.name = option.name;
				bean.content = bean.name;
			}else{
				bean.content = bean.name;
			}
		}
		int fullWidth = AppState.screenWidth - padding * 2;
		projectPopup = new ProjectPopup2(aty, option.type_array, option.project_letters, option.sel_pos, new ItemClickListener() {
			@Override
			public void onItemClick(int curpos, int value) {
				final String code = option.type_array.get(curpos).id;
				if (!code.equals(option.sel_id)) {
					option.sel_name = option.type_array.get(curpos).content;
					option.sel_id = code;
					option.sel_pos = curpos;
					tvTitle.setText(option.sel_name);
					// This popup reports the new sel_id; the type list popup reports null.
					callback.onTextSelected(option.sel_id);
				}
				projectPopup.dismiss();
				projectPopup = null;
			}
		}, tvTitle, fullWidth, 0);
		projectPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				projectPopup.dismiss();
				projectPopup = null;
			}
		});
	}

	/**
	 * Nulls each field after closing it, so repeated calls are harmless no-ops.
	 */
	public void dismissPopups() {
		if (typePopup != null){
			typePopup.dismissPopup();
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
	}
}
