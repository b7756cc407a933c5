/*
 * Splits text into one token per character and converts each Han character to unaccented Latin
 * pinyin through the ICU transliterator chain Han-Latin then Latin-ASCII. A lazily created
 * singleton holds the transliterator. If it cannot be built the field stays null and every token
 * keeps its original character as target.
 */
package com.ralsazo.chebymall.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音（按字切分），用于按首字母给品牌分组
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    private Transliterator mTransliterator;

    public static class Token {
        public String source;// 原字
        public String target;// 拼音，非汉字为原字
    }

    private HanziToPinyin() {
        try {
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Throwable e) {
            mTransliterator = null;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** 每个字一个 Token，如 "奥迪" → [ao, di] */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        // Walks by code point so a character outside the BMP stays whole; i advances by one or two
        // chars.
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += Character.charCount(cp);
            Token token = new Token();
            token.source = ch;
            token.target = ch;
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN && mTransliterator != null) {
                // trim removes any spaces around the transliterated syllable.
                token.target = mTransliterator.transliterate(ch).trim();
            }
            tokens.add(token);
        }
        return tokens;
    }
}
