/*
 * Lists group chats, with each row showing the group avatar and name, and opens the chat screen
 * when a row is tapped. Rows are recycled through a holder. Each new holder gets its own image
 * request built from the shared options that the constructor creates over the inherited cacheKeys.
 * On every bind the adapter reads the Crowd_List at that position, points the loader at the avatar
 * url, sets the name and installs a throttled click listener that captures that row's values.
 */
package app.contacts2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.text.FormatUtils;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.holder.ViewHolderBase;

public class CrowdListAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;
    Handler handler;
    int imageSize=0;

    public CrowdListAdapter(Context context, Handler handler) {
    	this.context = context;
    	this.handler = handler;
    	this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Avatar edge is 36 units times the screen scale, so a scale of 2.0 gives 72 pixels
		// square.
		this.imageSize=(int)(36*AppState.screenScale);
		// Options shared by every row: icons are cached under AppState.icCachePath and their keys
		// are registered in the inherited cacheKeys.
		this.imageOptions = new ImageRequest2(AppState.icCachePath, null, imageSize, imageSize).setCacheKeys(cacheKeys);
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolderBase holder;
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.crowd_list_item,null);
            
            holder=new ViewHolderBase();
            holder.logo=(MyImageView) convertView.findViewById(R.id.logo);
            // The loader is tied to this image view once, and later binds only change its resource
            // and url.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView)convertView.findViewById(androidx.media.R.id.title);
            
            convertView.setTag(holder);
        }else{ 
        	holder = (ViewHolderBase)convertView.getTag();
        }
        
        // Out-of-range positions return the view without rebinding it.
        if(position >= items.size())
        {
	        return convertView; 
        }
        
        // nullToEmpty makes sure the loader and the text view never get null for the url or the
        // name.
        final String imageUrl=FormatUtils.nullToEmpty(((Crowd_List)items.get(position)).getBASE_IMG());
        final String name=FormatUtils.nullToEmpty(((Crowd_List)items.get(position)).getName());
        
        final int id=((Crowd_List)items.get(position)).getId();
        final String number=((Crowd_List)items.get(position)).getNumber();
        
        // The group name goes to resource() together with the avatar url before build() starts the
        // load.
        holder.logo.imageLoader.resource(name).url(imageUrl).build();
        
        holder.title.setText(name);
        
        // Name, url, id and number are captured as finals at bind time, so a tap opens the group
        // this row showed when it was last bound.
        convertView.setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onThrottledClick(View v){
		    	Intent intent = new Intent();
	    	    intent.putExtra("name",name);
	    	    // The group number is parsed to an int for the account extra, group is set to 1
	    	    // and grqm is left empty.
	    	    intent.putExtra("account",FormatUtils.parseInt(number));
	    	    intent.putExtra("grqm", "");
	    		intent.putExtra("tTX",imageUrl);
	    		intent.putExtra("gfid",id);
	    	    intent.putExtra("group", 1);
	    		intent.setClass(context, ChatActivity.class);
	    		context.startActivity(intent);   
			}
		});
        return convertView; 
    }

	
}
