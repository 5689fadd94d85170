/*
 * Wraps one value whose type is fixed by kind: an OkHttp client with a disk cache, an application
 * context, a Picasso memory cache, content-receiving data, a header list, accessibility collection
 * info, or an activity that result callbacks report to. Constructors pick the kind and build the
 * value, and most methods cast value to the type their kind needs, so calling one meant for
 * another kind throws ClassCastException. Header methods share one list where names and values
 * alternate, and the callbacks hand each outcome to the activity's UI thread.
 */
package app.shop

import android.animation.Animator
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.view.ContentInfo
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.TextView
import app.shop.callbacks.DispatchRunnable
import app.shop.callbacks.ResultCallback
import app.shop.callbacks.UiUpdateTask
import app.shop.callbacks.UiUpdateTask2
import app.tasks.TaskRunnable
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import com.telvario.shop.CartActivity
import com.telvario.shop.FavoritesActivity
import com.telvario.shop.PaymentActivity
import com.telvario.shop.SelectReviewProductActivity
import com.telvario.shop.UserReviewsActivity
import com.telvario.shop.WriteReviewActivity
import java.io.File
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class TaggedWrapper(@JvmField val kind: Int, @JvmField var value: Any?) : ResultCallback, I.e_2, I.g_2 {

    /**
     * Kind 10 builds an HTTP client with a disk cache, kind 20 keeps the application context, and
     * any other kind builds a memory cache sized from the heap.
     */
    constructor(context: Context, type: Int) : this(type, null) {
        when (type) {
            10 -> {
                // touches the helper class so its static state is initialized
                G0.G_2.a
                val cacheDir = File(context.applicationContext.cacheDir, "picasso-cache")
                if (!cacheDir.exists()) cacheDir.mkdirs()
                // 5 MiB is kept as the size when StatFs rejects the path.
                var size = 5242880L
                try {
                    val statFs = StatFs(cacheDir.absolutePath)
                    // Takes 2% of the volume; a 16 GiB volume gives about 327 MiB before clamping.
                    size = statFs.blockCountLong * statFs.blockSizeLong / 50L
                } catch (e: IllegalArgumentException) {
                }
                // Clamps the size to between 5 MiB and 50 MiB, so the 327 MiB example becomes
                // 52428800 bytes.
                size = Math.max(Math.min(size, 52428800L), 5242880L)
                val builder = OkHttpClient.Builder()
                builder.cache(okhttp3.Cache(cacheDir, size))
                value = builder.build()
            }
            20 -> {
                value = context.applicationContext
            }
            else -> {
                // touches the helper class so its static state is initialized
                G0.G_2.a
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Apps that request a large heap size the cache from the larger memory class.
                val largeHeap = (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0
                val memoryClass = if (largeHeap) activityManager.largeMemoryClass else activityManager.memoryClass
                val memoryInBytes = memoryClass * 1024L * 1024L
                // One seventh of the heap; a 256 MB memory class gives 268435456 / 7 = 38347922
                // bytes.
                val bytes = (memoryInBytes / 7L).toInt()
                value = com.squareup.picasso.LruCache(bytes)
            }
        }
    }

    constructor(clip: ClipData, source: Int) : this(11, null) {
        value = I.d_2.d(clip, source)
    }

    constructor(contentInfo: ContentInfo) : this(12, null) {
        value = contentInfo
    }

    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) : this(15, null) {
        value = if (Build.VERSION.SDK_INT >= 25) {
            L.f(contentUri, description, linkUri)
        } else {
            F0.m_2(contentUri, description, linkUri, 2)
        }
    }

    constructor(target: TextView) : this(17, null) {
        value = R.g_2(target)
    }

    constructor(input: EditText) : this(16, null) {
        value = F.c_2(input)
    }

    constructor(type: Int) : this(type, null) {
        when (type) {
            2 -> {
                // This plain object is the lock that syncBarrier enters.
                value = Any()
                Handler(Looper.getMainLooper(), B0.e_2(this))
            }
            14 -> {
                value = if (Build.VERSION.SDK_INT >= 26) {
                    J.n_2(this)
                } else {
                    J.m_2(this)
                }
            }
            26 -> {
                value = ConnectionPool()
            }
            27 -> {
                // Names sit at even indexes and their values at the following odd ones.
                value = ArrayList<String>(20)
            }
            else -> {
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreMessage(message: String) {
    }

    /**
     * The getters here read value as a ContentInfo, while j, c and a need value to hold a
     * ContentInfo.Builder instead.
     */
    override fun d(): Int {
        return (value as ContentInfo).source
    }

    override fun h(): Int {
        return (value as ContentInfo).flags
    }

    override fun j(flags: Int) {
        I.d_2.g(value as ContentInfo.Builder, flags)
    }

    override fun c(uri: Uri?) {
        I.d_2.h(value as ContentInfo.Builder, uri)
    }

    override fun i(): ContentInfo {
        return value as ContentInfo
    }

    override fun e(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun a(extras: Bundle?) {
        I.d_2.i(value as ContentInfo.Builder, extras)
    }

    override fun f(): I.h_2 {
        // The built ContentInfo goes into a new kind-12 wrapper; this wrapper keeps holding the
        // builder.
        val contentInfo = (value as ContentInfo.Builder).build()
        return I.h_2(TaggedWrapper(contentInfo))
    }

    override fun toString(): String {
        when (kind) {
            12 -> {
                return "ContentInfoCompat{${value as ContentInfo}}"
            }
            19 -> {
                return "<${value as String}>"
            }
            else -> {
                return super.toString()
            }
        }
    }

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    fun syncBarrier() {
        // The empty block only takes and releases value's monitor, so it waits until any thread
        // holding that lock lets go; a null value throws at the !!.
        synchronized(value!!) { }
    }

    fun getValueByName(key: String): String? {
        val headers = value as ArrayList<String>
        // names and values alternate, so walk the names from the last one back
        for (i in headers.size - 2 downTo 0 step 2) {
            if (key.equals(headers[i], ignoreCase = true)) {
                return headers[i + 1]
            }
        }
        return null
    }

    fun addPair(key: String, value: String) {
        val headers = this.value as ArrayList<String>
        headers.add(key)
        // Only the value is trimmed; the name is stored as given.
        headers.add(value.trim())
    }

    fun parseAndAddHeader(line: String) {
        // Searching from index 1 lets a name start with a colon: ":path:/x" gives name ":path" and
        // value "/x", and "Host: a" gives "Host" and "a".
        var index = line.indexOf(':', 1)
        if (index != -1) {
            addPair(line.substring(0, index), line.substring(index + 1))
        } else if (line[0] == ':') {
            addPair("", line.substring(1))
        } else {
            addPair("", line)
        }
    }

    fun removePair(key: String) {
        val headers = value as ArrayList<String>
        var i = 0
        while (i < headers.size) {
            if (key.equals(headers[i], ignoreCase = true)) {
                headers.removeAt(i)
                headers.removeAt(i)
                // Both entries of the pair are gone, so stepping back 2 lets the following += 2
                // land on the same index, which now holds the next pair.
                i -= 2
            }
            i += 2
        }
    }

    fun toHeaders(): okhttp3.Headers {
        val namesAndValues = value as ArrayList<String>
        // The alternating list is passed as is, so the Headers gets the pairs in insertion order.
        val array = namesAndValues.toTypedArray()
        return okhttp3.Headers.headersOf(*array)
    }

    fun createAccessibilityNodeInfo(virtualViewId: Int): J.l_2? {
        return null
    }

    fun findFocus(focus: Int): J.l_2? {
        return null
    }

    override fun onError(msg: String) {
        // Kind 5 drops errors and kind 7 only logs them; the others post a task through
        // runOnUiThread, so the activity is updated on its main thread whichever thread reports.
        when (kind) {
            3 -> {
                (value as CartActivity).runOnUiThread(TaskRunnable(6, this))
            }
            4 -> {
                (value as FavoritesActivity).runOnUiThread(TaskRunnable(9, this))
            }
            5 -> {
            }
            6 -> {
                (value as SelectReviewProductActivity).runOnUiThread(UiUpdateTask(this, 1, msg))
            }
            7 -> Log.e("STOREFRONT_REVIEWS", "load error: $msg")
            else -> {
                (value as WriteReviewActivity).runOnUiThread(UiUpdateTask(this, 5, msg))
            }
        }
    }

    override fun onSuccess(result: Any?) {
        // The result type depends on kind: a JSONArray for 3, 6 and 7, a JSONObject for 4 and 5,
        // and it is unused for any other kind.
        when (kind) {
            3 -> {
                val cart = result as JSONArray
                (value as CartActivity).runOnUiThread(UiUpdateTask2(this, 3, cart))
            }
            4 -> {
                val favorite = result as JSONObject
                (value as FavoritesActivity).runOnUiThread(UiUpdateTask2(this, 5, favorite))
            }
            5 -> {
                val paymentStatus = result as JSONObject
                ((value as DispatchRunnable).target as PaymentActivity).runOnUiThread(UiUpdateTask2(this, 21, paymentStatus))
            }
            6 -> {
                val products = result as JSONArray
                (value as SelectReviewProductActivity).runOnUiThread(UiUpdateTask(this, 0, products))
            }
            7 -> {
                val reviews = result as JSONArray
                (value as UserReviewsActivity).runOnUiThread(UiUpdateTask(this, 4, reviews))
            }
            else -> {
                (value as WriteReviewActivity).runOnUiThread(TaskRunnable(20, this))
            }
        }
    }

    companion object {
        @JvmField
        var sharedInstance: TaggedWrapper? = null

        @JvmStatic
        fun obtainCollectionItem(selected: Boolean, rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int): TaggedWrapper {
            val itemInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
            // The item is never marked as a heading, and the wrapper is kind 13.
            return TaggedWrapper(13, itemInfo)
        }
    }
}
