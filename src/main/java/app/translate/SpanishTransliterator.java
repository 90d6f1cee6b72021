package app.translate;

import C2.o_2;

import H2.d_2;

import I2.e_2;
import I2.f_2;
import I2.k_2;
import I2.n_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import n2.c_2;

import o2.p_2;
import o2.x_2;

/**
 * Writes Latin-script words as Chinese characters chosen by sound, syllable by syllable.
 */
public final class SpanishTransliterator {
    // Consonant followed by a vowel: one character per vowel in the order a, e, i, o, u.
    public static final Map<Character, List<String>> consonantSyllables;
    public static final Map<String, String> compoundSyllables;
    public static final Map<String, String> diphthongSyllables;
    public static final Map<Character, String> vowelSyllables;
    // Consonant with no vowel after it.
    public static final Map<Character, String> consonantLetters;
    /**
     * Kept equal to the keys of vowelSyllables: the vowel branch of transliterate uses
     * readSyllable's result without a null check.
     */
    public static final String vowels;

    static {
        // Every list needs all five entries, since the vowel's position indexes it directly.
        consonantSyllables = x_2.k(
                new c_2('b', o2.k_2.j(new String[]{"\u5df4", "\u8d1d", "\u6bd4", "\u6ce2", "\u5e03"})),
                new c_2('d', o2.k_2.j(new String[]{"\u8fbe", "\u5fb7", "\u8fea", "\u591a", "\u675c"})),
                new c_2('f', o2.k_2.j(new String[]{"\u6cd5", "\u83f2", "\u83f2", "\u798f", "\u5bcc"})),
                new c_2('g', o2.k_2.j(new String[]{"\u560e", "\u683c", "\u5409", "\u679c", "\u53e4"})),
                new c_2('h', o2.k_2.j(new String[]{"\u54c8", "\u8d6b", "\u563f", "\u970d", "\u80e1"})),
                new c_2('j', o2.k_2.j(new String[]{"\u8d3e", "\u6770", "\u5409", "\u7126", "\u6731"})),
                new c_2('k', o2.k_2.j(new String[]{"\u5361", "\u514b", "\u57fa", "\u79d1", "\u5e93"})),
                new c_2('l', o2.k_2.j(new String[]{"\u62c9", "\u52d2", "\u5229", "\u6d1b", "\u5362"})),
                new c_2('m', o2.k_2.j(new String[]{"\u9a6c", "\u6885", "\u7c73", "\u83ab", "\u7a46"})),
                new c_2('n', o2.k_2.j(new String[]{"\u7eb3", "\u5185", "\u5c3c", "\u8bfa", "\u52aa"})),
                new c_2('p', o2.k_2.j(new String[]{"\u5e15", "\u4f69", "\u76ae", "\u7834", "\u666e"})),
                new c_2('r', o2.k_2.j(new String[]{"\u62c9", "\u96f7", "\u91cc", "\u7f57", "\u9c81"})),
                new c_2('s', o2.k_2.j(new String[]{"\u8428", "\u585e", "\u897f", "\u7d22", "\u82cf"})),
                new c_2('t', o2.k_2.j(new String[]{"\u5854", "\u7279", "\u8482", "\u6258", "\u56fe"})),
                new c_2('v', o2.k_2.j(new String[]{"\u74e6", "\u97e6", "\u7ef4", "\u6c83", "\u6b66"})),
                new c_2('w', o2.k_2.j(new String[]{"\u74e6", "\u97e6", "\u5a01", "\u6c83", "\u4e4c"})),
                new c_2('x', o2.k_2.j(new String[]{"\u590f", "\u8c22", "\u5e0c", "\u8096", "\u4f11"})),
                new c_2('z', o2.k_2.j(new String[]{"\u624e", "\u6cfd", "\u5179", "\u4f50", "\u7956"})));
        compoundSyllables = x_2.k(new c_2("nha", "\u59ae\u5a05"), new c_2("nhe", "\u6d85"), new c_2("nhi", "\u5c3c"),
                new c_2("nho", "\u5c3c\u5965"), new c_2("nhu", "\u7ebd"), new c_2("lha", "\u5229\u4e9a"),
                new c_2("lhe", "\u5217"), new c_2("lhi", "\u5229"), new c_2("lho", "\u6d1b"), new c_2("lhu", "\u67f3"),
                new c_2("nga", "\u6069\u52a0"), new c_2("nge", "\u6069\u683c"), new c_2("ngi", "\u6069\u5409"),
                new c_2("ngo", "\u6069\u679c"), new c_2("ngu", "\u6069\u53e4"));
        diphthongSyllables = x_2.k(new c_2("ai", "\u827e"), new c_2("au", "\u5965"), new c_2("ei", "\u8bf6"),
                new c_2("eu", "\u6b27"), new c_2("ia", "\u4e9a"), new c_2("ie", "\u8036"), new c_2("io", "\u7ea6"),
                new c_2("iu", "\u5c24"), new c_2("oi", "\u5965\u4f0a"), new c_2("ua", "\u5a03"), new c_2("ue", "\u97e6"),
                new c_2("ui", "\u7ef4"), new c_2("uo", "\u6c83"));
        vowelSyllables = x_2.k(new c_2('a', "\u963f"), new c_2('e', "\u57c3"), new c_2('i', "\u4f0a"),
                new c_2('o', "\u5965"), new c_2('u', "\u4e4c"));
        // h maps to an empty string, so an h with no vowel after it writes nothing.
        consonantLetters = x_2.k(new c_2('n', "\u6069"), new c_2('m', "\u59c6"), new c_2('s', "\u65af"),
                new c_2('r', "\u5c14"), new c_2('l', "\u5c14"), new c_2('k', "\u514b"), new c_2('t', "\u7279"),
                new c_2('p', "\u666e"), new c_2('b', "\u5e03"), new c_2('d', "\u5fb7"), new c_2('g', "\u683c"),
                new c_2('f', "\u592b"), new c_2('v', "\u592b"), new c_2('z', "\u5179"), new c_2('j', "\u4ec0"),
                new c_2('h', ""));
        vowels = "aeiou";
    }

    /**
     * Reads the vowel or diphthong at the given index and returns it with its length,
     * or null when there is no vowel there.
     */
    public static c_2 readSyllable(int index, String word) {
        if (index >= word.length()) {
            return null;
        }
        char letter = word.charAt(index);
        if (!n_2.R(vowels, letter)) {
            return null;
        }
        // At the last letter the pair is a single character, which no diphthong key matches.
        String pair = word.substring(index, Math.min(index + 2, word.length()));
        int afterPair = index + 2;
        // A pair listed in diphthongSyllables is read as two letters, otherwise only the first
        // letter counts: "aimar" at 0 gives "ai" and 2, "amor" gives "a" and 1.
        return (!diphthongSyllables.containsKey(pair) || (afterPair < word.length() && word.charAt(afterPair) == pair.charAt(1) && pair.charAt(1) == pair.charAt(0))) ? new c_2(String.valueOf(letter), 1) : new c_2(pair, 2);
    }

    public static String transliterate(String text) {
        StringBuilder sb = new StringBuilder();
        o_2 wordPattern = new o_2("[A-Za-z'ñáéíóúàèìòùâêîôûãõç]+");
        if (text.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + text.length());
        }
        e_2 findFirst = new e_2(wordPattern, text, 0);
        f_2 nextFunction = f_2.j;
        d_2 matches = new d_2(findFirst);
        H2.d_2$a it = new H2.d_2$a(matches);
        int last = 0;
        while (it.hasNext()) {
            I2.c_2 match = (I2.c_2) it.next();
            // Only runs matching wordPattern are converted; spaces, digits and punctuation between
            // them are copied as they are.
            String before = text.substring(last, match.a().b);
            sb.append(before);
            String lower = match.getValue().toLowerCase(Locale.ROOT);
            String withNh = k_2.N(lower, "ñ", "nh");
            String replaced = k_2.N(withNh, "ç", "s");
            // Accented vowels map to plain ones because the vowel tables are keyed only by a, e,
            // i, o, u.
            Map accents = x_2.k(new c_2('á', 'a'), new c_2('é', 'e'), new c_2('í', 'i'), new c_2('ó', 'o'), new c_2('ú', 'u'), new c_2('à', 'a'), new c_2('è', 'e'), new c_2('ì', 'i'), new c_2('ò', 'o'), new c_2('ù', 'u'), new c_2('â', 'a'), new c_2('ê', 'e'), new c_2('î', 'i'), new c_2('ô', 'o'), new c_2('û', 'u'), new c_2('ã', 'a'), new c_2('õ', 'o'));
            ArrayList letters = new ArrayList(replaced.length());
            for (int index = 0; index < replaced.length(); index++) {
                char ch = replaced.charAt(index);
                Character plain = (Character) accents.get(Character.valueOf(ch));
                if (plain != null) {
                    ch = plain.charValue();
                }
                letters.add(Character.valueOf(ch));
            }
            String joined = p_2.q(letters, "", null, null, null, 62);
            String cleaned = k_2.N(k_2.N(joined, "'", ""), "ll", "lh");
            if (cleaned.length() != 0) {
                StringBuilder converted = new StringBuilder();
                int pos = 0;
                while (pos < cleaned.length()) {
                    int afterPair = pos + 2;
                    String pair = cleaned.substring(pos, Math.min(afterPair, cleaned.length()));
                    char letter = cleaned.charAt(pos);
                    // nh, lh and ng followed by a vowel are written as one syllable
                    if (pair.length() == 2 && n_2.R("nl", pair.charAt(0)) && pair.charAt(1) == 'g' || pair.equals("nh") || pair.equals("lh") || pair.equals("ng")) {
                        c_2 syllable;
                        // The key is the pair plus the vowel text, as in "filho" where "lh" and
                        // "o" form "lho" and pos moves past all three letters; a key with no entry
                        // appends nothing.
                        if ((compoundSyllables.containsKey(pair) || compoundSyllables.containsKey(pair.concat("a"))) && (syllable = readSyllable(afterPair, cleaned)) != null) {
                            String chinese = compoundSyllables.get(pair + syllable.b);
                            converted.append(chinese != null ? chinese : "");
                            pos += ((Number) syllable.c).intValue() + 2;
                            continue;
                        }
                    }
                    // Letters in none of the tables, such as c, q and y, reach the last branch and
                    // write nothing.
                    if (consonantSyllables.containsKey(Character.valueOf(letter))) {
                        int next = pos + 1;
                        c_2 syllable = readSyllable(next, cleaned);
                        if (syllable != null) {
                            String vowelPart = (String) syllable.b;
                            // A diphthong's first vowel picks the character and its second vowel
                            // is consumed with it, so "bai" writes the b entry for a and advances
                            // 3.
                            int vowelIndex = n_2.U("aeiou", vowelPart.charAt(0), 0, false, 6);
                            List<String> options = consonantSyllables.get(Character.valueOf(letter));
                            converted.append(options.get(vowelIndex));
                            int length = ((Number) syllable.c).intValue();
                            int step = length + 1;
                            // A doubled single vowel is read only once
                            if (vowelPart.length() == 1 && pos + step < cleaned.length() && cleaned.charAt(pos + step) == vowelPart.charAt(0)) {
                                // For "boo" the step grows from 2 to 3, skipping the second o.
                                step = length + 2;
                            }
                            pos += step;
                        } else {
                            String chinese = consonantLetters.get(Character.valueOf(letter));
                            // w and x have syllables but no entry here, so without a following
                            // vowel they write nothing.
                            if (chinese == null) {
                                chinese = "";
                            }
                            converted.append(chinese);
                            pos = next;
                        }
                    } else if (vowelSyllables.containsKey(Character.valueOf(letter))) {
                        int next = pos + 1;
                        // A repeated vowel such as "ee" writes one character and advances 2.
                        int doubled = next < cleaned.length() && cleaned.charAt(next) == letter ? 1 : 0;
                        c_2 syllable = readSyllable(pos, cleaned);
                        String chinese = diphthongSyllables.get(syllable.b);
                        if (chinese == null) {
                            chinese = vowelSyllables.get(Character.valueOf(letter));
                        }
                        converted.append(chinese);
                        pos += ((Number) syllable.c).intValue() + doubled;
                    } else {
                        pos++;
                    }
                }
                cleaned = converted.toString();
            }
            sb.append(cleaned);
            last = match.a().c + 1;
        }
        // The tail after the last word is copied too; with no match at all, last stays 0 and the
        // whole text is copied.
        String rest = text.substring(last);
        sb.append(rest);
        String result = sb.toString();
        return n_2.j0(result).toString();
    }
}
