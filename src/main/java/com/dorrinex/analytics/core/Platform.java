package com.dorrinex.analytics.core;

/** The analytics backends that AnalyticsService fans out to. */
public enum Platform {
    Firebase,
    ThinkingData
}
