package shake

import app.feedback.shake.ShakeController

/** The shake controller the feedback module sets up. */
object ShakeControllerHolder {
    lateinit var shakeController: ShakeController
}
