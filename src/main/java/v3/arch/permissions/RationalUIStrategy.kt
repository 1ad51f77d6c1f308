package v3.arch.permissions

/**
 * Whether the rationale is shown before a request, given the calls and the rationales shown so
 * far in this chain.
 */
fun interface RationalUIStrategy {
    fun shouldRational(chain: Chain, calls: Int, rationales: Int): Boolean
}

/**
 * With automatic rationale (flag 0x20), shown until the chain's maximum rationale count.
 */
internal object DefaultRationalStrategy : RationalUIStrategy {
    override fun shouldRational(chain: Chain, calls: Int, rationales: Int): Boolean {
        return (chain.flag and 0x20) != 0 && rationales < chain.mMaxRationaleCount
    }
}
