/*
 * Epoxy row model that binds one TextView per row. bind indents the text by depth, shows it, and
 * attaches the click listener plus a long-click listener that copies copyValue to the clipboard.
 * unbind clears both listeners so a recycled view keeps nothing from its previous row.
 */
package org.galrinor.jsonviewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

/**
 * One row of the JSON viewer: its text, indented by depth. A click runs the row's listener (open
 * or close an object or array); a long click copies copyValue to the clipboard.
 */
public abstract class ValueItem extends EpoxyModelWithHolder<ValueItem.Holder> {
    private CharSequence text;
    private int depth;
    private String copyValue;
    private View.OnClickListener itemClickListener;

    @Override
    public void bind(Holder holder) {
        TextView textView = holder.textView;
        // 16dp in pixels, truncated. At density 2, indent is 32, so depth 3 gets left padding
        // 32*3+16 = 112 px and right padding 16.
        int indent = (int) (16 * textView.getResources().getDisplayMetrics().density);
        textView.setPadding(indent * depth + indent / 2, textView.getPaddingTop(), indent / 2, textView.getPaddingBottom());
        textView.setText(text);
        textView.setOnClickListener(itemClickListener);
        // With no copy value, as on closing rows, long clicks are turned off.
        textView.setOnLongClickListener(copyValue == null ? null : v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Returning true consumes the long click, so no click follows it.
            clipboard.setPrimaryClip(ClipData.newPlainText("json", copyValue));
            return true;
        });
    }

    @Override
    public void unbind(Holder holder) {
        holder.textView.setOnClickListener(null);
        holder.textView.setOnLongClickListener(null);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getCopyValue() {
        return copyValue;
    }

    public void setCopyValue(String copyValue) {
        this.copyValue = copyValue;
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * bindView looks up the TextView once per created item view; bind reuses it afterwards.
     */
    public static class Holder extends EpoxyHolder {
        TextView textView;

        @Override
        protected void bindView(View itemView) {
            textView = itemView.findViewById(R.id.tv_jv_value);
        }
    }
}
