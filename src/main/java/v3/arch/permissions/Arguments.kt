/*
 * Holds dialog text, a theme id and an optional Bundle of extras, with setters on set that each
 * return set so calls chain, and infix String writers that fill the extras. The readers fall back
 * to their defaults when extras is absent.
 */
package v3.arch.permissions

import android.os.Bundle

data class Arguments(
    var title: String? = null,
    var positive: String? = null,
    var negative: String? = null,
    var description: String? = null,
    var extras: Bundle? = null,
    var theme: Int = 0
) {
    infix fun set.title(title: String): set {
        this@Arguments.title = title
        return set
    }

    infix fun set.positive(positive: String): set {
        this@Arguments.positive = positive
        return set
    }

    infix fun set.negative(negative: String): set {
        this@Arguments.negative = negative
        return set
    }

    fun set.description(description: String): set {
        this@Arguments.description = description
        return set
    }

    /**
     * Creates and stores the Bundle before running block, so writes inside it persist even when
     * extras was null.
     */
    fun set.extras(block: Bundle.() -> Unit): set {
        val extras = this@Arguments.extras ?: Bundle()
        this@Arguments.extras = extras
        extras.block()
        return set
    }

    /**
     * As a member extension this wins over the standard to inside Arguments scope, so "k" to 5
     * writes into extras rather than building a Pair.
     */
    infix fun String.to(that: Int) {
        (extras ?: Bundle().also { extras = it }).apply {
            putInt(this@to, that)
        }
    }

    infix fun String.to(that: String) {
        (extras ?: Bundle().also { extras = it }).apply {
            putString(this@to, that)
        }
    }

    /**
     * Returns def both when extras is null and when the key is missing.
     */
    fun getIntExtra(key: String, def: Int = 0): Int {
        return extras?.getInt(key, def) ?: def
    }

    fun getStringExtra(key: String, def: String? = null): String? {
        return extras?.getString(key, def) ?: def
    }

    fun set.theme(themeId: Int): set {
        this@Arguments.theme = themeId
        return set
    }
}
