/*
 * Stand-in (README: Stand-ins): the lifecycle library's mutable live data under the obfuscated name KeysetManager uses; k posts a value.
 */
package androidx.lifecycle

class H_2 : MutableLiveData<Any?>() {
    fun k(value: Any?) = postValue(value)
}
