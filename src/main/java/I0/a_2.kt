package I0

import androidx.activity.ComponentActivity
import androidx.lifecycle.D
import androidx.lifecycle.E_2
import androidx.lifecycle.F_2
import androidx.lifecycle.G_2
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * kind decides which invoke overload is used and what target is cast to.
 */
class a_2(@JvmField val kind: Int, @JvmField val target: Any?) : Function0<Any?>, Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {

    constructor(loader: Function0<Any?>) : this(4, loader)

    override fun invoke(): Any? {
        when (kind) {
            3 -> {
                val owner = target as ComponentActivity
                val initializers = ArrayList<V.d_2>()
                initializers.add(V.d_2())
                val initializerArray = initializers.toTypedArray()
                val store: G_2 = owner.c()
                val extras: V.b = owner.a()
                val viewModels = store.a
                // Reused only when the stored entry is already a D; otherwise a new one replaces
                // it under the same key.
                var viewModel = viewModels["androidx.lifecycle.internal.SavedStateHandlesVM"] as E_2?
                if (viewModel !is D) {
                    val creationExtras = LinkedHashMap<Any?, Any?>()
                    creationExtras.putAll(extras.a)
                    creationExtras[F_2.b] = "androidx.lifecycle.internal.SavedStateHandlesVM"
                    val created: E_2 = try {
                        var found: E_2? = null
                        for (initializer in initializerArray) {
                            if (D::class.java == D::class.java) {
                                found = D()
                            }
                        }
                        found ?: throw IllegalArgumentException("No initializer set for given class " + D::class.java.name)
                    } catch (e: AbstractMethodError) {
                        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                    }
                    // a replaced view model is cleared
                    val previous = viewModels.put("androidx.lifecycle.internal.SavedStateHandlesVM", created) as E_2?
                    previous?.a()
                    viewModel = created
                }
                return viewModel as D
            }
            else -> {
                // Only SSLPeerUnverifiedException turns into an empty list; any other exception
                // from the loader propagates.
                try {
                    return (target as Function0<*>).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    return emptyList<Any?>()
                }
            }
        }
    }

    override fun invoke(sequence: Any?, startIndex: Any?): Any? {
        // Finds the first character from the target set at or after startIndex, e.g. set [',',
        // ';'] in "a,b" from 0 gives (1, 1); returns null when none is found.
        val index = (sequence as CharSequence).indexOfAny(target as CharArray, (startIndex as Number).toInt(), false)
        if (index < 0) {
            return null
        }
        return Pair(index, 1)
    }

    override fun invoke(keyOrValue: Any?): Any? {
        when (kind) {
            0 -> {
                // Prevents endless recursion when a collection contains itself.
                if (keyOrValue === target) {
                    return "(this Collection)"
                }
                return keyOrValue.toString()
            }
            2 -> {
                val range = keyOrValue as IntRange
                // IntRange is inclusive, so last + 1 is the end; range 2..4 of "abcdef" gives
                // "cde".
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
