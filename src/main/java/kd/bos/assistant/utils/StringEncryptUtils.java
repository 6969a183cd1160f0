/*
 * Reversibly scrambles text in two independent ways. One is a character substitution between two
 * fixed tables; the other is a position-keyed XOR that uses one table as a repeating key. main
 * only runs a round-trip demo that prints the input, scrambled and restored strings.
 */
package kd.bos.assistant.utils;

/**
 * 对指定文本的内容进行加密和解密
 *
 */
public class StringEncryptUtils {
    private static final String REFERENCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final String REPLACE = "T3yXdGC4eMi1LcP2waDNrjx7oFJqVUnOS0uv96IzbRHpBZls5EmYWQAKtg8hfk";


    public static void main(String[] args) {
        textEncryption();
    }

    private static void textEncryption() {
        // 测试替换加密和解密
        try {
            // 原始数据
            String data = "Hello, World!";

            // 进行替换加密
            String obfuscateData = replaceEncrypt(data);

            // 进行替换解密  
            String restoreData = replaceDecrypt(obfuscateData);

            System.out.println("原始的数据：" + data);
            System.out.println("替换混淆后的数据：" + obfuscateData);
            System.out.println("替换还原后的数据：" + restoreData);

            // 进行异或加密
            String xorData = xorEncrypt(data);

            // 进行异或解密
            String restoreXorData = xorDecrypt(xorData);

            System.out.println("原始的数据：" + data);
            System.out.println("异或混淆后的数据：" + xorData);
            System.out.println("异或还原后的数据：" + restoreXorData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each character found in REFERENCE is replaced by the REPLACE character at the same index.
     * Anything else, such as spaces, punctuation or non-ASCII letters, is copied unchanged, so
     * "Hello, World!" keeps its comma, space and "!".
     */
    public static String replaceEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int index = REFERENCE.indexOf(c);
            if (index != -1) {
                encrypted.append(REPLACE.charAt(index));
            } else {
                encrypted.append(c);
            }
        }
        return encrypted.toString();
    }

    /**
     * Reverses replaceEncrypt by looking each character up in REPLACE and mapping it back to
     * REFERENCE. The input is restored only while the two tables pair characters one to one.
     */
    public static String replaceDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int index = REPLACE.indexOf(c);
            if (index != -1) {
                decrypted.append(REFERENCE.charAt(index));
            } else {
                decrypted.append(c);
            }
        }
        return decrypted.toString();
    }

    /**
     * Character i is XORed with REPLACE character i modulo the table length, so the key repeats
     * after one table length. The output may contain control or unprintable characters.
     */
    public static String xorEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            char keyChar = REPLACE.charAt(i % REPLACE.length());
            encrypted.append((char) (c ^ keyChar));
        }
        return encrypted.toString();
    }

    /**
     * Identical to xorEncrypt, because XOR with the same key twice cancels out: (c ^ k) ^ k == c.
     */
    public static String xorDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            char keyChar = REPLACE.charAt(i % REPLACE.length());
            decrypted.append((char) (c ^ keyChar));
        }
        return decrypted.toString();
    }
}
