/*
 * Checks SpanishTransliterator.transliterate on two inputs against fixed expected strings. The
 * inputs cover digraphs, diphthongs, doubled vowels, silent letters, apostrophes, accents and ñ,
 * while spaces, digits and punctuation pass through and the ends are trimmed.
 */
package app.translate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpanishTransliteratorTest {
    /**
     * Both cases must match exactly, so any change to a mapping rule changes these expected
     * strings.
     */
    @Test public void transliterate() {
        // Ninho: ni + nho (nh before a vowel); filho: fi + lho; manga: ma + nga; aimar: ai (diphthong)
        // + ma + r alone; boo: a doubled vowel read once; d'\u00e1gua: apostrophe dropped, \u00e1 as a, da +
        // gu with the diphthong ua; caqui: c and q write nothing, a + ui. Spaces, digits and
        // punctuation stay; the ends are trimmed.
        assertEquals("\u5c3c\u5c3c\u5965, \u83f2\u6d1b \u9a6c\u6069\u52a0 42 \u827e\u9a6c\u5c14-\u6ce2 \u8fbe\u53e4 \u963f\u7ef4!",
                SpanishTransliterator.transliterate(" Ninho, filho manga 42 aimar-boo d'\u00e1gua caqui! "));
        // Capitalised accented and \u00f1 words are read whole; ng before the diphthong ua writes ngu.
        assertEquals("\u963f\u560e\u5854 \u59ae\u5a05\u6069\u675c \u5229\u6069\u53e4",
                SpanishTransliterator.transliterate("\u00c1gata \u00d1andu l\u00edngua"));
    }
}
