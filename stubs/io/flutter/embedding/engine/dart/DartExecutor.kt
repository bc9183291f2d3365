/*
 * Stand-in for the Flutter engine's DartExecutor (README: Stand-ins): only its messenger.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
