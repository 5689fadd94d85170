/*
 * One small callable whose behaviour is chosen by kind, reading target as a list loader, a set of
 * delimiter characters, a string or an object to flag. The no-argument form loads a list, the
 * two-argument form finds the next delimiter, and the one-argument form formats an element, slices
 * a string or sets a flag.
 */
package I0

import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import javax.net.ssl.SSLPeerUnverifiedException

class a_2(@JvmField val kind: Int, @JvmField val target: Any?) : Function0<Any?>, Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {

    constructor(loader: Function0<Any?>) : this(4, loader)

    override fun invoke(): Any? {
        when (kind) {
            else -> {
                try {
                    return (target as Function0<*>).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    // A peer that fails certificate verification gives an empty list instead of an
                    // exception.
                    return emptyList<Any?>()
                }
            }
        }
    }

    override fun invoke(sequence: Any?, startIndex: Any?): Any? {
        val index = (sequence as CharSequence).indexOfAny(target as CharArray, (startIndex as Number).toInt(), false)
        if (index < 0) {
            return null
        }
        // Each delimiter is one character, so the length is always 1; "a,b" with ',' from 0 gives
        // (1, 1).
        return Pair(index, 1)
    }

    override fun invoke(keyOrValue: Any?): Any? {
        when (kind) {
            0 -> {
                if (keyOrValue === target) {
                    // Keeps a collection that contains itself from printing itself.
                    return "(this Collection)"
                }
                return keyOrValue.toString()
            }
            2 -> {
                val range = keyOrValue as IntRange
                // IntRange is inclusive, so last + 1 is the exclusive end; 1..3 on "hello" gives
                // "ell".
                return (target as String).subSequence(range.first, range.last + 1).toString()
            }
            else -> {
                // touches the utility class so its static state is initialized
                c1.b.a
                (target as d1.i_2).j = true
                return Unit
            }
        }
    }
}
