/*
 * Implements several unrelated callback interfaces in one class, and picks the behaviour of each
 * by the kind number fixed at construction. onApplyWindowInsets pads a view for the system bars or
 * the keyboard. b builds Tink primitives from several typed key classes. createHandler chooses one
 * of three classes built from the same context and config. onMethodCall answers one Flutter
 * channel method. a calls one of target's methods. Each method switches on kind separately, and an
 * unmatched kind falls to that method's else branch, so kind must match the interface the instance
 * is registered as.
 */
package G4

import android.content.Context
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KmsClients
import com.zoho.healthgrid.medscribe.MedscribeApplication
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.GeneralSecurityException
import javax.crypto.spec.SecretKeySpec

class DispatchHandler(val kind: Int) : OnApplyWindowInsetsListener, M0.v_2, MethodChannel.MethodCallHandler,
    com.google.android.material.textfield.y_2, p3.y_2 {


    /**
     * Kinds 12, 13 and 14 pass value to target.a, c and f respectively. Kind 15 calls b, and every
     * other kind calls e. flag is never read.
     */
    override fun a(target: M0.u_2, value: M0.w_2, flag: Boolean) {
        when (kind) {
            12 -> target.a(value)
            13 -> target.c(value)
            14 -> target.f(value)
            15 -> target.b()
            else -> target.e()
        }
    }

    @Throws(GeneralSecurityException::class)
    override fun b(key: E5.h_2): Any {
        // Each kind casts key to a different key class, so a key of the wrong class fails with
        // ClassCastException before any check in the branch runs.
        when (kind) {
            22 -> {
                val params = (key as p3.h_2).f
                p3.h_2.b0(params)
                val keyId = params.f
                val primitive = p3.a_2.d.a(Aead::class.java, params.a).a(params.c) as Aead
                val prefixType = params.e
                // The output prefix depends on the key's prefix type
                val prefix = when (prefixType.ordinal) {
                    // Ordinals 2 and 4 build the prefix the same way, and ordinal 3 ignores keyId.
                    // Ordinal 0 and anything above 4 reach the throw below.
                    1 -> p3.p.b(keyId).b()
                    2 -> p3.p.a(keyId).b()
                    3 -> p3.p.a.b()
                    4 -> p3.p.a(keyId).b()
                    else -> throw GeneralSecurityException("unknown output prefix type $prefixType")
                }
                return i3.l_2(primitive, prefix)
            }
            23 -> {
                // Kind 23 pairs a cipher built from one key's bytes with an HMAC built from a
                // second key's bytes, and both use the same tag size.
                val typedKey = key as h3.e_2
                val cipher = v3.a_2((typedKey.g.e as w3.a_2).b(), typedKey.f.c)
                val params = typedKey.f
                // The Mac algorithm name is formed by putting HMAC before the params' hash value.
                // For example, a value of SHA256 gives HMACSHA256, which is a standard JCA Mac
                // name.
                val hmacAlgorithm = "HMAC${params.f}"
                val hmacKeyBytes = (typedKey.h.e as w3.a_2).b()
                val mac = v3.m_2(hmacAlgorithm, SecretKeySpec(hmacKeyBytes, "HMAC"))
                val tagSize = params.d
                val macPrimitive = v3.n_2(mac, tagSize)
                return v3.f_2(cipher, macPrimitive, tagSize, typedKey.i.b())
            }
            24 -> {
                val typedKey = key as h3.k_2
                // Both checks in this branch run before any key bytes are read. If either fails,
                // GeneralSecurityException is thrown without touching key material.
                if (!d1.k_2.b(1)) {
                    throw GeneralSecurityException("Can not use AES-EAX in FIPS-mode.")
                }
                val params = typedKey.f
                if (params.c != 16) {
                    throw GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not ${params.c}")
                }
                val keyBytes = (typedKey.g.e as w3.a_2).b()
                val ivSize = params.b
                return v3.b_2(ivSize, keyBytes, typedKey.h.b())
            }
            25 -> {
                val typedKey = key as h3.n_2
                val params = typedKey.f
                val ivSize = params.b
                val tagSize = params.c
                // Only a 12-byte IV with a 16-byte tag passes. For example, an IV size of 16
                // throws here even when the tag size is valid.
                if (ivSize != 12) {
                    throw GeneralSecurityException("Expected IV Size 12, got ${params.b}")
                }
                if (tagSize != 16) {
                    throw GeneralSecurityException("Expected tag Size 16, got $tagSize")
                }
                val keyBytes = (typedKey.g.e as w3.a_2).b()
                return i3.l_2(keyBytes, typedKey.h)
            }
            26 -> {
                val typedKey = key as h3.q_2
                val cipherHolder = i3.o_2(10)
                // A failed check throws IllegalStateException, which is unchecked, rather than the
                // GeneralSecurityException declared in @Throws.
                if (!i3.e_2.c(i3.o_2.f())) {
                    throw IllegalStateException("Cipher does not implement AES GCM SIV.")
                }
                val keyBytes = (typedKey.g.e as w3.a_2).b()
                return i3.e_2(keyBytes, typedKey.h.b(), cipherHolder)
            }
            27 -> {
                val typedKey = key as h3.t_2
                // Kind 27 probes i3.g_2.c() once. If the probe throws GeneralSecurityException,
                // the key is instead built through i3.l_2 with 3 as the first argument. If it
                // succeeds, c() is called a second time and its provider is passed on.
                try {
                    i3.g_2.c()
                } catch (e: GeneralSecurityException) {
                    val keyBytes = (typedKey.g.e as w3.a_2).b()
                    return i3.l_2(3, keyBytes, typedKey.h.b())
                }
                val cipher = i3.g_2.c()
                val keyBytes = (typedKey.g.e as w3.a_2).b()
                val prefix = typedKey.h.b()
                return i3.g_2(keyBytes, prefix, cipher.provider)
            }
            28 -> {
                val typedKey = key as h3.z_2
                // KmsClients.get returns the registered client that supports this key URI, or
                // throws GeneralSecurityException if none does. The same URI then selects the
                // client's Aead.
                val aead = KmsClients.get(typedKey.f.a).getAead(typedKey.f.a)
                return i3.l_2(aead, typedKey.g.b())
            }
            else -> {
                // Every kind not listed above lands here and casts key as h3.D_2, including kinds
                // meant for the other interfaces.
                val typedKey = key as h3.D_2
                val params = typedKey.f
                val keyUri = params.b
                val dekParams = params.d
                val remoteAead = KmsClients.get(keyUri).getAead(keyUri)
                // The DEK parameters are serialized and then reparsed as a key template. A parse
                // failure is rethrown as GeneralSecurityException, so callers deal with one
                // exception type.
                val dekTemplate = try {
                    u3.b0_2.I(
                        android.support.v4.media.session.b_2.X(dekParams),
                        com.google.crypto.tink.shaded.protobuf.o_2.a()
                    )
                } catch (e: com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException) {
                    throw GeneralSecurityException(e)
                }
                return i3.l_2(h3.x_2(dekTemplate, remoteAead), typedKey.g.b())
            }
        }
    }

    @Throws(Exception::class)
    fun createHandler(context: Context, config: G3.g_2): H3.a_2 {
        return when (kind) {
            6 -> I4.StatsDatabase(context, config)
            7 -> H3.d_2(context, config)
            else -> H3.c_2(context, config)
        }
    }

    /**
     * Kinds 0, 2, 4 and 10 take left, right and bottom padding from the navigation bars. Kinds 1,
     * 3, 5 and every other kind set only the top padding, from the status bars. setPadding
     * replaces values rather than adding to them, so repeated inset passes do not build up. Each
     * branch returns the insets unconsumed, so child views still receive them.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Insets types: 1 = status bars, 2 = navigation bars, 8 = IME
        return when (kind) {
            0 -> {
                val navigationBars = windowInsets.getInsets(2)
                val ime = windowInsets.getInsets(8)
                // Kind 0 adds the keyboard height to the bottom padding. For example, a 48 px
                // navigation bar plus an 800 px IME gives 848. With the keyboard hidden, the IME
                // inset is 0 and the padding is 48.
                view.setPadding(navigationBars.left, view.getPaddingTop(), navigationBars.right, navigationBars.bottom + ime.bottom)
                windowInsets
            }
            1 -> {
                view.setPadding(view.getPaddingLeft(), windowInsets.getInsets(1).top, view.getPaddingRight(), view.getPaddingBottom())
                windowInsets
            }
            2 -> {
                val navigationBars = windowInsets.getInsets(2)
                view.setPadding(navigationBars.left, view.getPaddingTop(), navigationBars.right, navigationBars.bottom)
                windowInsets
            }
            3 -> {
                view.setPadding(view.getPaddingLeft(), windowInsets.getInsets(1).top, view.getPaddingRight(), view.getPaddingBottom())
                windowInsets
            }
            4 -> {
                val navigationBars = windowInsets.getInsets(2)
                view.setPadding(navigationBars.left, view.getPaddingTop(), navigationBars.right, navigationBars.bottom)
                windowInsets
            }
            5 -> {
                view.setPadding(view.getPaddingLeft(), windowInsets.getInsets(1).top, view.getPaddingRight(), view.getPaddingBottom())
                windowInsets
            }
            10 -> {
                val navigationBars = windowInsets.getInsets(2)
                view.setPadding(navigationBars.left, view.getPaddingTop(), navigationBars.right, navigationBars.bottom)
                windowInsets
            }
            else -> {
                view.setPadding(view.getPaddingLeft(), windowInsets.getInsets(1).top, view.getPaddingRight(), view.getPaddingBottom())
                windowInsets
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only launchTimestampMs is answered. Any other method name gets notImplemented, which
        // Flutter reports to the Dart caller as a MissingPluginException.
        if (call.method == "launchTimestampMs") {
            result.success(MedscribeApplication.startTimeMillis)
        } else {
            result.notImplemented()
        }
    }
}
