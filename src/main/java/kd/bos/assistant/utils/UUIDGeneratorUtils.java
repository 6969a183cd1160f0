/*
 * Hands out short random IDs drawn from 62 letters and digits, remembering up to 100000 issued IDs
 * so that none of those repeats. generateUniqueID keeps drawing candidates from generateRandomID
 * until one is absent from the remembered set, and once the set is full it drops the oldest entry
 * to make room. Both public methods are synchronized on the class because the set and the Random
 * are shared static state.
 */
package kd.bos.assistant.utils;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * 唯一标识符生成器
 */
public class UUIDGeneratorUtils {

    private static final String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * With 62 symbols, a length of 4 allows 62^4 = 14,776,336 distinct IDs.
     */
    private static final int DEFAULT_ID_LENGTH = 4;
    private static final int MAX_SIZE = 100000;
    private static final Random random = new Random();
    /**
     * Insertion order makes iterator().next() the oldest remembered ID.
     */
    private static final Set<String> existingIds = new LinkedHashSet<>();

    public synchronized static String generateUniqueID(int idLength) {
        while (true) {
            String newId = generateRandomID(idLength);
            if (!existingIds.contains(newId) && existingIds.size()<MAX_SIZE) {
                existingIds.add(newId);
                return newId;
            }
            // 已满时淘汰最早生成的标识
            if(existingIds.size()==MAX_SIZE && !existingIds.contains(newId)){
                existingIds.remove(existingIds.iterator().next());
                existingIds.add(newId);
                return newId;
            }
        }
    }

    public synchronized static String generateUniqueID() {
        return generateUniqueID(DEFAULT_ID_LENGTH);
    }

    private static String generateRandomID(int idLength) {
        // A negative idLength makes this constructor throw NegativeArraySizeException.
        StringBuilder idBuilder = new StringBuilder(idLength);
        for (int i = 0; i < idLength; i++) {
            int index = random.nextInt(CHAR_SET.length());
            idBuilder.append(CHAR_SET.charAt(index));
        }
        return idBuilder.toString();
    }
}
