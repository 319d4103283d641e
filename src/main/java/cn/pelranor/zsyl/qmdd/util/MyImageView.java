/*
 * ImageView that clips its drawing to a circle or a rounded rectangle inside its padding, and
 * hands image loading to an ImageRequest created in setShowBean. Corner radii come from XML
 * attributes, setRadius or setCornerRadii. onLayout caches the padding and content size that
 * onDraw uses to build the clip path. If drawing throws, onDraw notifies the recycle listener when
 * a non-empty tag was set, and asks the loader to build again when the view lies fully on screen.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * @ClassName: MyImageView
 * @Description: 自定义ImageView
 */
public class MyImageView extends AppCompatImageView {

	/**
	 * When it reaches half the content width, onDraw clips a circle instead of a rounded
	 * rectangle.
	 */
	private float radius;
	private float defaultRadius = 0;
	private float bottomRightRadius;
	private float topRightRadius;
	Context context;
	private float topLeftRadius;
	private float bottomLeftRadius;
	int paddingLeftPx;
	int paddingRightPx;
	int paddingTopPx;
	int paddingBottomPx;
	int boundWidth;
	int boundHeight;
	public ImageRequest imageLoader;
	
	/**
	 * Turned off by setTag with a non-empty tag; only then does a draw failure reach
	 * recycleListener.
	 */
	boolean allowRecycle=true;
	
	private OnRecycleListener recycleListener;
	
	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);

	}
	
	private void init(Context context, AttributeSet attrs)
	{
		this.context=context;
		// Without attributes all radii stay 0 until setRadius or setCornerRadii is called.
		if(attrs == null){
			return;	
		}
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);

		radius = typedArray.getDimension(0, defaultRadius);
		topLeftRadius = typedArray.getDimension(2, defaultRadius);
		topRightRadius = typedArray.getDimension(4, defaultRadius);
		bottomRightRadius = typedArray.getDimension(3, defaultRadius);
		bottomLeftRadius = typedArray.getDimension(1, defaultRadius);

		// A corner left at the default 0 inherits radius; for example, radius 10 with one corner
		// set to 4 gives that corner 4 and the other three 10.
		if(defaultRadius == topLeftRadius)
		{
			this.topLeftRadius=radius;
		}
		
		if(defaultRadius == topRightRadius)
		{
			this.topRightRadius=radius;
		}
		if(defaultRadius == bottomRightRadius)
		{
			this.bottomRightRadius=radius;
		}
		if(defaultRadius == bottomLeftRadius)
		{
			this.bottomLeftRadius=radius;
		}
		
		typedArray.recycle();
	}
	
	/**
	 * 
	 * @Title: setCornerRadii
	 * @Description: 设置圆角，顺序为 上左，上右，下左，下右
	 * @param top_left
	 * @param top_right
	 * @param bottom_left
	 * @param bottom_right
	 * @return void
	 */
	public void setCornerRadii(int top_left, int top_right, int bottom_left, int bottom_right)
	{
		// Changes only the corners; radius keeps its value, so the circle check in onDraw is
		// unaffected. No invalidate is called, so the change shows on the next draw.
		topLeftRadius = top_left;
		topRightRadius = top_right;
		bottomLeftRadius = bottom_left;
		bottomRightRadius = bottom_right;
	}
	
	/**
	 * (非 Javadoc)
	 * @Title: onDraw
	 * @Description: 控件绘图处理曲线
	 * @param canvas
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	 protected void onDraw(Canvas canvas)
	{
		try{
			// The larger radius on each side, summed across the box, must fit the content size.
			// For example, width 100 with left radii 10 and right radii 20 needs 30 <= 100;
			// otherwise no clip is applied.
			float left_and_right = Math.max(topLeftRadius, bottomLeftRadius) +
					Math.max(topRightRadius, bottomRightRadius);
			
			float top_and_bottom = Math.max(topLeftRadius, topRightRadius) + 
					Math.max(bottomLeftRadius, bottomRightRadius);
	
			float halfWidth = boundWidth / 2f;
			
			//使用圆矫正头像
			if(radius > 0 && radius >= halfWidth)
			{
				Path path = new Path();
				path.addCircle(paddingLeftPx + halfWidth, paddingTopPx + halfWidth, halfWidth, Path.Direction.CW);
				canvas.clipPath(path);
				
			}
			//使用矩形
			else if(left_and_right > 0  && boundWidth >= left_and_right && 
					top_and_bottom > 0 && boundHeight > top_and_bottom)
			{
				// Built in content coordinates with quadratic curves whose control point is each
				// box corner, then offset by the left and top padding.
				Path path = new Path();
				
				//顶部
				path.moveTo(topLeftRadius, 0);
				path.lineTo(boundWidth - topRightRadius, 0);
				
				//右上角
				path.quadTo(boundWidth, 0, boundWidth, topRightRadius);
				path.lineTo(boundWidth, boundHeight - bottomRightRadius);
				
				//右下角
				path.quadTo(boundWidth, boundHeight, boundWidth - bottomRightRadius, boundHeight);
				
				//底部
				path.lineTo(bottomLeftRadius, boundHeight);
	
				//左下角
				path.quadTo(0, boundHeight, 0, boundHeight - bottomLeftRadius);
				
				//左侧
				path.lineTo(0, topLeftRadius);
	
				//左上角
				path.quadTo(0, 0, topLeftRadius, 0);
				path.offset(paddingLeftPx, paddingTopPx);
	
				canvas.clipPath(path);
			}
			
			super.onDraw(canvas);
		}catch(Exception e)
		{
			if(recycleListener!=null&&!allowRecycle)
			{
				recycleListener.onRecycled();
			}
			// Reloads only when the on-screen position puts the whole view inside the screen size
			// kept in AppState.
			int[] xy=DateTimeUtils.getViewLocation(this);
			System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap"+((imageLoader!=null)?(imageLoader.getResultPath()+" xy="+xy[0]+","+xy[1]):" null "));
			//a recycled bitmap  错误的时候重新加载控件在屏幕范围内的图片
			if(imageLoader!=null&&xy[0]>0&&xy[0]+boundWidth<AppState.screenWidth&&xy[1]>0&&xy[1]+boundHeight<AppState.screenHeight)
			{
				imageLoader.build();
			}
		}


	}
	
	/**
	 * (非 Javadoc)
	 * @Title: onLayout
	 * @Description: 创建布局时计算初始数据
	 * @param changed
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // onDraw reads these cached values, so the clip geometry follows the most recent layout.
        super.onLayout(changed, left, top, right, bottom);
        
        paddingLeftPx  = this.getPaddingLeft();
        paddingRightPx = this.getPaddingRight();
        
        paddingTopPx    = this.getPaddingTop();
        paddingBottomPx = this.getPaddingBottom();
        
    	boundWidth   = getWidth() - paddingLeftPx - paddingRightPx;
    	boundHeight  = getHeight() - paddingTopPx - paddingBottomPx;
    }
	
	/**
	 * Also sets all four corners, overriding earlier setCornerRadii values.
	 */
	public void setRadius(float rds)
	{
		radius = rds;
		topLeftRadius = rds;
		topRightRadius = rds;
		bottomLeftRadius = rds;
		bottomRightRadius = rds;
	}
	
	public void setUrl(String url)
	{
		loadImage(url,false);
	}
	
	public void setShowBean(ImageRequest2 bean)
	{
		// Creates the loader used by loadImage, loadResource and the draw-failure reload; until
		// this is called those paths do nothing.
		this.imageLoader=new ImageRequest(getContext(), bean).into(this);
	}
	
	public void setTag(Object tag)
	{
		super.setTag(tag);
		// A later empty or null tag does not turn allowRecycle back on.
		if(tag!=null&&!tag.equals(""))
		{
			allowRecycle=false;
		}
	}
	
	public void loadImage(String url,boolean fromWeb)
	{
		if(imageLoader==null)
			return ;
		// url must be non-null unless fromWeb is true. An address ending in ".mp4" matches,
		// ignoring case.
		if(fromWeb||url.toLowerCase().endsWith(".mp4"))
		{
			// Web and .mp4 addresses go through the three-argument url call; others use the
			// single-argument form.
			imageLoader.url(-1, url, true).build();
		}else
		{
			imageLoader.url(url).build();
		}
	}
	
	public void loadResource(int resource)
	{
		if(imageLoader==null)
			return ;
		imageLoader.reset(resource).build();
	}
	
	public void setonRecycleListener(OnRecycleListener listener)
	{
		this.recycleListener=listener;
	}
	
	public interface OnRecycleListener
	{
		void onRecycled();
	}
}
