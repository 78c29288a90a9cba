// Stand-in for the DownloadX downloader (not served): the members UpdateDialog calls, doing the
// download for real over OkHttp with its progress as a Flow of states.
package zlc.season.downloadx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * A single OkHttp GET on an IO coroutine, begun only by start(), writes the body to
 * savePath/saveName and reports through state(): Downloading after each buffer, then Succeed, or
 * Failed keeping the last progress.
 */
class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    fun percent(): Double = if (totalSize <= 0) 0.0 else downloadSize * 100.0 / totalSize
}

open class State(val progress: Progress) {
    class None : State(Progress())
    class Downloading(progress: Progress) : State(progress)
    class Succeed(progress: Progress) : State(progress)
    class Failed(progress: Progress) : State(progress)
}

class DownloadTask(private val scope: CoroutineScope, val url: String, val file: File) {
    private val state = MutableStateFlow<State>(State.None())

    fun state(): StateFlow<State> = state

    fun start() {
        scope.launch(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body ?: error("empty body")
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    val total = body.contentLength()
                    file.parentFile?.mkdirs()
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                state.value = State.Downloading(Progress(done, total))
                            }
                        }
                    }
                    state.value = State.Succeed(Progress(done, if (total > 0) total else done))
                }
            } catch (e: Exception) {
                state.value = State.Failed(state.value.progress)
            }
        }
    }
}

fun CoroutineScope.download(url: String, saveName: String, savePath: String): DownloadTask =
    DownloadTask(this, url, File(savePath, saveName))
