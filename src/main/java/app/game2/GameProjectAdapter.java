/*
 * Shows the entry options of one game project as rows with alternating backgrounds, a detail line,
 * a fee and an entry button. For each GameEnterItem, getView builds an age-range text from two
 * birth dates. It then sets the button's label and colour from if_join, join_state, the current
 * counts and the signup window that DateTimeUtils.compareWithNow reports. The click handler walks
 * the same conditions again: it opens the application detail or the registration form for result
 * code 1021, shows a toast with the button's label, or passes join_state 3 to the
 * ItemClickListener. The project passed to the constructor supplies the game-wide values sent to
 * the registration form.
 */
package app.game2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.game.GameRegistrationInformationActivity;
import cn.pelranor.zsyl.qmdd.game.MyGameApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameEnterItem;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.HashMap;

public class GameProjectAdapter extends RecycledViewAdapter {
	Context context;
	private LayoutInflater inflater;
	GameProjectInfo project;
	ItemClickListener itemListener;
	/**
	 * Colours are read from resources once in the constructor, not on every bind.
	 */
	int colorWhite, colorGrayLight, colorGray, colorGreen, colorOrange;
	HashMap cache=new HashMap();
	/**
	 * A birth date equal to this text counts as unset when the age range is built.
	 */
	String defaultBirthDate="0000.00.00";
	
	public GameProjectAdapter(Context context, GameProjectInfo project, ItemClickListener itemListener) {
		this.context = context;
		this.project = project;
		this.itemListener=itemListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorWhite=context.getResources().getColor(R.color.white);
		colorGrayLight=context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_fafafa);
		colorGray=context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_909090);
		colorGreen=context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.green_00c25e);
		colorOrange=context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.orange_ff7e00);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position past the end returns the view unchanged rather than failing on items.get.
		if(position>=items.size()) return convertView;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_project_show_item, null);
			holder=new ViewHolder();
			holder.showView=convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.game_project_show_view);
			holder.projectName=(TextView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_game_project);
			holder.ageText=(TextView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_member_born);
			holder.feeText=(TextView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_fee);
			holder.enterButton=(Button)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.btn_enter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even rows are white and odd rows light gray, so positions 0, 1, 2 give white, gray,
		// white.
		holder.showView.setBackgroundColor(position % 2 == 0 ? colorWhite : colorGrayLight);
		final GameEnterItem enterItem=(GameEnterItem) items.get(position);
		holder.projectName.setText(enterItem.show_project);
		String ageString = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_detail_age4);
		// Ages are computed from the yyyy.MM.dd dates. endAge comes from the later birth limit, so
		// it is the smaller age of the range.
		int endAge = DateUtil.getAge(enterItem.member_born_end, "yyyy.MM.dd");
		int startAge = DateUtil.getAge(enterItem.member_born_start, "yyyy.MM.dd");
		// Both dates are set and endAge is positive, so both dates and both ages are shown. If the
		// end date is set but endAge is 0 or less, control falls to the start-only branch. If
		// neither branch fits, the default age4 text stays.
		if(!enterItem.member_born_start.equals(defaultBirthDate) &&  endAge>0 && !enterItem.member_born_end.equals(defaultBirthDate)){
			ageString = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_detail_age1,enterItem.member_born_start,enterItem.member_born_end, endAge, startAge);
		}else if(!enterItem.member_born_start.equals(defaultBirthDate) ){
			ageString = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_detail_age3,enterItem.member_born_start, startAge);
		}else if(endAge>0 && !enterItem.member_born_end.equals(defaultBirthDate)){
			ageString = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_detail_age2,enterItem.member_born_end, endAge);
		}
		// Mode, sex, level, age text, maximum count and current count are packed into one detail
		// line.
		String detail = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_detail_age, enterItem.show_mode, enterItem.game_sex_name, enterItem.member_level_name, ageString, enterItem.max_join_num, enterItem.number_of_join_now);
		holder.ageText.setText(detail);
		holder.feeText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_project_fee,enterItem.show_fee));
		
		// The button carries its item as a tag, so code holding only the view can reach the data.
		holder.enterButton.setTag(enterItem);
		// dayState is read once per bind. Its value 1 allows entry, 2 gives the over label and 0
		// gives the before label below.
		final int dayState=DateTimeUtils.compareWithNow(enterItem.signup_date, enterItem.signup_date_end);
		
		
		
		// if_join 0 puts the offline label in gray, whatever join_state or dates say.
		if(enterItem.if_join == 0){
        	holder.enterButton.setTextColor(colorGray);
        	holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_offline);
        }else{
        	// join_state 2 takes priority and shows the already-entered label in green.
        	if(enterItem.join_state==2){
        		holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_alread);
        		holder.enterButton.setTextColor(colorGreen);
        	}else if(enterItem.join_state==1 && dayState==1 && enterItem.number_of_join_now<enterItem.max_join_num){
        		holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_btn);
        		holder.enterButton.setTextColor(colorOrange);
        	}else{
        		holder.enterButton.setTextColor(colorGray);
            	// The gray labels are checked in order: window over, then full, then not yet open,
            	// then a general label for everything else.
            	if (dayState==2) {
            		holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_over_btn);
				} else if (dayState==1&& enterItem.number_of_join_now>=enterItem.max_join_num) {
					holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_full_btn);
				}else if(enterItem.join_state==1 && dayState==0){
            		holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_before);
            	}else{
            		holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_without_conditions);
            	}
        		
        	}
        }
		
		
		
		final ViewHolder holderRef=holder;
		
		holder.enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Rows that can't be joined do nothing on click.
				if(enterItem.if_join == 0){
					
				}else{
					// The state is checked again at click time, so a window that closed after
					// binding no longer opens the form.
					int nowState=DateTimeUtils.compareWithNow(enterItem.signup_date, enterItem.signup_date_end);
					if(enterItem.join_state==2){
						// An entered row opens its application detail by order number, with the
						// same request code 1021 as registration.
						Intent intent = new Intent(context, MyGameApplyDetailActivity.class);
						intent.putExtra("order_num", enterItem.sign_order_num);
						((Activity) context).startActivityForResult(intent, 1021);
					}else if(enterItem.join_state==1 && enterItem.number_of_join_now<enterItem.max_join_num && nowState==1){
						Intent intent=new Intent(context, GameRegistrationInformationActivity.class);
						// The project part of the title is left empty when project_name is empty.
						// Otherwise it is formatted into game_registration_project.
						String gameProject=enterItem.project_name.length()==0 ? "" : context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_registration_project,enterItem.project_name);
						intent.putExtra("show_game", context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_registration_infor_show_game,project.game_title,gameProject,enterItem.game_project,enterItem.show_fee));
						intent.putExtra("game_id", project.game_id);
						intent.putExtra("game_data_id", enterItem.id);
						intent.putExtra("show_fee",enterItem.show_fee);
						intent.putExtra("game_player_team",enterItem.game_player_team);
						intent.putExtra("team_member", enterItem.team_member);
						intent.putExtra("minimum_team", enterItem.minimum_team);
						// project_id is passed as an int through FormatUtils.parseInt, while the
						// other ids are passed as stored on the item.
						intent.putExtra("project_id", FormatUtils.parseInt(enterItem.project_id));
						intent.putExtra("project_level", enterItem.user_project_level);
						intent.putExtra("apply_data_json", project.apply_data_json);
						intent.putExtra("real_info_json", project.real_info_json);
						((Activity) context).startActivityForResult(intent, 1021);
					}else{
						// Each blocked case shows the button's current label in the notify toast,
						// so the message matches what the row displays.
						if (nowState==2) {
							DateTimeUtils.showErrorToast(context, context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_ask_notify, holderRef.enterButton.getText().toString()));
						} else if (nowState==1&& enterItem.number_of_join_now>=enterItem.max_join_num) {
							DateTimeUtils.showErrorToast(context, context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_ask_notify, holderRef.enterButton.getText().toString()));
						}else if(enterItem.join_state==1 && dayState==0){//state taken when the row was bound
							DateTimeUtils.showErrorToast(context, context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_ask_notify, holderRef.enterButton.getText().toString()));
		            	}else if(enterItem.join_state==3){
		            		// join_state 3 is handed to the listener with the position as both
		            		// arguments. Other blocked states fall through with no response.
		            		itemListener.onItemClick(position, position);
		            	}
					}
					
				}
				
				
				
			}
		});
		
		return convertView;
	}
	
	
	
	public class ViewHolder {
		View showView;
		TextView projectName;
		TextView ageText;
		TextView feeText;
		Button enterButton;
	}

	
	
}
