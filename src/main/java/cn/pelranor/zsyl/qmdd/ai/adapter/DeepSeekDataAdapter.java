package cn.pelranor.zsyl.qmdd.ai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import model.AiConfig;
import model.MenuEntry;

/**
 * The rows of the AI chat page: a question (enabled entry, its text in subtitle) or an answer
 * (not enabled, the text in subtitle and the model's reasoning in summary). The last answer shows
 * the loading text while loadingState is 1 and the failure text while it is 2 and still empty.
 * A long press on a row reports action 2 (delete), a tap on an answer action 3 (ask again).
 */
public class DeepSeekDataAdapter extends RecyclerView.Adapter<DeepSeekDataAdapter.Holder> {
    private final Activity activity;
    private final AiConfig config;
    private final RecyclerView list;
    private final ItemClickListener listener;
    public ArrayList<MenuEntry> items = new ArrayList<>();
    /** 0 idle, 1 waiting for the answer, 2 the answer failed. */
    private int loadingState = 0;
    /** Top of the input line, so the list can keep the last row above it. */
    public int chatMode;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answer;
        final TextView reasoning;

        Holder(View view) {
            super(view);
            question = (TextView) view.findViewById(R.id.tv_content);
            answer = (TextView) view.findViewById(R.id.tv_content2);
            reasoning = (TextView) view.findViewById(R.id.tv_reasoning_content);
        }
    }

    public DeepSeekDataAdapter(Activity activity, AiConfig config, RecyclerView list, ItemClickListener listener) {
        this.activity = activity;
        this.config = config;
        this.list = list;
        this.listener = listener;
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(this);
    }

    public void addItem(MenuEntry entry) {
        items.add(entry);
        notifyItemInserted(items.size() - 1);
        list.scrollToPosition(items.size() - 1);
    }

    public void prependItems(ArrayList entries) {
        items.addAll(0, entries);
        notifyDataSetChanged();
        list.scrollToPosition(Math.max(0, items.size() - 1));
    }

    public void clear() {
        items.clear();
        loadingState = 0;
        notifyDataSetChanged();
    }

    public void setLoadingState(int state) {
        loadingState = state;
        if (!items.isEmpty()) {
            notifyItemChanged(items.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.ai_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MenuEntry entry = items.get(position);
        boolean question = entry.enabled;
        holder.question.setVisibility(question ? View.VISIBLE : View.GONE);
        holder.answer.setVisibility(question ? View.GONE : View.VISIBLE);
        String reasoning = entry.summary == null ? "" : entry.summary;
        holder.reasoning.setVisibility(!question && reasoning.length() > 0 ? View.VISIBLE : View.GONE);
        holder.reasoning.setText(reasoning);
        if (question) {
            holder.question.setText(entry.subtitle);
        } else {
            String text = entry.subtitle == null ? "" : entry.subtitle;
            if (text.length() == 0 && position == items.size() - 1) {
                text = loadingState == 1 ? nonNull(config.loadText) : loadingState == 2 ? nonNull(config.failText) : text;
            }
            holder.answer.setText(text);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemClick(2, holder.getAdapterPosition());
                return true;
            }
        });
        holder.itemView.setOnClickListener(question ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingState != 1) {
                    listener.onItemClick(3, holder.getAdapterPosition());
                }
            }
        });
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
