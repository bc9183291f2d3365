/*
 * Gathers helpers around an Int type tag. Companion functions find a native library inside the
 * app's base and split APKs, draw a one-segment Path, or map a picker mode to a MIME pattern. The
 * instance methods implement several listener and factory interfaces, most with empty or fixed
 * results. getApkPaths feeds both library searches: listNativeLibraryAbis reports every ABI folder
 * holding the library, and findNativeLibrary returns the first matching zip entry for a preferred
 * ABI list. The constructor's type decides what the secondary constructor, onEvent and toString
 * do.
 */
package app.util

import android.content.Context
import android.graphics.Path
import android.os.Build
import android.view.View
import app.base.Component
import app.common.EmptyStyle
import app.db.OpenHelper
import app.db.OpenHelperConfiguration
import app.db.OpenHelperFactory
import app.db.framework.DatabaseOpenHelper
import app.event.EventListener
import app.holder.ValueHolder
import app.log.Logger
import app.style.Style
import app.style.StyleResolver
import app.view.PlatformScrollFeedback
import app.view.ScrollFeedbackListener
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import java.util.regex.Pattern

/**
 * type is fixed at construction, and the shown members test only the values 1, 18 and 22.
 */
open class ApkLibFinder(val type: Int) : Component, StyleResolver, OpenHelperFactory, ScrollFeedbackListener, EventListener {

    constructor(view: View, type: Int) : this(type) {
        when (type) {
            // Type 18 builds a PlatformScrollFeedback with type 17 on Android R and newer, and a
            // nested ApkLibFinder with type 17 on older versions.
            18 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PlatformScrollFeedback(view, 17)
            } else {
                // With type 17 the nested constructor takes the empty else branch, so the
                // recursion stops after one level.
                ApkLibFinder(view, 17)
            }
            else -> {}
        }
    }

    companion object {
        @Volatile
        var instance: ApkLibFinder? = null

        /**
         * Returns the distinct ABI folder names under lib/ that hold libs, gathered from the base
         * and split APKs. For example, entry lib/arm64-v8a/libfoo.so with libName libfoo.so yields
         * arm64-v8a. libName is placed into the regex unescaped. APKs that fail to open are skipped.
         * The array's order follows the HashSet.
         */
        fun listNativeLibraryAbis(context: Context, libName: String): Array<String> {
            val separator = File.separatorChar
            // The character class excludes the separator, so group 1 is exactly one folder, and
            // matches() needs the whole entry name, so lib/x/y/libName is not counted.
            val pattern = Pattern.compile("lib" + separator + "([^\\" + separator + "]*)" + separator + libName)
            // The set drops an ABI that appears in both the base APK and a split.
            val unique = HashSet<String>()

            for (apk in getApkPaths(context)) {
                val libApkFile: ZipFile
                try {
                    libApkFile = ZipFile(File(apk), ZipFile.OPEN_READ)
                } catch (_: IOException) {
                    continue
                }
                val entries = libApkFile.entries()

                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        unique.add(matcher.group(1))
                    }
                }
                // Each APK is closed once its entries have been scanned.
                libApkFile.close()
            }

            return unique.toTypedArray()
        }

        /**
         * Returns sourceDir first and then the splits, so a base plus two splits gives three
         * paths. splitSourceDirs is null when the app has no splits.
         */
        fun getApkPaths(context: Context): Array<String> {
            val info = context.applicationInfo
            val splitDirs = info.splitSourceDirs
            return if (splitDirs != null && splitDirs.isNotEmpty()) {
                arrayOf(info.sourceDir, *splitDirs)
            } else {
                arrayOf(info.sourceDir)
            }
        }

        /**
         * APKs are searched in getApkPaths order and ABIs in the order of abis, so earlier ABIs
         * take priority and the first hit wins. On a hit the ZipFile is left open inside the
         * returned holder, and the caller must close it. Returns null when no APK holds the
         * library.
         */
        fun findNativeLibrary(context: Context, abis: Array<String>, libName: String, logger: Logger): ValueHolder? {
            for (apk in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                // Opening the APK is retried a few times before it is skipped.
                for (attempt in 0..4) {
                    try {
                        // On success break keeps zipFile set. If all five opens fail it stays null
                        // and the APK is skipped.
                        zipFile = ZipFile(File(apk), ZipFile.OPEN_READ)
                        break
                    } catch (_: IOException) {
                        continue
                    }
                }
                if (zipFile != null) {
                    for (attempt in 0..4) {
                        for (abi in abis) {
                            // Zip entry names use '/', which matches File.separatorChar on
                            // Android.
                            val libPath =
                                "lib" + File.separatorChar + abi + File.separatorChar + libName
                            logger.log("Looking for %s in APK %s...", libPath, apk)

                            val entry = zipFile.getEntry(libPath)
                            if (entry != null) {
                                // The open ZipFile goes in first and the found entry in second.
                                val result = ValueHolder(3)
                                result.first = zipFile
                                result.second = entry
                                return result
                            }
                        }
                    }

                    try {
                        // Reached only when no ABI matched in this APK. A failure to close is
                        // ignored so the search moves on to the next APK.
                        zipFile.close()
                    } catch (_: IOException) {
                    }
                }
            }

            return null
        }

        /**
         * A null argument is ignored and only IOException is swallowed, so other exceptions from
         * close still propagate.
         */
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (_: IOException) {
                }
            }
        }

        /**
         * Builds a single straight segment from (x0, y0) to (x1, y1).
         */
        fun createLine(x0: Float, y0: Float, x1: Float, y1: Float): Path {
            val path = Path()
            path.moveTo(x0, y0)
            path.lineTo(x1, y1)
            return path
        }

        fun toMimeType(mode: String): String? {
            return when (mode) {
                "audio" -> "audio/*"
                "video" -> "video/*"
                "image" -> "image/*"
                "media" -> "media"
                "dir" -> "dir"
                "any", "custom" -> "*/*"
                else -> null
            }
        }
    }

    override fun resolveStyle(values: String): Style {
        // The same EmptyStyle instance comes back whatever values holds.
        return EmptyStyle.INSTANCE
    }

    private fun dispatch(field: Int, field2: Any?) {}

    override fun onEvent(code: Int, payload: Any?) {
        // Type 1 ignores every event. Other types cast payload to Throwable? for codes 6, 7 and 8,
        // so a non-null payload of another type throws ClassCastException.
        when (type) {
            1 -> {}
            else -> if (code == 6 || code == 7 || code == 8) {
                val localError = payload as Throwable?
            }
        }
    }

    override fun onScrollProgress(dx: Int, dy: Int, scrollX: Int, scrollY: Int) {}

    override fun onScrollLimit(dx: Int, dy: Int, px: Int, isOver: Boolean) {}

    /**
     * Builds a DatabaseOpenHelper straight from the configuration's context, name, callback and
     * noBackupDirectory.
     */
    override fun createConfig(configuration: OpenHelperConfiguration): OpenHelper {
        return DatabaseOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.noBackupDirectory
        )
    }

    override fun toString(): String {
        return when (type) {
            // Type 22 prints as HV, and every other type uses Any's default text.
            22 -> "HV"
            else -> super.toString()
        }
    }
}
