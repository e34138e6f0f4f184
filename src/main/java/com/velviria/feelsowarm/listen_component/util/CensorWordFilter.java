/*
 * Checks text against a word list read line by line from the raw resource censorwords.
 * containsCensorWord builds a fresh instance and calls loadWords, which fills the word list and
 * the mask string. It then calls censorText, which finds every occurrence of every word, keeps the
 * longest span per start index and overwrites each span with asterisks. The hits go into hitWords
 * and matchedWords, and the size of matchedWords decides the answer. loadWords must run before
 * censorText, because censorText reads both the word list and the mask.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.content.Context;

import com.velviria.feelsowarm.listen_component.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文字屏蔽类
 */
public class CensorWordFilter {

    /**
     * 字符编码-默认UTF-8
     */
    private String charset = "UTF-8";
    /**
     * 屏蔽文字符号--默认*
     */
    private String maskString = "*";
    /**
     * 敏感词文件-默认放在资源文件夹下
     */
    private String wordsFileName = "CensorWords.txt";
    /**
     * 最大遮挡文字长度-
     */
    private int maxMaskLength = 500;
    /**
     * 用于遮挡的文字符号-
     */
    private StringBuilder maskBuilder;

    /**
     * 屏蔽词词库
     */
    private List<String> censorWords;

    /**
     * 命中屏蔽词
     */
    public Set<String> hitWords;

    /**
     * 命中屏蔽词
     */
    public List<String> matchedWords;
    /**
     * 对文字中的词进行屏蔽处理
     */
    private CensorWordFilter() {
    }

    /**
     * 把文本中的敏感词替换为指定文字
     *
     * @param strings 将要替换的文本
     */
    private String censorText(String strings) {
        // Both result collections are replaced on every call, so they hold only this text's hits.
        hitWords = new HashSet<String>();
        matchedWords = new ArrayList<>();
        StringBuilder string = new StringBuilder(strings);
        // Maps each hit's start index to its end index, so there is one entry per start position.
        Map<Integer, Integer> hitKeys = new HashMap<Integer, Integer>(censorWords.size());
        for (int i = 0; i < censorWords.size(); i++) {
            String word = censorWords.get(i);
            int beginIndex = 0;
            while (true) {
                // Searching resumes after the previous hit, so overlapping occurrences of the same
                // word are not found.
                int hitIndex = string.indexOf(word, beginIndex);
                if (hitIndex > -1) {
                    beginIndex = hitIndex + word.length();
                    Integer lastIndex = hitKeys.get(hitIndex);
                    // Keeps the longest span per start index. Example: words ab then abc on xabcx
                    // give 1→3, then 1→4 replaces it, so the text becomes x***x and the hit is
                    // abc.
                    if (lastIndex == null || (lastIndex != null && beginIndex > lastIndex)) {
                        hitKeys.put(hitIndex, beginIndex);
                    }
                } else {
                    break;
                }
            }
        }
        for (Integer startIndex : hitKeys.keySet()) {
            int endIndex = hitKeys.get(startIndex);
            String hitWord = string.substring(startIndex, endIndex);
            // A span that already contains an asterisk, such as one partly overwritten by an
            // overlapping span, is still masked but not recorded.
            if(!hitWord.contains("*")){
                hitWords.add(hitWord);
                matchedWords.add(hitWord);
            }
            // The replacement keeps the length, so the stored indices stay valid. The mask is a
            // prefix of maskBuilder, whose length is maxMaskLength.
            string.replace(startIndex, endIndex, maskBuilder.substring(0, endIndex - startIndex));
        }
        hitKeys.clear();
        return string.toString();
    }

    /**
     * 加载屏蔽词库
     */
    private void loadWords(Context context) {
        InputStreamReader istr = null;
        BufferedReader bufferedReader = null;
        try {
            // The mask string is built here, so censorText depends on this method having run.
            maskBuilder = new StringBuilder(maxMaskLength);
            for (int i = 0; i < maxMaskLength; i++) {
                maskBuilder.append(maskString);
            }
            censorWords = new ArrayList<String>();
            istr = new InputStreamReader(context.getResources().openRawResource(R.raw.censorwords), charset);
            bufferedReader = new BufferedReader(istr);
            String word;
            while ((word = bufferedReader.readLine()) != null) {
                // Duplicate lines are dropped and file order is kept.
                if (!censorWords.contains(word)) {
                    censorWords.add(word);
                }
            }
        } catch (Exception e) {
            // On a read failure the trace is printed and the words read so far stay in use.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (istr != null) {
                try {
                    istr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否包含屏蔽词
     */
    public static boolean containsCensorWord(Context context, String text) {
        // A new filter is built and the whole word list is reread on every call.
        CensorWordFilter censorWordFilter = new CensorWordFilter();
        censorWordFilter.loadWords(context);
        censorWordFilter.censorText(text);
        // Only hits without an asterisk in them count.
        return censorWordFilter.matchedWords.size() > 0;
    }
}
