/*
 * Oracle's internal value formats for the stand-in database server: NUMBER in base 100, DATE in 7
 * bytes and TIMESTAMP in 11, as the driver's decoders read them (see
 * /work/shared/notes/connection-contract.md §4.4).
 */
package com.inet.ora.standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.LocalDateTime;

final class OraCodec {

    /** Base-100 digits of a positive NUMBER; a negative one keeps two bytes free (exponent, terminator). */
    private static final int MAX_DIGITS = 20, MAX_NEGATIVE_DIGITS = 18;

    private OraCodec() {
    }

    /**
     * A NUMBER: byte 0 holds sign and exponent (the power of 100 of the first digit), then one byte
     * per base-100 digit, d + 1 for positive numbers and 101 - d for negative ones, which end with
     * the terminator 102. Zero is the single byte 0x80. Digits beyond the limit are rounded half up.
     */
    static byte[] encodeNumber(BigDecimal value) {
        if (value.signum() == 0) {
            return new byte[] { (byte) 0x80 };
        }
        boolean negative = value.signum() < 0;
        BigDecimal abs = value.abs().stripTrailingZeros();
        int[] digits = digits(abs);
        int max = negative ? MAX_NEGATIVE_DIGITS : MAX_DIGITS;
        if (digits.length - 1 > max) {
            // the last digit kept has the power 100^(e - max + 1), that is 2 * (max - 1 - e) decimals
            int e = digits[0];
            abs = abs.setScale(2 * (max - 1 - e), RoundingMode.HALF_UP).stripTrailingZeros();
            digits = digits(abs);
        }
        int e = digits[0];
        if (e > 62) {
            throw new ArithmeticException("numeric overflow: " + value);
        }
        if (e < -64) {
            return new byte[] { (byte) 0x80 };
        }
        int count = digits.length - 1;
        byte[] b = new byte[1 + count + (negative ? 1 : 0)];
        b[0] = (byte) (negative ? 62 - e : 193 + e);
        for (int i = 0; i < count; i++) {
            int d = digits[i + 1];
            b[i + 1] = (byte) (negative ? 101 - d : d + 1);
        }
        if (negative) {
            b[b.length - 1] = 102;
        }
        return b;
    }

    /**
     * The base-100 digits of a positive value without trailing zeros: element 0 is the exponent of
     * the first digit, the rest are the digits, the first one non-zero.
     */
    private static int[] digits(BigDecimal abs) {
        BigInteger unscaled = abs.unscaledValue();
        int scale = abs.scale();
        if ((scale & 1) != 0) {
            unscaled = unscaled.multiply(BigInteger.TEN);
            scale++;
        }
        String text = unscaled.toString();
        if ((text.length() & 1) != 0) {
            text = "0" + text;
        }
        int pairs = text.length() / 2;
        int count = pairs;
        while (count > 1 && text.charAt(2 * count - 2) == '0' && text.charAt(2 * count - 1) == '0') {
            count--;
        }
        int[] digits = new int[1 + count];
        digits[0] = pairs - 1 - scale / 2;
        for (int i = 0; i < count; i++) {
            digits[i + 1] = Integer.parseInt(text.substring(2 * i, 2 * i + 2));
        }
        return digits;
    }

    /** A DATE: century+100, year+100, month, day, hour+1, minute+1, second+1 (wall-clock fields). */
    static byte[] encodeDate(LocalDateTime t) {
        int year = t.getYear();
        return new byte[] { (byte) (year / 100 + 100), (byte) (year % 100 + 100), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) (t.getHour() + 1), (byte) (t.getMinute() + 1),
                (byte) (t.getSecond() + 1) };
    }

    /** A TIMESTAMP: the 7 DATE bytes and the nanoseconds in 4 bytes, big-endian. */
    static byte[] encodeTimestamp(LocalDateTime t) {
        byte[] b = new byte[11];
        System.arraycopy(encodeDate(t), 0, b, 0, 7);
        int nanos = t.getNano();
        b[7] = (byte) (nanos >>> 24);
        b[8] = (byte) (nanos >>> 16);
        b[9] = (byte) (nanos >>> 8);
        b[10] = (byte) nanos;
        return b;
    }

    /** Reads a DATE (7 bytes) or TIMESTAMP (11 bytes) bind value. */
    static LocalDateTime decodeDate(byte[] b) {
        if (b == null || b.length < 7) {
            throw new IllegalArgumentException("a DATE needs 7 bytes");
        }
        int year = ((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100;
        int nanos = b.length >= 11
                ? (b[7] & 0xFF) << 24 | (b[8] & 0xFF) << 16 | (b[9] & 0xFF) << 8 | (b[10] & 0xFF) : 0;
        return LocalDateTime.of(year, b[2], b[3], b[4] - 1, b[5] - 1, b[6] - 1, nanos);
    }
}
