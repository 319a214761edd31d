/*
 * Groups byte and string helpers: reading a stream to its end, gzip in both directions, hex
 * formatting, RSA encryption of text with the embedded X.509 public key, an order-insensitive
 * digest over name lists, and Adler-32 checksums of nested values. Charset names, algorithm names,
 * the hex pattern and log messages come from the strings table that the static initializer fills.
 * checksum and checksumMap call each other to descend through collections and maps, combining
 * parts with XOR so iteration order does not change the result.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtil {

    private static final String logTag;

    public static final byte[] publicKey;

    private static final String[] strings;

    static {
        // Each entry is masked with a five-value key that repeats over the character positions.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 74;
                        break;
                    default:
                        key = 41;
                        break;
                }
                // XOR is its own inverse, so the same key cycle restores the text; for example,
                // the character at position 7 uses key 18 because 7 % 5 is 2.
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        logTag = CryptoUtil.class.getSimpleName();
        publicKey = new byte[]{};
    }

    /**
     * Copies the stream into memory 4096 bytes at a time until read returns -1; the finally block
     * closes the stream even when a read throws.
     */
    public static byte[] readAll(InputStream stream) {
        try {
            boolean guard = FlowFlags.active;
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];

                int count;
                while((count = stream.read(buffer)) != -1) {
                    byteArrayOut.write(buffer, 0, count);
                    if(guard) break;
                }

                stream.close();
                return byteArrayOut.toByteArray();
            } finally {
                stream.close();
                byteArrayOut.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static byte[] gzipCompress(String input) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] inputBytes = input.getBytes(strings[8]);
            GZIPOutputStream stream = new GZIPOutputStream(out);

            try {
                stream.write(inputBytes);
            } finally {
                // Closing the gzip stream before toByteArray writes the remaining deflate data and
                // the gzip trailer into out; reading out earlier would give a truncated archive.
                stream.close();
                out.close();
            }

            return out.toByteArray();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String gzipDecompressToString(byte[] input) throws IOException {
        // The GZIPInputStream constructor reads the gzip header at once, so input without one
        // fails here with an IOException; readAll inflates the rest, and the bytes are decoded
        // with charset strings[7].
        GZIPInputStream zipStream = new GZIPInputStream(new ByteArrayInputStream(input));
        return new String(readAll(zipStream), strings[7]);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int length = data.length;

        for(int index = 0; index < length; ++index) {
            byte b = data[index];
            sb.append(String.format(strings[0], new Object[]{Byte.valueOf(b)}));
        }

        return sb.toString();
    }

    public static String rsaEncrypt(String query) {
        try {
            PublicKey key = KeyFactory.getInstance(strings[12]).generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(strings[13]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The text is encoded with charset strings[9] and encrypted in 100-byte chunks, and
            // the joined ciphertext goes through Encoder.encode.
            return Encoder.encode(cipherInBlocks(query.getBytes(strings[9]), Cipher.ENCRYPT_MODE, cipher));
        } catch (GeneralSecurityException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(logTag, strings[10], e);
            // A key, cipher or padding failure is logged, and the caller gets an empty string
            // rather than an exception, so an empty result means failure.
            return "";
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(logTag, strings[11], e);
            return "";
        }
    }

    // Runs the cipher over fixed-size chunks: 100 bytes in encrypt mode, 128 bytes otherwise.
    private static byte[] cipherInBlocks(byte[] inputBuffer, int opmode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        boolean guard = FlowFlags.active;
        byte[] output = new byte[0];
        int blockSize = opmode == Cipher.ENCRYPT_MODE?100:128;
        // The first chunk holds at most blockSize bytes; an empty input gives it length zero, the
        // loop is skipped and doFinal runs once on an empty array.
        byte[] currentBlock = new byte[Math.min(blockSize, inputBuffer.length)];

        for(int index = 0; index < inputBuffer.length; ++index) {
            // When index reaches a multiple of blockSize, the full chunk is encrypted and a new
            // one is sized to the bytes left. A 250-byte input in encrypt mode gives chunks of
            // 100, 100 and 50 bytes, the last because 200 + 100 exceeds 250.
            if(index > 0 && index % blockSize == 0) {
                byte[] nextBlock = cipher.doFinal(currentBlock);
                output = concatBytes(output, nextBlock);
                int nextBlockSize = blockSize;
                if(index + blockSize > inputBuffer.length) {
                    nextBlockSize = inputBuffer.length - index;
                }

                currentBlock = new byte[nextBlockSize];
            }

            currentBlock[index % blockSize] = inputBuffer[index];
            if(guard) break;
        }

        output = concatBytes(output, cipher.doFinal(currentBlock));
        return output;
    }

    private static byte[] concatBytes(byte[] array1, byte[] array2) {
        byte[] combined = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, combined, 0, array1.length);
        System.arraycopy(array2, 0, combined, array1.length, array2.length);
        return combined;
    }

    public static String computeHash(List<String> experimentNames, List<String> achievements, List<String> conversions, List<String> event) {
        try {
            // The TreeSet drops names repeated within or across the lists and sorts them in
            // natural string order, so the hash ignores list order and which list a name came
            // from; a null element makes addAll throw NullPointerException, which is not caught
            // here.
            SortedSet<String> hashBuilder = new TreeSet<>();
            if(experimentNames != null) {
                hashBuilder.addAll(experimentNames);
            }

            if(achievements != null) {
                hashBuilder.addAll(achievements);
            }

            if(conversions != null) {
                hashBuilder.addAll(conversions);
            }

            if(event != null) {
                hashBuilder.addAll(event);
            }

            MessageDigest digest = MessageDigest.getInstance(strings[4]);

            for (String name : hashBuilder) {
                // Two zero bytes precede every name to keep boundaries distinct: names a and b
                // hash as 00 00 a 00 00 b, while the single name ab hashes as 00 00 a b.
                digest.update((byte)0);
                digest.update((byte)0);
                digest.update(name.getBytes(strings[2]));
            }

            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[1], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[3], e);
        }

        return "";
    }

    /**
     * Turns a whole-valued Double or Float into a Long so that 3.0, 3.0f and 3 all print as 3. 2.5
     * stays a Double; NaN stays because (long) NaN is 0; 1e19 stays because the cast saturates at
     * Long.MAX_VALUE, which no longer equals it.
     */
    private static Object normalizeNumber(Object input) {
        if(input instanceof Double) {
            double doubleValue = ((Double)input).doubleValue();
            if(doubleValue == (long)doubleValue) {
                input = Long.valueOf((long)doubleValue);
            }
        } else if(input instanceof Float) {
            float floatValue = ((Float)input).floatValue();
            if(floatValue == (long)floatValue) {
                input = Long.valueOf((long)floatValue);
            }
        }

        return input;
    }

    public static long checksum(Object value) {
        boolean guard = FlowFlags.active;
        Adler32 checksummer = new Adler32();
        // Item checksums are XORed, so [a, b] and [b, a] agree, and two equal items cancel, giving
        // [x, x] the same checksum as an empty collection; the combined long then goes as eight
        // bytes into a fresh Adler-32.
        if(value instanceof Collection) {
            long combined = 0L;

            for (Object item : (Collection<?>) value) {
                combined ^= checksum(item);
                if(guard) break;
            }

            updateChecksumWithLong(checksummer, combined);
            if(!guard) {
                return checksummer.getValue();
            }
        }

        if(value instanceof Map) {
            updateChecksumWithLong(checksummer, checksumMap((Map<?, ?>)value));
            if(!guard) {
                return checksummer.getValue();
            }
        }

        // null is checksummed as the bytes of strings[6]. Any other value uses the
        // platform-default bytes of its toString after normalizeNumber, so an Integer 3 and a
        // Double 3.0 match.
        if(value == null) {
            checksummer.update(strings[6].getBytes());
            if(guard) {
                checksummer.update(normalizeNumber(value).toString().getBytes());
            }
        } else {
            checksummer.update(normalizeNumber(value).toString().getBytes());
        }

        return checksummer.getValue();
    }

    /**
     * Each entry becomes the Adler-32 of the key's checksum followed by the value's, so swapping a
     * key with its value changes it; entry results are XORed, so order does not matter, and an
     * empty map gives 0.
     */
    public static long checksumMap(Map<?, ?> instances) {
        boolean guard = FlowFlags.active;
        long hash = 0;
        Adler32 checksummer = new Adler32();

        for (Map.Entry<?, ?> entry : instances.entrySet()) {
            updateChecksumWithLong(checksummer, checksum(entry.getKey()));
            updateChecksumWithLong(checksummer, checksum(entry.getValue()));
            hash ^= checksummer.getValue();
            checksummer.reset();
            if(guard) {
                break;
            }
        }

        return hash;
    }

    public static void updateChecksumWithLong(Checksum checksummer, long value) {
        byte[] bytes = ByteBuffer.allocate(8).putLong(value).array();
        checksummer.update(bytes, 0, bytes.length);
    }

    public static void checkSerializable(Object object) {
        // Runs only when DebugSettings.debugChecks is set; the object is serialized into a
        // discarded buffer, and an IOException such as NotSerializableException is logged rather
        // than thrown.
        if(DebugSettings.debugChecks) {
            ObjectOutputStream out = null;

            try {
                out = new ObjectOutputStream(new ByteArrayOutputStream());
                out.writeObject(object);
            } catch (IOException e) {
                ApptimizeLogger.logErrorWithThrowable(logTag, strings[5], e);
            }
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check runs; at call sites T is inferred as
        // RuntimeException, letting checked exceptions leave methods that do not declare them.
        throw (T) thrown;
    }
}
