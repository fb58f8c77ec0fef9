package nic.mactionsoft_live.utility;

import java.math.BigInteger;

/** The RSA public key (modulus n, exponent e) of the last validation; RSAGenerator encrypts with it. */
public class Key {
    static Key current;

    final BigInteger modulus;
    final BigInteger exponent;

    public Key(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
        current = this;
    }
}
