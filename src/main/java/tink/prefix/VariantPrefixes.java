/*
 * Static tables linking AES-SIV variants and Tink output prefix types, plus serializer and parser
 * objects built for AesSivParameters and AesSivKey. toOutputPrefixType and toVariant look values
 * up in these maps and throw GeneralSecurityException when an entry is missing. The two maps are
 * not inverses: LEGACY parses to CRUNCHY, but CRUNCHY serializes back as CRUNCHY, so LEGACY does
 * not survive a round trip.
 */
package tink.prefix;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.google.crypto.tink.daead.AesSivKey;
import com.google.crypto.tink.daead.AesSivParameters;
import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.proto.OutputPrefixType;
import tink.aessiv.AesSivVariant;
import tink.internal.IndexedFunction;
import tink.serialization.KeyParser;
import tink.serialization.KeySerializer;
import tink.serialization.ParametersParser;
import tink.serialization.ParametersSerializer;
import com.google.crypto.tink.util.Bytes;

/** Utility class for converting between variants and prefixes. */
public abstract class VariantPrefixes {
    public static final ParametersSerializer parametersSerializer;
    public static final ParametersParser parametersParser;
    public static final KeySerializer keySerializer;
    public static final KeyParser keyParser;
    public static final Map variantToPrefix;
    public static final Map prefixToVariant;

    static {
        // The parsers are keyed by this type URL converted to Bytes, while the serializers are
        // keyed by class.
        Bytes typeUrl = Util.toBytesFromPrintableAscii("type.googleapis.com/google.crypto.tink.AesSivKey");
        parametersSerializer = new ParametersSerializer(AesSivParameters.class, new IndexedFunction(13));
        parametersParser = new ParametersParser(typeUrl, new IndexedFunction(14));
        keySerializer = new KeySerializer(AesSivKey.class, new IndexedFunction(15));
        keyParser = new KeyParser(typeUrl, new IndexedFunction(16));

        HashMap map = new HashMap();
        map.put(AesSivVariant.TINK, OutputPrefixType.TINK);
        map.put(AesSivVariant.CRUNCHY, OutputPrefixType.CRUNCHY);
        map.put(AesSivVariant.RAW, OutputPrefixType.RAW);
        // Wrapped as unmodifiable and the HashMap is not kept elsewhere, so the table cannot
        // change after class initialisation.
        variantToPrefix = Collections.unmodifiableMap(map);

        EnumMap enumMap = new EnumMap(OutputPrefixType.class);
        enumMap.put(OutputPrefixType.TINK, AesSivVariant.TINK);
        enumMap.put(OutputPrefixType.CRUNCHY, AesSivVariant.CRUNCHY);
        // Example: parsing LEGACY yields CRUNCHY, and toOutputPrefixType of that gives CRUNCHY,
        // not LEGACY.
        enumMap.put(OutputPrefixType.LEGACY, AesSivVariant.CRUNCHY);
        enumMap.put(OutputPrefixType.RAW, AesSivVariant.RAW);
        prefixToVariant = Collections.unmodifiableMap(enumMap);
    }

    public static OutputPrefixType toOutputPrefixType(AesSivVariant variant) throws GeneralSecurityException {
        // containsKey guards get, so a variant missing from the table raises an exception instead
        // of returning null.
        if (variantToPrefix.containsKey(variant)) {
            return (OutputPrefixType) variantToPrefix.get(variant);
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    public static AesSivVariant toVariant(OutputPrefixType outputPrefix) throws GeneralSecurityException {
        // Any prefix type without an entry here, meaning anything other than TINK, CRUNCHY, LEGACY
        // or RAW, is rejected. The message includes its proto number.
        if (prefixToVariant.containsKey(outputPrefix)) {
            return (AesSivVariant) prefixToVariant.get(outputPrefix);
        }
        throw new GeneralSecurityException(
                "Unable to parse OutputPrefixType: " + outputPrefix.getNumber());
    }
}
