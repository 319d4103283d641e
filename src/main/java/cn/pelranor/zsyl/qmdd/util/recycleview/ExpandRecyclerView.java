package cn.pelranor.zsyl.qmdd.util.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ExpandRecyclerView extends RecyclerView {
    ExpandAdapter adapter;
    public ExpandRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ExpandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setAdapter(@Nullable Adapter a) {
        // Every call with an adapter makes a new ExpandAdapter, so headers and footers held by the previous
        // wrapper do not carry over.
        adapter = a == null ? null : new ExpandAdapter(a);
        // The RecyclerView is given the wrapper, so getAdapter() returns the ExpandAdapter, not
        // the adapter passed in.
        super.setAdapter(adapter);
    }
}
