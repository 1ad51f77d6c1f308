/*
 * A debugger screen for viewing the built-in, cached and monitor ad configurations held by
 * MediationDebugger, switching monitor mode, editing and reloading the monitor config, and sharing
 * a shown config as a file. pageStatus drives the screen: each click handler sets it and then
 * calls showViewerAndBtn, which rebuilds the child JSON viewer for states 1 and 2, shows the
 * editor for state 3 and toggles the buttons. Sharing writes the JSON to a cache file chosen by
 * pageStatus through CacheFileUtils and sends it via a FileProvider chooser. onBackPressed lets
 * the host leave a detail view before closing the screen.
 */
package com.unity3d.ads.plugins.debugger;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.unity3d.ads.plugins.debugger.data.ConfigResponse;
import com.unity3d.ads.plugins.debugger.data.MediationConfigData;

import java.io.File;

import org.galrinor.jsonviewer.JSonViewerFragment;

public class AdJsonFragment extends Fragment {


    private Button btnClose;
    private Button btnSaveAndReload;
    private Button btnShare;
    private FrameLayout viewerContainer;
    private NestedScrollView nsvEditor;

    /**
     * The value is also passed to CacheFileUtils.getCacheJsonFilePathByType when sharing: 1 and 2
     * map to their own files, and any other value maps to the monitor file.
     */
    private int pageStatus = 0; // 0 = 配置列表（主界面）；1 = 展示内置配置;2 = 展示缓存配置；3 = 监控编辑

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_json, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewerContainer = view.findViewById(R.id.fl_json_viewer_container);
        btnClose = view.findViewById(R.id.btn_close);
        btnSaveAndReload = view.findViewById(R.id.btn_save_and_reload);
        btnShare = view.findViewById(R.id.btn_share);
        nsvEditor = view.findViewById(R.id.nsv_json_editor);
        // With no config yet, no listener below is attached and the page stays as inflated. Each
        // handler re-reads curConfig() at click time instead of keeping this value.
        if (curConfig() == null) return;
        // 查看线上缓存
        RelativeLayout show_cache_config = view.findViewById(R.id.rl_show_cache_config);
        show_cache_config.setOnClickListener((v) -> {
            if (curConfig().getAd_config().getCached() != null) {
                pageStatus = 2;
                showViewerAndBtn(curConfig());
            } else {
                Toast.makeText(getContext(), "没有找到本地配置", Toast.LENGTH_SHORT).show();
            }
        });
        // 查看内置配置
        RelativeLayout show_default_config = view.findViewById(R.id.rl_show_default_config);
        show_default_config.setOnClickListener((v) -> {
            if (curConfig().getAd_config().getDefault_() != null) {
                pageStatus = 1;
                showViewerAndBtn(curConfig());
            } else {
                Toast.makeText(getContext(), "没有找到内置配置", Toast.LENGTH_SHORT).show();
            }
        });

        // 监控配置编辑框
        EditText et_monitor_json_editor = view.findViewById(R.id.et_json_editor);
        // 监控开关
        RadioGroup rg_change_monitor_mode = view.findViewById(R.id.rg_change_monitor_mode);
        RadioButton rb_close_monitor = view.findViewById(R.id.rb_close_monitor);
        RadioButton rb_use_prefab_ad = view.findViewById(R.id.rb_use_prefab_ad);
        RadioButton rb_use_normal_ad = view.findViewById(R.id.rb_use_normal_ad);
        // 查看模拟配置
        RelativeLayout rl_show_monitor_config = view.findViewById(R.id.rl_show_monitor_config);
        rl_show_monitor_config.setOnClickListener((v) -> {
            // The editor is filled with a pretty-printed Gson dump of the monitor object, which is
            // the text that save-and-reload later parses back.
            if (curConfig().getAd_config().monitorAvailable()) {
                pageStatus = 3;
                showViewerAndBtn(curConfig());
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                et_monitor_json_editor.setText(gson.toJson(curConfig().getAd_config().getMonitor()));
            } else {
                Toast.makeText(getContext(), "没有找到模拟配置", Toast.LENGTH_SHORT).show();
            }
        });
        // 根据监控状态显示RadioButton选中状态，显示监控配置区域
        rb_close_monitor.setChecked(curConfig().getAd_monitor_mode() == 0);
        rb_use_prefab_ad.setChecked(curConfig().getAd_monitor_mode() == 1);
        rb_use_normal_ad.setChecked(curConfig().getAd_monitor_mode() == 2);
        rl_show_monitor_config.setVisibility(rb_close_monitor.isChecked() ? View.GONE : View.VISIBLE);
        // 把控模拟配置开关状态
        rg_change_monitor_mode.setOnCheckedChangeListener((group, checkedId) -> {
            // Turning monitoring on requires the file at monitor_file_path to exist, or the group
            // is forced back to off. That setChecked(true) fires this listener again with off
            // checked, so closeMonitor runs and the entry is hidden before this call's own
            // visibility update.
            if (!rb_close_monitor.isChecked()) {
                // 请先上传"monitor_file_path"中配置的文件
                if (CacheFileUtils.cacheFileExists(curConfig().getAd_config().getMonitor_file_path())) {
                    if (rb_use_prefab_ad.isChecked()) MediationDebugger.getInstance().usePrefabMonitor();
                    if (rb_use_normal_ad.isChecked()) MediationDebugger.getInstance().useNormalMonitor();
                } else {
                    rb_close_monitor.setChecked(true);
                    Toast.makeText(getContext(), "请先上传模拟配置再开启模拟测试", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 关闭模拟配置
                MediationDebugger.getInstance().closeMonitor();
            }
            rl_show_monitor_config.setVisibility(rb_close_monitor.isChecked() ? View.GONE : View.VISIBLE);
        });

        btnClose.setOnClickListener((v) -> {
            // With pageStatus 0, showViewerAndBtn removes the viewer and hides the editor and all
            // three buttons.
            pageStatus = 0;
            showViewerAndBtn(curConfig());
        });
        btnSaveAndReload.setOnClickListener((v) -> {
            String json = et_monitor_json_editor.getText().toString();
            try {
                // Parsing only validates the text, and the raw editor text is what gets saved.
                // Malformed JSON throws, and empty text makes Gson return null so isAvailable
                // throws; both land in the catch below as a format failure.
                ConfigResponse monitorConfig = new Gson().fromJson(json, ConfigResponse.class);
                if (monitorConfig.isAvailable()) {
                    MediationDebugger.getInstance().saveAndReloadConfig(json, new MediationDebugger.OnSaveConfigListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getContext(), "保存并重载完成", Toast.LENGTH_SHORT).show();
                            // On success the parsed object replaces the in-memory monitor config,
                            // so later opening of the editor or sharing uses the new values.
                            MediationDebugger.getInstance().getConfig().getAd_config().setMonitor(monitorConfig);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "配置不合法，无法保存", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "json格式校验失败", Toast.LENGTH_SHORT).show();
            }
        });

        btnShare.setOnClickListener((v) -> {
            String json = "", tip = "";
            // With pageStatus 0 the json stays empty and nothing is written; the share button is
            // hidden in that state.
            switch (pageStatus) {
                case 1:
                    json = curConfig().getAd_config().getDefault_().toJson();
                    tip = "内置配置";
                    break;
                case 2:
                    json = curConfig().getAd_config().getCached().toJson();
                    tip = "本地配置";
                    break;
                case 3:
                    json = curConfig().getAd_config().getMonitor().toJson();
                    tip = "模拟配置";
                    break;
            }
            if (!TextUtils.isEmpty(json)) {
                String finalTip = tip;
                // The write runs on CacheFileUtils' background thread and both callbacks arrive on
                // the main thread, where requireContext() throws if the fragment was detached in
                // the meantime.
                CacheFileUtils.writeAllContentToFileByPathAsync(CacheFileUtils.getCacheJsonFilePathByType(requireContext(), pageStatus), json, new CacheFileUtils.WriteFileCallback() {
                    @Override
                    public void onError() {
                        Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(File file) {
                        // When MediaMetadataRetriever cannot read the path as media and throws,
                        // getMimeType falls back to text/plain.
                        String mimeType = getMimeType(file.getPath());
                        Log.d(MediationDebugger.TAG, "share_file_path = " + file.getPath());
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // getUriForFile throws IllegalArgumentException unless a FileProvider with
                        // the package name plus ".debugger.provider" as authority is declared and
                        // its paths cover the cache directory.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".debugger.provider", file));
                        intent.setType(mimeType);
                        startActivitySafely(AdJsonFragment.this, Intent.createChooser(intent, finalTip));
                    }
                });
            }
        });
    }

    // SafeDK 拦截的 startActivity：记录调用并做品牌安全检测后再启动
    private static void startActivitySafely(AdJsonFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/unity3d/ads/plugins/debugger/AdJsonFragment;->startActivity(Landroid/content/Intent;)V");
        // The null check comes after logging, so a null intent is logged but never passed to
        // detectAdClick or startActivity.
        if (intent == null) return;
        BrandSafetyUtils.detectAdClick(intent, "com.unity3d.ads");
        fragment.startActivity(intent);
    }


    /**
     * A null path or any RuntimeException from the retriever yields text/plain; otherwise the
     * retriever's MIME metadata is returned. The retriever is released in every case, and release
     * failures are ignored.
     */
    private String getMimeType(String path) {
        if (path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException ex) {
                return "text/plain";
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            return "text/plain";
        }
    }


    private JSonViewerFragment getViewerFragment() {
        // The tag matches the one used when adding the viewer in showViewerAndBtn, which is how an
        // existing viewer is found and removed.
        return (JSonViewerFragment) getChildFragmentManager().findFragmentByTag("JSONVIEWER");
    }

    // 根据当前状态确定viewer和btnClose btnSaveAndReload的展示状态
    private void showViewerAndBtn(MediationConfigData config) {
        // The old viewer is removed and any new one added in the same transaction, so switching
        // between states 1 and 2 never leaves two viewers. A null config, as passed from
        // onBackPressed, only tears down. Container, editor and button visibility follow from
        // pageStatus alone.
        JSonViewerFragment viewer = getViewerFragment();
        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();
        if (viewer != null) ft.remove(viewer);
        if (config != null) {
            if (pageStatus == 1 || pageStatus == 2) {
                String json = "";
                if (pageStatus == 1) json = config.getAd_config().getDefault_().toJson();
                if (pageStatus == 2) json = config.getAd_config().getCached().toJson();
                viewer = JSonViewerFragment.Companion.newInstance(json, -1, true, null);
                // !important container view need have id
                ft.add(R.id.fl_json_viewer_container, viewer, "JSONVIEWER");
            }
        }
        // commit is scheduled rather than run immediately, so the visibility changes below take
        // effect before the fragment swap does.
        ft.commit();
        viewerContainer.setVisibility((pageStatus == 1 || pageStatus == 2) ? View.VISIBLE : View.GONE);
        nsvEditor.setVisibility(pageStatus == 3 ? View.VISIBLE : View.GONE);
        btnClose.setVisibility(pageStatus != 0 ? View.VISIBLE : View.GONE);
        btnShare.setVisibility(pageStatus != 0 ? View.VISIBLE : View.GONE);
        btnSaveAndReload.setVisibility(pageStatus == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false when back was consumed by returning to the list from the viewer or the editor,
     * and true when the host may handle back itself.
     */
    public boolean onBackPressed() {
        JSonViewerFragment viewer = getViewerFragment();
        if (viewer != null && viewer.isVisible()) {
            pageStatus = 0;
            showViewerAndBtn(null);
            return false;
        }
        // A visible editor means state 3 is open; passing null makes showViewerAndBtn hide
        // everything without building a viewer.
        if (nsvEditor != null && nsvEditor.getVisibility() == View.VISIBLE) {
            pageStatus = 0;
            showViewerAndBtn(null);
            return false;
        }
        return true;
    }

    private MediationConfigData curConfig() {
        // Reads MediationDebugger's shared config on every call; it can be null, which
        // onViewCreated checks only once.
        return MediationDebugger.getInstance().getConfig();
    }
}
