package kd.bos.assistant;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.assistant.utils.StringEncryptUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 混淆工具：main 打印的替换与异或混淆都还原出原文 */
class StringEncryptUtilsTest {

    @Test
    void mainRoundTripsRestoreText() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            StringEncryptUtils.main(new String[0]);
        } finally {
            // Restoring System.out in finally means a throwing main cannot leave later output
            // going into the buffer.
            System.setOut(original);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // Adding the line separator means the restored text must end the line, not just begin it.
        assertTrue(text.contains("替换还原后的数据：Hello, World!" + System.lineSeparator()), text);
        assertTrue(text.contains("异或还原后的数据：Hello, World!" + System.lineSeparator()), text);
        assertFalse(text.contains("混淆后的数据：Hello, World!"), text);
    }
}
