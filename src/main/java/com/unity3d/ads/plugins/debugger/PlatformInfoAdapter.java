/*
 * Binds a list of platform entries to rows that show the name, SDK version and adapter version,
 * plus two checkboxes for how the platform is integrated. The adapter keeps the caller's list by
 * reference and has one row type, so each position maps straight to one entry.
 */
package com.unity3d.ads.plugins.debugger;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.plugins.debugger.version.PlatformInfo;
import com.unity3d.ads.plugins.debugger.version.PlatformType;

import java.util.List;

public class PlatformInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PlatformInfo> allPlatformInfo;

    public PlatformInfoAdapter(List<PlatformInfo> allPlatformInfo) {
        this.allPlatformInfo = allPlatformInfo;
    }

    @Override
    public int getItemCount() {
        return allPlatformInfo.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SdkInfoView) {
            SdkInfoView sdkInfoView = (SdkInfoView) holder;
            PlatformInfo info = allPlatformInfo.get(position);
            sdkInfoView.tvPlatformName.setText(info.getName());
            // MAX_ADAPTER checks only the MAX box, SELF_HOST only the SDK box, BOTH checks both,
            // and any other type leaves both unchecked.
            sdkInfoView.cbMax.setChecked(info.getType() == PlatformType.MAX_ADAPTER || info.getType() == PlatformType.BOTH);
            sdkInfoView.cbSdk.setChecked(info.getType() == PlatformType.SELF_HOST || info.getType() == PlatformType.BOTH);
            sdkInfoView.tvSdkVersion.setText(info.getSdkVersion());
            String adapterVersion = info.getAdapterVersion();
            // An empty or null adapter version is shown as "-".
            adapterVersion = TextUtils.isEmpty(adapterVersion) ? "-" : adapterVersion;
            sdkInfoView.tvAdapterVersion.setText(adapterVersion);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sdk_info, parent, false);
        return new SdkInfoView(itemView);
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only sets values.
     */
    static class SdkInfoView extends RecyclerView.ViewHolder {

        //显示平台名称
        private TextView tvPlatformName;

        //显示SDK的版本号
        private TextView tvSdkVersion;

        //显示适配器的版本号
        private TextView tvAdapterVersion;

        private CheckBox cbMax;

        private CheckBox cbSdk;

        public SdkInfoView(@NonNull View itemView) {
            super(itemView);
            tvPlatformName = itemView.findViewById(R.id.tv_sdk_info_name);
            cbMax = itemView.findViewById(R.id.cb_type_max);
            cbSdk = itemView.findViewById(R.id.cb_type_plugin);
            tvSdkVersion = itemView.findViewById(R.id.tv_sdk_version);
            tvAdapterVersion = itemView.findViewById(R.id.tv_adapter_version);
        }
    }
}
