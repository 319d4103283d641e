/*
 * Builds one editable row per consignment line into the given LinearLayout and keeps each row's
 * count and pictures in the shared OffShelvesInfo objects. setData rebuilds every row. A picture
 * tap records its row in editedLine before it reaches the screen's listener, so a later updatePics
 * knows which row to refill. release frees the cached images and the per-row picture adapters.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.OffShelvesInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;

/**
 * The lines of a consignment goods in a LinearLayout, each with how many to take off the shelves
 * (0 to its num) and its pictures (a PictureGridAdapter per line, whose taps reach the screen's
 * listener with the line as type, as RefundListAdapter does for refunds).
 */
public class RefundPicAdapter {
    Context context;
    /**
     * picListener holds the wrapper given to every PictureGridAdapter, and screenListener holds
     * the listener passed to the constructor.
     */
    ItemClickListener picListener, screenListener;
    Handler handler;
    LinearLayout container;
    LayoutInflater inflater;
    /**
     * Collects the requests made by ImageCache.showPicture so release can recycle their bitmaps
     * together.
     */
    ArrayList imageRequests = new ArrayList();
    public ArrayList<OffShelvesInfo> infoList = new ArrayList<OffShelvesInfo>();
    public SparseArray<PictureGridAdapter> picAdapters = new SparseArray<PictureGridAdapter>();
    /**
     * Holds the row of the last picture tap. It is -1 until a tap happens, which makes updatePics
     * do nothing.
     */
    int editedLine = -1;

    public RefundPicAdapter(Context context, ItemClickListener picListener, Handler handler, LinearLayout container) {
        this.context = context;
        this.handler = handler;
        this.container = container;
        this.inflater = LayoutInflater.from(context);
        // The wrapper reads screenListener only when a tap comes, so assigning that field on the
        // next statement is in time.
        this.picListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, int line) {
                editedLine = line;
                screenListener.onItemClick(position, line);
            }
        };
        this.screenListener = picListener;
    }

    public void setData(ArrayList<OffShelvesInfo> list) {
        // The list is copied, so later changes to the caller's list do not reach these rows, but
        // the OffShelvesInfo objects themselves are shared.
        infoList.clear();
        infoList.addAll(list);
        container.removeAllViews();
        for (int i = 0; i < infoList.size(); i++) {
            container.addView(buildLine(i));
        }
    }

    /**
     * The pictures of the line last tapped are replaced by these.
     */
    public void updatePics(ArrayList<String> pics) {
        // Skips a row index that is still -1 or that lies past the end after setData shrank the
        // list.
        if (editedLine < 0 || editedLine >= infoList.size()) return;
        // The row's PictureGridAdapter was given this same list object in buildLine, so the list
        // is refilled in place and then notified rather than replaced.
        infoList.get(editedLine).getRefund_pics().clear();
        infoList.get(editedLine).getRefund_pics().addAll(pics);
        picAdapters.get(editedLine).notifyDataSetChanged();
    }

    View buildLine(final int line) {
        final OffShelvesInfo info = infoList.get(line);
        View view = inflater.inflate(R.layout.mall_off_shelves_item, null);
        // The icon is 60 units scaled by screenScale, for example 90 pixels at a scale of 1.5.
        ImageCache.showPicture(imageRequests, (ImageView) view.findViewById(R.id.item_icon), info.getPic(),
                (int) (60 * AppState.screenScale), (int) (60 * AppState.screenScale));
        ((TextView) view.findViewById(R.id.item_name)).setText(FormatUtils.nullToEmpty(info.getJson_attr()));
        ((TextView) view.findViewById(R.id.item_price)).setText(FormatUtils.nullToEmpty(info.getBuy_price()));
        final EditText numView = (EditText) view.findViewById(R.id.num);
        numView.setText(String.valueOf(info.getOff_num()));
        numView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Every change, whether typed or set by the buttons, is clamped into 0..num. With num
            // 3, typing 7 stores 3 and typing -2 stores 0.
            public void afterTextChanged(Editable s) {
                info.setOff_num(Math.max(0, Math.min(info.getNum(), FormatUtils.parseInt(s.toString()))));
            }
        });
        view.findViewById(R.id.num_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons only set the text, and the watcher above then stores the new count.
                // This bounds check keeps taps from going below 0 or above num.
                if (info.getOff_num() > 0) numView.setText(String.valueOf(info.getOff_num() - 1));
            }
        });
        view.findViewById(R.id.num_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getOff_num() < info.getNum()) numView.setText(String.valueOf(info.getOff_num() + 1));
            }
        });
        // The row index is passed as the type, which the wrapper listener receives as line.
        PictureGridAdapter picAdapter = new PictureGridAdapter(context, picListener, line, info.getRefund_pics());
        picAdapters.put(line, picAdapter);
        ((SGridView) view.findViewById(R.id.discuss_pic_grid)).setAdapter(picAdapter);
        return view;
    }

    /**
     * Afterwards no rows, pictures or picture adapters remain until setData runs again.
     */
    public void release() {
        ImageCache.recycleBitmaps(imageRequests);
        for (int i = 0; i < picAdapters.size(); i++) {
            picAdapters.valueAt(i).clearCache();
        }
        picAdapters.clear();
        infoList.clear();
    }
}
