/*
 * Builds a character trie from the stored word list at construction, then scans text with it.
 * checkSensitiveWord walks the trie from one start position and returns the matched length.
 * isContaintSensitiveWord tries each start until one matches, and replaceSensitiveWord masks each
 * match and jumps past it. The list is read only in the constructor, so a filter built before the
 * preference changes keeps the old words.
 */
package com.cyremex.weareouting.util;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.util.DataKeeper;

/**
 * DFA word filter over the words in pref "sensitiveword" (the server's list: a JSON array of
 * words, or words separated by commas). matchType 1 = shortest match, 2 = longest match.
 */
public class SensitivewordFilter {

    private static class Node {
        Map<Character, Node> next = new HashMap<>();
        /**
         * True when the path from root to this node spells a whole word; inner nodes of longer
         * words stay false.
         */
        boolean end;
    }

    private final Node root = new Node();

    public SensitivewordFilter() {
        String words = DataKeeper.getRootSharedPreferences().getString("sensitiveword", "");
        for (String word : parseWords(words)) {
            // Trimming lets comma lists with spaces such as "a, b" work; addWord skips empty
            // entries.
            addWord(word.trim());
        }
    }

    private static List<String> parseWords(String words) {
        if (words == null) {
            return Arrays.asList();
        }
        if (words.trim().startsWith("[")) {
            return JSON.parseArray(words, String.class);
        }
        return Arrays.asList(words.split(","));
    }

    private void addWord(String word) {
        if (word == null || word.length() == 0) {
            return;
        }
        Node node = root;
        for (char c : word.toCharArray()) {
            Node child = node.next.get(c);
            if (child == null) {
                child = new Node();
                node.next.put(c, child);
            }
            node = child;
        }
        node.end = true;
    }

    public boolean isContaintSensitiveWord(String txt, int matchType) {
        for (int i = 0; i < txt.length(); i++) {
            if (checkSensitiveWord(txt, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each sensitive word becomes replaceChar repeated once per character.
     */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            int length = checkSensitiveWord(txt, i, matchType);
            if (length > 0) {
                for (int j = 0; j < length; j++) {
                    result.append(replaceChar);
                }
                // Jumping past the matched length keeps matches from overlapping: with "*" and
                // longest match, "xabcx" becomes "x***x".
                i += length;
            } else {
                result.append(txt.charAt(i));
                i++;
            }
        }
        return result.toString();
    }

    // length of the word starting at beginIndex, 0 if none
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
        Node node = root;
        int matchLength = 0;
        for (int i = beginIndex; i < txt.length(); i++) {
            // The walk stops at the first character with no child and keeps the last word end
            // reached. With words "ab" and "abc" and text "abcd" from index 0, matchType 1 returns
            // 2 and matchType 2 returns 3; any matchType other than 1 acts as longest match.
            node = node.next.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            if (node.end) {
                matchLength = i - beginIndex + 1;
                if (matchType == 1) {
                    break;
                }
            }
        }
        return matchLength;
    }
}
