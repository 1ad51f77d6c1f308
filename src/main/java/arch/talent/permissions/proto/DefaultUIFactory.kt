/*
 * Builds Bundles for the default permission rationale window's UI controller, storing title,
 * rationale, button texts and theme under fixed string keys that the reader must match.
 */
@file:JvmName("DefaultUIFactory")

package arch.talent.permissions.proto

import android.os.Bundle

/** 默认权限请求/解释窗口的UI控制器 的配置 的 bundle工厂 */

fun toDefaultRationBundle(title: String, ration: String) : Bundle = Bundle().apply {
    putString("key_title", title)
    putString("key_rationale", ration)
}

/**
 * JvmOverloads gives Java callers overloads without the defaulted leading strings; themeId has no
 * default, so it is always required.
 */
@JvmOverloads
fun toDefaultRationBundle(
    title : String? = null,
    positive : String? = null,
    negative : String? = null,
    ration : String? = null,
    themeId : Int
) : Bundle = Bundle().apply {
    // Null arguments are still put, so each key exists even when its value is null.
    putString("key_title", title)
    putString("key_positive", positive)
    putString("key_negative", negative)
    putString("key_rationale", ration)
    putInt("key_theme", themeId)
}
