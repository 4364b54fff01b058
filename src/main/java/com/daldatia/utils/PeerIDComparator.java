/*
 * Orders video views by a text key built from peer id and source id. Chinese characters are first
 * turned into toneless lowercase pinyin with pinyin4j, so they compare by their pinyin spelling.
 * compare converts both keys with toPinyin and uses String.compareTo, reversed when ascending is
 * false.
 */
package com.daldatia.utils;

import com.daldatia.view.video.CHVideoView;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PeerIDComparator implements Comparator<CHVideoView> {
    public boolean ascending = true; // 默认升序排列


    // 设置排序方式
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
    @Override
    public int compare(CHVideoView p1, CHVideoView p2) {
        String  name1, name2;
        name1=p1.getPeerId()+":video:"+p1.getSourceId();
        name2=p2.getPeerId()+":video:"+p2.getSourceId();
        // 比较字符串属性
        String fPN1 = toPinyin(name1);
        String fPN2 = toPinyin(name2);
        if (ascending) {
            return fPN1.compareTo(fPN2);
        } else {
            return fPN2.compareTo(fPN1);
        }

    }


    //这里主要是用到pinyin4j.jar
    public String toPinyin(String chinese) {
        // A character in the range 4E00–9FA5 becomes its first pinyin reading. A character
        // strictly between 'A' and 'Z' is appended and the whole string so far is lowercased;
        // anything else is appended as it is. Any exception stops the loop and returns what was
        // built so far. compare runs this twice per comparison.
        String pinyinStr = "";
        char[] newChar = chinese.trim().toCharArray();  //转为单个字符
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (int i = 0; i < newChar.length; i++) {
                if (java.lang.Character.toString(newChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);
                    pinyinStr += pinyin[0];
                } else if(newChar[i]>'A'&&newChar[i]<'Z'){
                    pinyinStr += java.lang.Character.toString(newChar[i]);
                    pinyinStr=pinyinStr.toLowerCase();
                } else {
                    pinyinStr += java.lang.Character.toString(newChar[i]);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinyinStr;
    }
}
