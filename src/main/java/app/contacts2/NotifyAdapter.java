/*
 * Shows notification items (GFNotifyInfo) as rows of a list and picks each row's tap action from
 * the item's integer type. getView fills a reused row from the item's fields, clears the listeners
 * and the accept area left by an earlier item, and then a switch on the type does one of two
 * things. It wires an accept button that posts a Message to the Handler given to the constructor,
 * or a row tap that starts a detail screen. Results come back through markRead, which updates or
 * reloads the list, and refreshButtons, which redraws the accept area of one visible row found
 * with getItemView. addNotify puts new items at the top.
 */
package app.contacts2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.InviteInfo;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.ddy.DdyMineOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.fwpt.bean.ClubNews;
import cn.pelranor.zsyl.qmdd.mall.MallRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallSaleActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryMineActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.report.MyReportDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MemberBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.StudentBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.sj.CrowdReplyActivity;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendReplyActivity;
import cn.pelranor.zsyl.qmdd.sj.HelpFriendGetPasswordActivity;
import cn.pelranor.zsyl.qmdd.sj.PaymentStatusActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GameInviteInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.MallOrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.ui2.LinkRouter;
import app.ui2.HomeMenuNavigator;
import app.download.PageNavigator;
import app.image.ImageCache;
import app.api.JsonBeanUtil;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from the inherited items list, which is indexed by adapter position; markRead,
 * refreshButtons and addNotify all read or change that same list.
 */
public class NotifyAdapter extends RecycledViewAdapter<GFNotifyInfo> {
	/**
	 * Used to inflate rows and to start screens. Some branches cast it to Activity, so those rows
	 * need an Activity here.
	 */
	private Context context;
	String ownerId;
	/**
	 * Gets the accept-button messages: what 7 for type 5 and what 8 for types 337, 340, 343 and
	 * 345.
	 */
	Handler handler;
	/**
	 * clearCache casts each value in this map to String and passes it to ImageCache.recycleBitmap.
	 */
	HashMap entryMap = new HashMap();
	
	  public NotifyAdapter(Context ctx, String person, Handler h) {
	    context = ctx;
		ownerId = person;
		handler = h;
	  }
	
	  @Override
	  public View getView(int position, View vi, ViewGroup parent) {
		// A position past the end returns the convertView as it came in, which may be null,
		// without binding anything.
		if(items.size()==0 || items.size()<=position) return vi;
	    final ViewHolder holder;
	    // Position and type are copied into final locals so the anonymous listeners below can read
	    // them when the row is tapped.
	    final int pos = position;
	    GFNotifyInfo notifyInfo = (GFNotifyInfo) items.get(position);
	    final int section = notifyInfo.getType();
	    // A new row is inflated only when there is no view to reuse. The holder keeps the
	    // findViewById results in the view's tag, so reused rows skip the lookups, and
	    // refreshButtons relies on this tag too.
	    if (vi == null) {
	        holder = new ViewHolder();
	        vi = LayoutInflater.from(context).inflate(R.layout.gf_notify_item, null);
	        holder.image = (ImageView) vi.findViewById(R.id.img);
	        holder.notifyType = (TextView) vi.findViewById(R.id.notify_type);
	        holder.date = (TextView) vi.findViewById(R.id.date_view);
	        holder.title = (TextView) vi.findViewById(R.id.notify_title);
	        holder.content = (TextView) vi.findViewById(R.id.notify_content);
	        holder.addView = (LinearLayout) vi.findViewById(R.id.add_view);
	        holder.stateText = (TextView) vi.findViewById(R.id.msg_state);
	        holder.agreeButton = (Button) vi.findViewById(R.id.add_agree_btn);
	        holder.itemLayout = (RelativeLayout)vi.findViewById(R.id.relative_item_tree);
	        vi.setTag(holder);
	    } else {
	      holder = (ViewHolder) vi.getTag();
	    }
	    
	    		// These values are taken when the row is bound. Listeners that use them send those
	    		// values even if the item changes later; the few that call notifyInfo again at tap
	    		// time see the current state.
	    		final int gfid = notifyInfo.getGfid();
				final int account = notifyInfo.getWeltetec();
				String show_content = notifyInfo.getContent();
				// The nullToEmpty values are checked with length() below to choose between HTML
				// and plain text.
				String show_content_html = FormatUtils.nullToEmpty(notifyInfo.content_html);
				final String title = notifyInfo.getTitle();
				final int read = notifyInfo.getRead();
				final String time = notifyInfo.getTime();
				notifyInfo.getDate();
				final String notify_icon_url = FormatUtils.nullToEmpty(notifyInfo.getImg());
				final  String content = notifyInfo.getNotify_json();
				final String msg_id = notifyInfo.getMsg_id();
				final String notifyType = notifyInfo.getNotify_type();
				final String notifyId = FormatUtils.nullToEmpty(notifyInfo.getId());
				String show_title = FormatUtils.nullToEmpty(notifyInfo.show_title);
				String show_content_str = FormatUtils.nullToEmpty(notifyInfo.show_content);
	    

	    holder.image.setImageBitmap(ImageCache.getResourceBitmap(cacheKeys, R.drawable.contact_a1_1080_r5_4_s1));
	    holder.notifyType.setText(notifyInfo.section_name);
	    holder.date.setText(time);
	    
	    // A non-empty show_title overrides the plain title and content
	    if (show_title.length()>0) {
	    	holder.title.setText(Html.fromHtml(show_title));
	    	holder.content.setText(Html.fromHtml(show_content_str));
	    } else {
		    holder.title.setText(title);
		    holder.content.setText(show_content_html.length()==0 ? show_content : Html.fromHtml(show_content_html));
	    }
	    
        // The content line is hidden whenever the chosen text is empty, for example when
        // show_title is set but show_content is empty.
        holder.content.setVisibility(holder.content.getText().toString().length()>0 ? View.VISIBLE : View.GONE);
		// A reused row may still carry the accept area and listeners of an earlier item of another
		// type. They are reset here so that a type with no case below ends up with no tap action
		// and a hidden accept area.
		holder.addView.setVisibility(View.GONE);
		holder.image.setOnClickListener(null);
		holder.image.setClickable(false);
		holder.itemLayout.setOnClickListener(null);
		
	    // Each case sets its own listeners. Any type not listed keeps the reset state from just
	    // above.
	    switch (section)
				{
				    case 5:
						holder.addView.setVisibility(View.VISIBLE);
								// read 0 or 3: not handled yet, so the agree button shows
								if (read == 0||read==3) {
					    			holder.agreeButton.setVisibility(View.VISIBLE);
					    			holder.stateText.setVisibility(View.GONE);
					    		} else {
					    			holder.agreeButton.setVisibility(View.GONE);
					    	    	holder.stateText.setVisibility(View.VISIBLE);
					    	    	// Read 1 shows the agreed text. Any other value besides 0 and
					    	    	// 3, such as 2, shows the refused text.
					    	    	holder.stateText.setText(read==1 ? R.string.agreed_btn : R.string.refused_btn);
					    		}
				    	 		final String msgIdi = msg_id;
								holder.agreeButton.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
										// Does nothing when the context is a MyBaseActivity whose
										// isCloseAllowed(false) returns false.
										if (context instanceof MyBaseActivity && !((MyBaseActivity)context).isCloseAllowed(false)) return;
				                    	// The message has what 7, arg1 1 and arg2 gfid. The bundle
				                    	// repeats gfid and adds the adapter position pos, which is
				                    	// the same index markRead and refreshButtons take.
				                    	Message msg = handler.obtainMessage(7,1,gfid);
				                        Bundle b = new Bundle();
										b.putString("id", notifyId);
										b.putString("msg_id", "" + msgIdi);
										b.putInt("position", pos);
										b.putInt("gfid", gfid);
										b.putInt("gf_account", account);
										b.putString("title", title);
										b.putString("imgurl", notify_icon_url);										
				                        msg.setData(b);
				                        handler.sendMessage(msg);
				                    }						
				                });
							holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                    	// The read state is taken again at tap time, not from the
			                    	// bound value, so a row that markRead has set to 1 goes to the
			                    	// profile branch.
			                    	int auth = notifyInfo.getRead();
			                    	Intent intent = new Intent();																		
			    	    		// A non-friend whose read state is neither 1 nor 2 goes to
			    	    		// FriendReplyActivity as a result request with code 1040. Everyone
			    	    		// else, friend or already answered, goes to FUserInfoActivity.
			    	    		if (!FriendDb.isFriendWithKey(gfid) && auth != 1 && auth != 2) {
									intent.putExtra("pos", pos);
									intent.putExtra("account", account);
									intent.putExtra("msg_id", msg_id);
									intent.putExtra("apply_json", content);
									intent.putExtra("apply_date", time);
									intent.setClass(context, FriendReplyActivity.class);
									((Activity)context).startActivityForResult(intent, 1040);
								} else {
		    	    			intent.putExtra("gfid", gfid);
		    					intent.putExtra("name",title);
		    					intent.putExtra("account",account);
		    					intent.putExtra("grqm", "");
		    					intent.putExtra("tTX",notify_icon_url);   
		    					intent.putExtra("add",2);
		    					intent.setClass(context, FUserInfoActivity.class);
								context.startActivity(intent);
						    		}
			                    }						
			                });
				 		break;
				    case 1001:
				    	// For this type the item's obj is cast to String and used as a link.
				    	final String url = FormatUtils.nullToEmpty((String)notifyInfo.getObj());
				    	holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                        if (url.trim().length()>0 && url.indexOf("http")==0) {
										Intent intent=new Intent();
						    	    	intent.putExtra("hideHead", true);
						    	    	intent.putExtra("url", url);
						    	    	intent.setClass(context, EventWebview.class);
										context.startActivity(intent);
			                        }
			                    }						
			                });
				        break;
				    case 7:
				    	  	holder.addView.setVisibility(View.GONE);
				    			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                        Intent intent=new Intent();
				    	    			intent.putExtra("gfid", gfid);
				    	    			intent.putExtra("name",title);
				    						intent.putExtra("account",account);
				    						intent.putExtra("grqm", "");
				    						intent.putExtra("tTX",notify_icon_url);
				    						intent.putExtra("add",2);    									
				    						intent.setClass(context, FUserInfoActivity.class);
												context.startActivity(intent);
				                    }						
				                });
				        	break;
				    // The row goes to the user profile for a non-friend and to a one-to-one chat
				    // (group 0) for a friend. The friend check runs at tap time.
				    case 6:
				    		holder.addView.setVisibility(View.GONE);
				 		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View  v){
			                    	Intent intent=new Intent();
			    	    			intent.putExtra("gfid", gfid);
			    	    			intent.putExtra("name",title);
			    					intent.putExtra("account",account);
			    					intent.putExtra("grqm", "");
			    					intent.putExtra("tTX",notify_icon_url);
									// Not yet a friend: open the user info page, otherwise the chat
									if (!FriendDb.isFriendWithKey(gfid)) {
										intent.putExtra("add",2);
										intent.setClass(context, FUserInfoActivity.class);
									} else {
				    		    		intent.putExtra("group", 0);
											intent.setClass(context, ChatActivity.class);
									}
										context.startActivity(intent);
			                    }						
			                });
				        	break;
				    case 332:
				 		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View  v){
			                    	// Without an id, tapping the row does nothing.
			                    	if (notifyId.length()>0) {
							    	Intent intent=new Intent(context, cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceActivity.class);
									intent.putExtra("insurance_id", notifyId);
										context.startActivity(intent);
			                    	}
			                    }						
			                });
				    	break;
				    case 317:
				    	// For this type the obj holds the fee as a String. The other extras reuse
				    	// the item's fields: the content becomes payState, the image field becomes
				    	// order_num and the title becomes payway.
				    	final String fee = (String)notifyInfo.getObj();
				 		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View  mView){
			                    	Intent intent_paySuccess = new Intent();
									intent_paySuccess.setClass(context, PaymentStatusActivity.class);
									intent_paySuccess.putExtra("gfid", AppState.userId);
									intent_paySuccess.putExtra("payState", show_content);
									intent_paySuccess.putExtra("order_num", notify_icon_url);
									intent_paySuccess.putExtra("fee", fee);
									intent_paySuccess.putExtra("payway", title);
									intent_paySuccess.putExtra("notify_json", content);
									intent_paySuccess.putExtra("date", time);
									intent_paySuccess.putExtra("Message_idrow", "" + msg_id);
									context.startActivity(intent_paySuccess);
			                    }						
			                });
				    	break;
				    case 356:
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                    	Intent intent =new Intent(context, MemberBandClubStateDetailActivity.class);
			    					intent.putExtra("invite_id", notifyId);
			    					context.startActivity(intent);
			                    }						
			                });
				    	break;
				    case 359:
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                    	HomeMenuNavigator.openHelpPage((Activity) context);
			                    }						
			                });
				    	break;
				    case 314:
				    case 315:
				    case 316:
				    	final String tempJson = FormatUtils.nullToEmpty((String)notifyInfo.getObj());
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// The notify JSON is parsed when the row is tapped, not
										// when it is bound, and all three types read it.
										JSONObject json = JsonBeanUtil.parseJsonObject(content);
										// For type 314, return_num falls back to r_order_num. With
										// order_type 361 the order detail page opens only when
										// there is no return number but there is an order number;
										// otherwise the after-sale page opens. For other order
										// types, a return number opens the refund detail and
										// otherwise the order detail opens. Example:
										// {"order_type":361,"order_num":"A1"} opens the order
										// detail for A1.
										if (section == 314) {
											Intent intent = new Intent();
											int orderType = JsonBeanUtil.getInt(json, "order_type");
											String returnNum = JsonBeanUtil.getString(json, "return_num");
											if(returnNum.isEmpty()) {
												returnNum = JsonBeanUtil.getString(json, "r_order_num");
											}
											String orderNum = JsonBeanUtil.getString(json, "order_num");
											if(orderType == 361) {
												if(returnNum.isEmpty() && ! orderNum.isEmpty()) {
													PageNavigator.openOrderDetail(context, orderNum);
												}else {
													PageNavigator.openAfterSaleDetail(context, returnNum);
												}
											}else {
												if(! returnNum.isEmpty()) {
													intent.putExtra("order_num", returnNum);
													intent.setClass(context, MallRefundDetailActivity.class);
												}else {
													intent.putExtra("order_num", orderNum);
													intent.setClass(context, OrderDetailActivity.class);
												}
												context.startActivity(intent);
											}
										} else if (section == 316) {
											String orderNum = JsonBeanUtil.getString(json, "order_num");
											PageNavigator.openOrderLogistics(context, orderNum);
										} else {
											// The remaining case here, type 315, hands type_id,
											// the obj string, the title and the datas array to
											// LinkRouter.launch.
											int typeId = JsonBeanUtil.getInt(json, "type_id");
											String sectionCode = JsonBeanUtil.getString(json,"section_code");
											JSONArray jsonArray = JsonBeanUtil.getJsonArray(json, "datas");
											if(sectionCode.equals("A06")
													|| sectionCode.equals("A09")
													|| sectionCode.equals("A14")) {
												// The first entry gets an order_type and is moved to the end
												JSONObject item = JsonBeanUtil.getJsonObjectAt(jsonArray, 0);
												// Example: datas [x, y] with A06 becomes [y, x] with
												// x getting order_type 351. A14 gives 353 and A09
												// gives 0.
												int orderType = sectionCode.equals("A06") ? 351
														: sectionCode.equals("A14") ? 353
																: 0;
												JsonBeanUtil.putObject(item, "order_type", orderType);
												jsonArray.remove(0);
												jsonArray.put(item);
											}
											LinkRouter.launch(context, typeId, "", tempJson, title, jsonArray, 0);
										}
									}
								});
							break;
				    case 312:
				    	// Only the image is made tappable here, not the row. It opens the mall
				    	// item of the first ClubNews in the obj list.
				    	final ArrayList clubNewsList = (ArrayList) notifyInfo.getObj();
				    		holder.image.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									PageNavigator.openMallItem(context, ((ClubNews) clubNewsList.get(0)).getId());
							}						
						});
				 		break;
				    case 318:
				    	// The obj is a MallOrderInfo, and its order id and number are passed to
				    	// the refund detail screen.
				    	final MallOrderInfo info = (MallOrderInfo) notifyInfo.getObj();
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("order_id", info.getOrder_id());
									intent.putExtra("order_num", info.getOrder_num());
									intent.setClass(context, MallRefundDetailActivity.class);
									context.startActivity(intent);
						  	}
						});
				    	break;
				    case 302:
				    case 305:
				    case 310:
				    case 319:
				    case 321:
				    case 324:
				    case 325:
				    case 336:
				    case 338:
				    case 339:
				    case 341:
				    case 342:
				    case 346:
				    case 347:
						// These types are not clickable
						holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
				  			}						
			             });
						break;
				    case 306:
				    case 307:
				    case 320:
				    case 331:
				    		// These four types open the same detail screen, keyed by the item id
				    		// as apply_id.
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                        Intent intent=new Intent(context, ServantBandClubStateDetailActivity.class);
		    						intent.putExtra("apply_id", notifyId);
		    						context.startActivity(intent);
			                    }						
			                });
				    	break;
				    case 301:
				    case 327:
				    case 330:
				    		// These three types open the student detail screen, keyed by the item
				    		// id as invite_id.
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                        Intent intent=new Intent(context, StudentBandClubStateDetailActivity.class);
		    						intent.putExtra("invite_id", notifyId);
		    						context.startActivity(intent);
			                    }						
			                });
				    	break;
				    case 303:
				    case 311:
				    	// The obj is a Crowd_List. A tap opens the group chat (group 1) only when
				    	// BASE_NNT is 2 and ChatDao finds the current user in that group;
				    	// otherwise the tap does nothing.
				    	final Crowd_List crowd = (Crowd_List) notifyInfo.getObj();
				    		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                    	boolean inCrowd = ChatDao.hasCrowdMember(context, AppState.userId, crowd.getId());
			                    	if (crowd.getBASE_NNT() == 2 && inCrowd) {
			                    		Intent intent = new Intent();
			                    		intent.putExtra("name", title);
			                    		intent.putExtra("account", FormatUtils.parseInt(crowd.getNumber()));
			                    		intent.putExtra("grqm", "");
			                    		intent.putExtra("tTX", notify_icon_url);
			                    		intent.putExtra("gfid", crowd.getId());
			                    		intent.putExtra("group", 1);
			                    		intent.setClass(context, ChatActivity.class);
			                    		context.startActivity(intent);
			                    	}
			                    }						
			                });
				    	break;
				    case 309:
			                    	// The tap listener is set only when obj is present, and the
			                    	// order number it uses comes from the notify JSON, not from
			                    	// obj.
			                    	if ((GameInviteInfo) notifyInfo.getObj() != null) {
											holder.itemLayout.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													JSONObject json = JsonBeanUtil.parseJsonObject(content);
													PageNavigator.openActivityDetail(context, JsonBeanUtil.getString(json, "order_num"));
												}
											});
			                    	}
				    	break;
				    case 313:
				    	holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                        Intent intent=new Intent();
			    	    			intent.putExtra("gfid",AppState.userId);
			    					intent.setClass(context, MallSaleActivity.class);
										context.startActivity(intent);
			                    }						
			                });
				    	break;
				    case 322:
				        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(context, GloryMineActivity.class);
								// The title text is parsed as an int and passed as project_id.
								intent.putExtra("project_id", FormatUtils.parseInt(title));
								context.startActivity(intent);
							}
						});
					break;
					case 323:
						holder.itemLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(context, GloryMineActivity.class);
								context.startActivity(intent);
							}
						});
					break;
					case 326:
						holder.itemLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Obj is checked at tap time, and the stored read value is passed
								// on as invite_type.
								if (notifyInfo.getObj() != null) {
									Intent intent = new Intent();
									intent.setClass(context, HelpFriendGetPasswordActivity.class);
									intent.putExtra("info", (InviteInfo) notifyInfo.getObj());
									intent.putExtra("invite_type", read);
									intent.putExtra("Message_idrow", "" + msg_id);
									context.startActivity(intent);
								}
							}
						});
					break;
					case 333:
						// For this type the report id is parsed when the row is bound, not when it
						// is tapped.
						String report_id = JsonBeanUtil.getString(JsonBeanUtil.parseJsonObject(content), "report_id");
						holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, MyReportDetailActivity.class);
								intent.putExtra("id", report_id);
								context.startActivity(intent);
								}			                    
			                });
					break;
					case 335:
						String service_code = JsonBeanUtil.getString(JsonBeanUtil.parseJsonObject(content), "service_code");
						holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
						    		// An empty service_code makes the tap do nothing.
						    		if (service_code.length() > 0) {
											Intent intent = new Intent();
											intent.putExtra("service_order_num", service_code);
											intent.setClass(context, DdyMineOrderDetailActivity.class);
											context.startActivity(intent);
									}
								}			                    
			                });
					break;
				    case 337:
				    case 340:
					case 343:
					case 345:
							// The accept area follows the same read rules as type 5. The button
							// sends what 8 instead, and its bundle carries the type and the
							// current notify JSON rather than the account and image.
							holder.addView.setVisibility(View.VISIBLE);
							if (read == 0||read==3) {
								holder.agreeButton.setVisibility(View.VISIBLE);
								holder.stateText.setVisibility(View.GONE);
							} else {
								holder.agreeButton.setVisibility(View.GONE);
						    	holder.stateText.setVisibility(View.VISIBLE);
						    	holder.stateText.setText(read==1 ? R.string.agreed_btn : R.string.refused_btn);
							}
					 		 final String msgIdf = msg_id;
							holder.agreeButton.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {		                    	
			                    	Message msg = handler.obtainMessage(8,1,gfid);
			                        Bundle b = new Bundle();
									b.putString("id", notifyId);
									b.putString("msg_id", "" + msgIdf);
									b.putInt("position", pos);
									b.putInt("type", section);
									b.putString("apply_json", notifyInfo.getNotify_json());
			                        msg.setData(b);
			                        handler.sendMessage(msg);
			                    }						
			                });
							// The row opens CrowdReplyActivity with the same request code 1040
							// that FriendReplyActivity uses, passing the type and position so the
							// reply can be matched to its row.
							holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			                    public void onClick(View v) {
			                    	Intent intent = new Intent();
									intent.putExtra("pos", pos);
									intent.putExtra("title", notifyType);
									intent.putExtra("type", section);
									intent.putExtra("Message_idrow", ""+msg_id);
									intent.putExtra("apply_json", notifyInfo.getNotify_json());
									intent.putExtra("apply_date", time);
									intent.setClass(context, CrowdReplyActivity.class);
									((Activity)context).startActivityForResult(intent, 1040);
			                    }						
			                });
						  		break;				    
					}		
	    return vi;
	  }
	
	  /**
	   * Caches the child views of one row in its tag. refreshButtons accepts only views whose tag
	   * is this class.
	   */
	  final class ViewHolder {
	    ImageView image;
	    TextView notifyType, date, title, content, stateText;
	    RelativeLayout itemLayout;
	    LinearLayout addView;
	    Button agreeButton;
	  }
	  
	  @Override
	  public void clearCache() {
		  Iterator entries = entryMap.entrySet().iterator();
	      while (entries.hasNext()) {
		   ImageCache.recycleBitmap((String) ((Map.Entry)entries.next()).getValue());
	      }
	      super.clearCache();
	  }
	  
	/** The row view showing position, or null while that row is off screen. */
	public View getItemView(ListView listView, int position) {
		// Turns an adapter position into a child index. Example: with first visible 10, position
		// 12 gives child 2, and position 9 gives -1, so the result is null.
		int index = position - listView.getFirstVisiblePosition();
		return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
	}

	/**
	 * If the item at index i still has the given message id, it is marked read (1) in place and
	 * the list redraws. Otherwise the list has changed, for example through addNotify moving items
	 * down, and the list is rebuilt from ChatDao.loadNotifyList(0, 20). The index i must be inside
	 * the list.
	 */
	public void markRead(String msgId, int i) {
		if(((GFNotifyInfo)items.get(i)).getMsg_id().equals(msgId)) {
			((GFNotifyInfo)items.get(i)).setRead(1);
			notifyDataSetChanged();
		}else {
			ArrayList itemList = ChatDao.loadNotifyList(0, 20);
			clear();
			addItems(itemList);
		}
		}
								
	/**
	 * Redraws only the accept button and state text of one row for its current read value, without
	 * rebinding the row or changing listeners. A null view, such as from getItemView for an
	 * off-screen row, is ignored.
	 */
	public void refreshButtons(int pos, View v) {
		if (v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// Only types 5, 337, 340, 343 and 345 have an accept area, and the rules match
			// getView. Other types are left unchanged.
			int type = ((GFNotifyInfo) items.get(pos)).getType();
			int read = ((GFNotifyInfo) items.get(pos)).getRead();
			 switch (type) {
			 	case 5: holder.addView.setVisibility(View.VISIBLE);
						if (read == 0||read==3) {
					    			holder.agreeButton.setVisibility(View.VISIBLE);
					    			holder.stateText.setVisibility(View.GONE);
					    } else {
					    	holder.agreeButton.setVisibility(View.GONE);
					    	holder.stateText.setVisibility(View.VISIBLE);
					    	holder.stateText.setText(read==1 ? R.string.agreed_btn : R.string.refused_btn);
					    }
			 			break;
			 	case 337:
				case 340:
				case 343:
				case 345:
							holder.addView.setVisibility(View.VISIBLE);
							if (read == 0||read==3) {
			    			holder.agreeButton.setVisibility(View.VISIBLE);
			    			holder.stateText.setVisibility(View.GONE);
				    		} else {
				    			holder.agreeButton.setVisibility(View.GONE);
				    	    	holder.stateText.setVisibility(View.VISIBLE);
				    	    	holder.stateText.setText(read==1 ? R.string.agreed_btn : R.string.refused_btn);
				    		}
			 			break;
			 }
		}
	}
	
	/**
	 * Inserting at index 0 moves every existing item up by one. Positions already held by bound
	 * listeners or sent bundles are off by one until the rows rebind, which is why markRead checks
	 * the message id first.
	 */
	public void addNotify(GFNotifyInfo item) {
		items.add(0, item);
		notifyDataSetChanged();
	}
}
