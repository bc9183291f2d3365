/*
 * Stand-in for the Flutter engine (README: Stand-ins): it holds the Dart executor whose messenger
 * carries the platform channels. No Dart VM runs.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
}
