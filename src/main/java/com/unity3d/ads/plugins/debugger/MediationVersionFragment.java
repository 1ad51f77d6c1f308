/*
 * Builds the debugger's versions page from VersionsCollector: onCreateView inflates the layout,
 * and onViewCreated then fills two vertical lists. The first list shows every collected platform,
 * sorted by name. The second shows the subset whose type is not MAX_ADAPTER, that is the SELF_HOST
 * and BOTH entries, in the same order.
 */
package com.unity3d.ads.plugins.debugger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.debugger.version.PlatformInfo;
import com.unity3d.ads.plugins.debugger.version.PlatformType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The debugger's versions page: every platform with its SDK and adapter versions, then the
 * plugin's own modules with their versions.
 */
public class MediationVersionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_mediation_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Copies the map's values into a new list, so sorting it leaves the map's order untouched.
        List<PlatformInfo> platforms = new ArrayList<>(VersionsCollector.getAllVersions().values());
        platforms.sort(Comparator.comparing(PlatformInfo::getName));
        List<PlatformInfo> plugins = new ArrayList<>();
        for (PlatformInfo info : platforms) {
            // Entries reported only by a MAX adapter stay out; a SELF_HOST or BOTH entry, for
            // example, goes into the plugin list as well.
            if (info.getType() != PlatformType.MAX_ADAPTER) {
                plugins.add(info);
            }
        }
        RecyclerView rvPlatforms = view.findViewById(R.id.rv_platform_info);
        rvPlatforms.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvPlatforms.setAdapter(new PlatformInfoAdapter(platforms));
        RecyclerView rvPlugins = view.findViewById(R.id.rv_plugin_info);
        rvPlugins.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvPlugins.setAdapter(new PluginInfoAdapter(plugins));
    }
}
