/*
 * Replaces each run of Latin letters in a text with Chinese characters picked from the static
 * sound tables, and copies everything between runs unchanged. transliterate first normalizes each
 * word: lower case, ñ to nh, ç to s, accents and apostrophes removed, ll to lh. It then walks the
 * word left to right, trying in turn an nh/lh/ng compound, a consonant with its vowel, and a bare
 * vowel or diphthong. Letters found in no table are skipped. readSyllable supplies the vowel or
 * diphthong at a position and how many letters it covers, which decides how far the scan advances.
 */
package app.translate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Writes Latin-script words as Chinese characters chosen by sound, syllable by syllable.
 */
public final class SpanishTransliterator {
    // Consonant followed by a vowel: one character per vowel in the order a, e, i, o, u.
    public static final Map<Character, List<String>> consonantSyllables;
    /**
     * Keys are nh, lh or ng plus one vowel, and the lookup builds each key from the pair and the
     * first letter of the following vowel or diphthong.
     */
    public static final Map<String, String> compoundSyllables;
    /**
     * Two-letter vowel units that readSyllable returns whole; after a consonant, only the first
     * vowel's list entry is written.
     */
    public static final Map<String, String> diphthongSyllables;
    /**
     * Used for a vowel with no consonant before it when it does not begin a listed diphthong.
     */
    public static final Map<Character, String> vowelSyllables;
    // Consonant with no vowel after it.
    public static final Map<Character, String> consonantLetters;
    /**
     * The order is significant: a vowel's position here (a=0 through u=4) indexes each
     * consonantSyllables list, and the string is also the vowel test in readSyllable.
     */
    public static final String vowels;

    static {
        // The letters c, q and y have no entry here or in consonantLetters, so transliterate drops
        // them; w and x have syllables but no bare-letter entry, so with no vowel after them they
        // write nothing.
        consonantSyllables = MapsKt.mapOf(
                new Pair<>('b', CollectionsKt.listOf(new String[]{"\u5df4", "\u8d1d", "\u6bd4", "\u6ce2", "\u5e03"})),
                new Pair<>('d', CollectionsKt.listOf(new String[]{"\u8fbe", "\u5fb7", "\u8fea", "\u591a", "\u675c"})),
                new Pair<>('f', CollectionsKt.listOf(new String[]{"\u6cd5", "\u83f2", "\u83f2", "\u798f", "\u5bcc"})),
                new Pair<>('g', CollectionsKt.listOf(new String[]{"\u560e", "\u683c", "\u5409", "\u679c", "\u53e4"})),
                new Pair<>('h', CollectionsKt.listOf(new String[]{"\u54c8", "\u8d6b", "\u563f", "\u970d", "\u80e1"})),
                new Pair<>('j', CollectionsKt.listOf(new String[]{"\u8d3e", "\u6770", "\u5409", "\u7126", "\u6731"})),
                new Pair<>('k', CollectionsKt.listOf(new String[]{"\u5361", "\u514b", "\u57fa", "\u79d1", "\u5e93"})),
                new Pair<>('l', CollectionsKt.listOf(new String[]{"\u62c9", "\u52d2", "\u5229", "\u6d1b", "\u5362"})),
                new Pair<>('m', CollectionsKt.listOf(new String[]{"\u9a6c", "\u6885", "\u7c73", "\u83ab", "\u7a46"})),
                new Pair<>('n', CollectionsKt.listOf(new String[]{"\u7eb3", "\u5185", "\u5c3c", "\u8bfa", "\u52aa"})),
                new Pair<>('p', CollectionsKt.listOf(new String[]{"\u5e15", "\u4f69", "\u76ae", "\u7834", "\u666e"})),
                new Pair<>('r', CollectionsKt.listOf(new String[]{"\u62c9", "\u96f7", "\u91cc", "\u7f57", "\u9c81"})),
                new Pair<>('s', CollectionsKt.listOf(new String[]{"\u8428", "\u585e", "\u897f", "\u7d22", "\u82cf"})),
                new Pair<>('t', CollectionsKt.listOf(new String[]{"\u5854", "\u7279", "\u8482", "\u6258", "\u56fe"})),
                new Pair<>('v', CollectionsKt.listOf(new String[]{"\u74e6", "\u97e6", "\u7ef4", "\u6c83", "\u6b66"})),
                new Pair<>('w', CollectionsKt.listOf(new String[]{"\u74e6", "\u97e6", "\u5a01", "\u6c83", "\u4e4c"})),
                new Pair<>('x', CollectionsKt.listOf(new String[]{"\u590f", "\u8c22", "\u5e0c", "\u8096", "\u4f11"})),
                new Pair<>('z', CollectionsKt.listOf(new String[]{"\u624e", "\u6cfd", "\u5179", "\u4f50", "\u7956"})));
        compoundSyllables = MapsKt.mapOf(new Pair<>("nha", "\u59ae\u5a05"), new Pair<>("nhe", "\u6d85"), new Pair<>("nhi", "\u5c3c"),
                new Pair<>("nho", "\u5c3c\u5965"), new Pair<>("nhu", "\u7ebd"), new Pair<>("lha", "\u5229\u4e9a"),
                new Pair<>("lhe", "\u5217"), new Pair<>("lhi", "\u5229"), new Pair<>("lho", "\u6d1b"), new Pair<>("lhu", "\u67f3"),
                new Pair<>("nga", "\u6069\u52a0"), new Pair<>("nge", "\u6069\u683c"), new Pair<>("ngi", "\u6069\u5409"),
                new Pair<>("ngo", "\u6069\u679c"), new Pair<>("ngu", "\u6069\u53e4"));
        diphthongSyllables = MapsKt.mapOf(new Pair<>("ai", "\u827e"), new Pair<>("au", "\u5965"), new Pair<>("ei", "\u8bf6"),
                new Pair<>("eu", "\u6b27"), new Pair<>("ia", "\u4e9a"), new Pair<>("ie", "\u8036"), new Pair<>("io", "\u7ea6"),
                new Pair<>("iu", "\u5c24"), new Pair<>("oi", "\u5965\u4f0a"), new Pair<>("ua", "\u5a03"), new Pair<>("ue", "\u97e6"),
                new Pair<>("ui", "\u7ef4"), new Pair<>("uo", "\u6c83"));
        vowelSyllables = MapsKt.mapOf(new Pair<>('a', "\u963f"), new Pair<>('e', "\u57c3"), new Pair<>('i', "\u4f0a"),
                new Pair<>('o', "\u5965"), new Pair<>('u', "\u4e4c"));
        // h maps to an empty string, so an h that is not followed by a vowel and not part of nh or
        // lh adds nothing.
        consonantLetters = MapsKt.mapOf(new Pair<>('n', "\u6069"), new Pair<>('m', "\u59c6"), new Pair<>('s', "\u65af"),
                new Pair<>('r', "\u5c14"), new Pair<>('l', "\u5c14"), new Pair<>('k', "\u514b"), new Pair<>('t', "\u7279"),
                new Pair<>('p', "\u666e"), new Pair<>('b', "\u5e03"), new Pair<>('d', "\u5fb7"), new Pair<>('g', "\u683c"),
                new Pair<>('f', "\u592b"), new Pair<>('v', "\u592b"), new Pair<>('z', "\u5179"), new Pair<>('j', "\u4ec0"),
                new Pair<>('h', ""));
        vowels = "aeiou";
    }

    /**
     * Reads the vowel or diphthong at the given index and returns it with its length,
     * or null when there is no vowel there.
     */
    public static Pair<String, Integer> readSyllable(int index, String word) {
        // Example with "aula": index 0 gives ("au", 2), and index 2 starts with the consonant l
        // and returns null.
        if (index >= word.length()) {
            return null;
        }
        char letter = word.charAt(index);
        if (!StringsKt.contains(vowels, letter, false)) {
            return null;
        }
        // The substring is clipped at the word's end, so the last letter forms a one-letter string
        // that is never a diphthong key; in "aula", index 3 gives ("a", 1).
        String pair = word.substring(index, Math.min(index + 2, word.length()));
        int afterPair = index + 2;
        return (!diphthongSyllables.containsKey(pair) || (afterPair < word.length() && word.charAt(afterPair) == pair.charAt(1) && pair.charAt(1) == pair.charAt(0))) ? new Pair<>(String.valueOf(letter), 1) : new Pair<>(pair, 2);
    }

    public static String transliterate(String text) {
        StringBuilder sb = new StringBuilder();
        // Apostrophes and uppercase accented letters are word characters here, so each word is one
        // match; lowercasing happens only after matching.
        Regex wordPattern = new Regex("[A-Za-z'ñáéíóúàèìòùâêîôûãõçÑÁÉÍÓÚÀÈÌÒÙÂÊÎÔÛÃÕÇ]+");
        Iterator<MatchResult> it = wordPattern.findAll(text, 0).iterator();
        int last = 0;
        while (it.hasNext()) {
            MatchResult match = it.next();
            // Copies the text between the previous match and this one, so spaces, digits and
            // punctuation pass through untouched.
            sb.append(text.substring(last, match.getRange().getFirst()));
            String lower = match.getValue().toLowerCase(Locale.ROOT);
            // ñ becomes nh so the nh compound rule below can pick it up.
            String withNh = StringsKt.replace(lower, "ñ", "nh", false);
            String replaced = StringsKt.replace(withNh, "ç", "s", false);
            // Only lowercase accented vowels are needed because the word is already lowercased; ñ
            // and ç were replaced above.
            Map<Character, Character> accents = MapsKt.mapOf(new Pair<>('á', 'a'), new Pair<>('é', 'e'), new Pair<>('í', 'i'), new Pair<>('ó', 'o'), new Pair<>('ú', 'u'), new Pair<>('à', 'a'), new Pair<>('è', 'e'), new Pair<>('ì', 'i'), new Pair<>('ò', 'o'), new Pair<>('ù', 'u'), new Pair<>('â', 'a'), new Pair<>('ê', 'e'), new Pair<>('î', 'i'), new Pair<>('ô', 'o'), new Pair<>('û', 'u'), new Pair<>('ã', 'a'), new Pair<>('õ', 'o'));
            List<Character> letters = new ArrayList<>(replaced.length());
            for (int index = 0; index < replaced.length(); index++) {
                char ch = replaced.charAt(index);
                Character plain = accents.get(ch);
                if (plain != null) {
                    ch = plain;
                }
                letters.add(ch);
            }
            String joined = CollectionsKt.joinToString(letters, "", "", "", -1, "...", null);
            // Apostrophes go before ll becomes lh, so "l'l" also turns into lh; "llama" becomes
            // "lhama" and starts with the lha compound.
            String cleaned = StringsKt.replace(StringsKt.replace(joined, "'", "", false), "ll", "lh", false);
            // A word made only of apostrophes is empty here and adds nothing.
            if (cleaned.length() != 0) {
                StringBuilder converted = new StringBuilder();
                int pos = 0;
                while (pos < cleaned.length()) {
                    int afterPair = pos + 2;
                    String pair = cleaned.substring(pos, Math.min(afterPair, cleaned.length()));
                    char letter = cleaned.charAt(pos);
                    // nh, lh and ng followed by a vowel are written as one syllable
                    if (pair.length() == 2 && StringsKt.contains("nl", pair.charAt(0), false) && pair.charAt(1) == 'g' || pair.equals("nh") || pair.equals("lh") || pair.equals("ng")) {
                        // The first test also lets "lg" through, but neither "lg" nor "lga" is a
                        // key, so it falls to the consonant branch; a pair with no vowel after it,
                        // as in "ping", falls through too and writes n and g as bare letters.
                        Pair<String, Integer> syllable;
                        // The key is the pair plus the first vowel, as in "filho" where "lh" and
                        // "o" form "lho" and pos moves past all three letters; as in the consonant
                        // branch, a diphthong's second vowel is consumed with it ("ngua" writes "ngu").
                        if ((compoundSyllables.containsKey(pair) || compoundSyllables.containsKey(pair.concat("a"))) && (syllable = readSyllable(afterPair, cleaned)) != null) {
                            String chinese = compoundSyllables.get(pair + syllable.getFirst().charAt(0));
                            converted.append(chinese != null ? chinese : "");
                            // Moves past the two pair letters plus the one or two vowel letters
                            // read.
                            pos += syllable.getSecond() + 2;
                            continue;
                        }
                    }
                    if (consonantSyllables.containsKey(letter)) {
                        int next = pos + 1;
                        // Example "bai": this returns ("ai", 2), so the b list's first entry is
                        // written and pos moves 3, with no separate output for the i.
                        Pair<String, Integer> syllable = readSyllable(next, cleaned);
                        if (syllable != null) {
                            String vowelPart = syllable.getFirst();
                            int vowelIndex = StringsKt.indexOf(vowels, vowelPart.charAt(0), 0, false);
                            List<String> options = consonantSyllables.get(letter);
                            // vowelIndex is always 0 to 4 here, since readSyllable only returns
                            // strings that begin with a letter of vowels.
                            converted.append(options.get(vowelIndex));
                            int length = syllable.getSecond();
                            int step = length + 1;
                            // A doubled single vowel is read only once
                            if (vowelPart.length() == 1 && pos + step < cleaned.length() && cleaned.charAt(pos + step) == vowelPart.charAt(0)) {
                                // For "baa" the step grows from 2 to 3, so pos lands after both
                                // a's; a third a would be read again as a lone vowel.
                                step = length + 2;
                            }
                            pos += step;
                        } else {
                            // No vowel follows, so the bare-consonant form is written, or nothing
                            // for w and x, which have no entry.
                            String chinese = consonantLetters.get(letter);
                            if (chinese == null) {
                                chinese = "";
                            }
                            converted.append(chinese);
                            pos = next;
                        }
                    } else if (vowelSyllables.containsKey(letter)) {
                        int next = pos + 1;
                        // A doubled vowel such as "oo" is written once, and doubled adds 1 to the
                        // advance.
                        int doubled = next < cleaned.length() && cleaned.charAt(next) == letter ? 1 : 0;
                        // This never returns null here, because letter is a vowel and pos lies
                        // inside the word.
                        Pair<String, Integer> syllable = readSyllable(pos, cleaned);
                        // "ia" gives the diphthong entry and advances 2; "ao" is no diphthong, so
                        // readSyllable gives ("a", 1) and only the a entry is written.
                        String chinese = diphthongSyllables.get(syllable.getFirst());
                        if (chinese == null) {
                            chinese = vowelSyllables.get(letter);
                        }
                        converted.append(chinese);
                        pos += syllable.getSecond() + doubled;
                    } else {
                        // Only c, q and y reach this branch, and they are skipped without output.
                        pos++;
                    }
                }
                cleaned = converted.toString();
            }
            sb.append(cleaned);
            // getLast is inclusive, hence the +1 so that the next gap starts right after the
            // match.
            last = match.getRange().getLast() + 1;
        }
        sb.append(text.substring(last));
        // The whole result is trimmed, so any leading or trailing whitespace in the input is lost.
        return StringsKt.trim(sb.toString()).toString();
    }
}
