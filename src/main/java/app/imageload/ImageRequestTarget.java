/*
 * Extends ImageViewHolder with a request key, a Handler and an enabled flag that starts true;
 * getters expose the inherited imageView and the handler.
 */
package app.imageload;

import android.os.Handler;

//目标的图片请求，需要刷新界面显示
class ImageRequestTarget extends ImageViewHolder {
	public String key;
	Handler handler;
	public boolean enabled = true;

	public ImageRequestTarget(android.widget.ImageView imageView, android.view.View placeholder, String key, Handler handler) {
		super(imageView, placeholder);
		this.key = key;
		this.handler = handler;
	}

	public android.widget.ImageView getImageView() {
		return this.imageView;
	}

	public android.os.Handler getHandler() {
		return handler;
	}
}
