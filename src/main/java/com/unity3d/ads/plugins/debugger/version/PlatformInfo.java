/*
 * Version record for one ad platform: its name, a PlatformType and up to three version strings.
 * The private constructor means an instance can only be made through the three factories, and each
 * factory fixes the type and leaves null the version that type lacks. The setters are
 * package-private, so only code in this package, such as VersionsCollectorCore, can update an
 * instance after it is created.
 */
package com.unity3d.ads.plugins.debugger.version;

public class PlatformInfo {
    /**
     * Final, so the name given at creation, which VersionsCollectorCore also uses as the map key,
     * cannot drift from that key.
     */
    private final String name;
    private PlatformType type;
    private String sdkVersion;
    private String pluginVersion;
    private String adapterVersion;

    private PlatformInfo(String name, PlatformType type, String sdkVersion, String pluginVersion, String adapterVersion){
        this.name = name;
        this.type = type;
        this.sdkVersion = sdkVersion;
        this.pluginVersion = pluginVersion;
        this.adapterVersion = adapterVersion;
    }

    public static PlatformInfo ofAdapter(String name, String sdkVersion, String adapterVersion){
        return new PlatformInfo(name, PlatformType.MAX_ADAPTER, sdkVersion, null, adapterVersion);
    }

    public static PlatformInfo ofBothMaxAndPlugin(String name, String sdkVersion, String pluginVersion, String adapterVersion){
        return new PlatformInfo(name, PlatformType.BOTH, sdkVersion, pluginVersion, adapterVersion);
    }

    /**
     * SELF_HOST entries start with a null adapter version until VersionsCollectorCore records one.
     */
    public static PlatformInfo ofPlugin(String name, String sdkVersion, String pluginVersion){
        return new PlatformInfo(name, PlatformType.SELF_HOST, sdkVersion, pluginVersion, null);
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }

    public String getName() {
        return name;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public PlatformType getType() {
        return type;
    }

    void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    void setType(PlatformType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Null versions print as 'null' inside the quotes, for example adapterVersion='null'.
        return "PlatformInfo{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", pluginVersion='" + pluginVersion + '\'' +
                ", adapterVersion='" + adapterVersion + '\'' +
                '}';
    }
}
