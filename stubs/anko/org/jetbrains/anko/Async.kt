// Stand-in for the two calls this app makes of Anko (org.jetbrains.anko), which no registry serves:
// doAsync runs its block on a background thread, and uiThread hands a block back to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val owner: T)

private val backgroundExecutor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> =
    backgroundExecutor.submit { AnkoAsyncContext(this).task() }

fun <T> AnkoAsyncContext<T>.uiThread(block: (T) -> Unit) {
    // This stub always posts, while Anko's uiThread runs the block at once on the main thread.
    Handler(Looper.getMainLooper()).post { block(owner) }
}
