package nic.mactionsoft_live.utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** Encrypts request fields with the public key of the last validation: the UTF-8 text as a number, to the power e, mod n. */
public class RSAGenerator {

    public static BigInteger encrypt(String text) {
        Key key = Key.current;
        return new BigInteger(1, text.getBytes(StandardCharsets.UTF_8)).modPow(key.exponent, key.modulus);
    }
}
