/*
 * Compares two nullable strings: null equals only null, and ignoreCase chooses a case-insensitive
 * comparison.
 */
package kotlin.b

internal open class i : h() {
    companion object {
        @JvmStatic
        fun a(first: String?, second: String?, ignoreCase: Boolean): Boolean {
            return if (first == null) second == null else if (!ignoreCase) first.equals(second) else first.equals(second, true)
        }
    }
}
