/*
 * Binds a list of platform entries to simple rows that show each entry's name and plugin version.
 * The list is kept by reference, and the row count follows its size, so the caller must notify the
 * adapter after changing it.
 */
package com.unity3d.ads.plugins.debugger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.plugins.debugger.version.PlatformInfo;

import java.util.List;

public class PluginInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PlatformInfo> allPluginInfo;

    public PluginInfoAdapter(List<PlatformInfo> allPluginInfo) {
        this.allPluginInfo = allPluginInfo;
    }

    @Override
    public int getItemCount() {
        return allPluginInfo.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only holders built by onCreateViewHolder reach here, so the type check always passes.
        if (holder instanceof PluginInfoView) {
            PluginInfoView pluginInfoView = (PluginInfoView) holder;
            PlatformInfo info = allPluginInfo.get(position);
            pluginInfoView.tvName.setText(info.getName());
            // The plugin version is set as it is, with no placeholder for empty values, unlike the
            // adapter version column in PlatformInfoAdapter.
            pluginInfoView.tvVer.setText(info.getPluginVersion());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_ver, parent, false);
        return new PluginInfoView(itemView);
    }

    static class PluginInfoView extends RecyclerView.ViewHolder {

        private TextView tvName;

        private TextView tvVer;

        public PluginInfoView(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_plugin_name);
            tvVer = itemView.findViewById(R.id.tv_plugin_ver);
        }
    }
}
