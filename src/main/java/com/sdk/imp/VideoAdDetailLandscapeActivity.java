package com.sdk.imp;

/**
 * The end card of a landscape video: VideoAdDetailActivity, held in landscape by the manifest.
 */
public class VideoAdDetailLandscapeActivity extends VideoAdDetailActivity {
}
