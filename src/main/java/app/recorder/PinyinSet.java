/*
 * Builds the fixed vocabulary of toneless, lowercase pinyin syllables that PinyinValidator checks
 * each space-separated token against. All the work happens in the constructor. It fills the set
 * once, passing four syllables per StringUtils.addAll call in alphabetical order, then adds the
 * last entry on its own. Lookups are plain HashSet.contains calls, so a token matches only when it
 * is spelled exactly as listed, with no tone marks, digits or capitals.
 */
package app.recorder;

import lib.common.util.collection.StringUtils;

import java.util.HashSet;

/**
 * Extending HashSet makes an instance the lookup table itself. It stays mutable through the
 * inherited methods, so anything added or removed later changes what the validator accepts.
 */
public final class PinyinSet extends HashSet<String> {
    /**
     * The order of the calls has no effect on lookups, and a HashSet holds each string once, so a
     * new syllable can go into any group without breaking anything. The grouping into fours is
     * only layout.
     */
    public PinyinSet() {
        // Besides the common syllables, the list carries rarer ones such as "den", "tei", "zhei",
        // "hng" and "ng", so tokens like these pass validation.
        StringUtils.addAll(this, "a", "ai", "an", "ang");
        StringUtils.addAll(this, "ao", "ba", "bai", "ban");
        StringUtils.addAll(this, "bang", "bao", "bei", "ben");
        StringUtils.addAll(this, "beng", "bi", "bian", "biao");
        StringUtils.addAll(this, "bie", "bin", "bing", "bo");
        StringUtils.addAll(this, "bu", "ca", "cai", "can");
        StringUtils.addAll(this, "cang", "cao", "ce", "cen");
        StringUtils.addAll(this, "ceng", "cha", "chai", "chan");
        StringUtils.addAll(this, "chang", "chao", "che", "chen");
        StringUtils.addAll(this, "cheng", "chi", "chong", "chou");
        StringUtils.addAll(this, "chu", "chuai", "chuan", "chuang");
        StringUtils.addAll(this, "chui", "chun", "chuo", "ci");
        StringUtils.addAll(this, "cong", "cou", "cu", "cuan");
        StringUtils.addAll(this, "cui", "cun", "cuo", "da");
        StringUtils.addAll(this, "dai", "dan", "dang", "dao");
        StringUtils.addAll(this, "de", "dei", "den", "deng");
        StringUtils.addAll(this, "di", "dia", "dian", "diao");
        StringUtils.addAll(this, "die", "ding", "diu", "dong");
        StringUtils.addAll(this, "dou", "du", "duan", "dui");
        StringUtils.addAll(this, "dun", "duo", "e", "ei");
        StringUtils.addAll(this, "en", "er", "fa", "fan");
        StringUtils.addAll(this, "fang", "fei", "fen", "feng");
        StringUtils.addAll(this, "fo", "fou", "fu", "ga");
        StringUtils.addAll(this, "gai", "gan", "gang", "gao");
        StringUtils.addAll(this, "ge", "gei", "gen", "geng");
        StringUtils.addAll(this, "gong", "gou", "gu", "gua");
        StringUtils.addAll(this, "guai", "guan", "guang", "gui");
        StringUtils.addAll(this, "gun", "guo", "ha", "hai");
        StringUtils.addAll(this, "han", "hang", "hao", "he");
        StringUtils.addAll(this, "hei", "hen", "heng", "hng");
        StringUtils.addAll(this, "hong", "hou", "hu", "hua");
        StringUtils.addAll(this, "huai", "huan", "huang", "hui");
        StringUtils.addAll(this, "hun", "huo", "ji", "jia");
        StringUtils.addAll(this, "jian", "jiang", "jiao", "jie");
        StringUtils.addAll(this, "jin", "jing", "jiong", "jiu");
        // Only the "jv" spelling is listed, not "ju", so a token "ju" fails the lookup. "qv" and
        // "xv" below likewise have no "qu" or "xu" counterpart.
        StringUtils.addAll(this, "juan", "jue", "jun", "jv");
        StringUtils.addAll(this, "ka", "kai", "kan", "kang");
        StringUtils.addAll(this, "kao", "ke", "ken", "keng");
        StringUtils.addAll(this, "kong", "kou", "ku", "kua");
        StringUtils.addAll(this, "kuai", "kuan", "kuang", "kui");
        StringUtils.addAll(this, "kun", "kuo", "la", "lai");
        StringUtils.addAll(this, "lan", "lang", "lao", "le");
        StringUtils.addAll(this, "lei", "leng", "li", "lia");
        StringUtils.addAll(this, "lian", "liang", "liao", "lie");
        StringUtils.addAll(this, "lin", "ling", "liu", "lo");
        StringUtils.addAll(this, "long", "lou", "lu", "luan");
        // Both "lu" and "lv" are present, and the combined form is spelled "lue" rather than
        // "lve". "nu", "nv" and "nue" follow the same pattern below.
        StringUtils.addAll(this, "lue", "lun", "luo", "lv");
        StringUtils.addAll(this, "ma", "mai", "man", "mang");
        StringUtils.addAll(this, "mao", "me", "mei", "men");
        StringUtils.addAll(this, "meng", "mi", "mian", "miao");
        StringUtils.addAll(this, "mie", "min", "ming", "miu");
        StringUtils.addAll(this, "mo", "mou", "mu", "na");
        StringUtils.addAll(this, "nai", "nan", "nang", "nao");
        StringUtils.addAll(this, "ne", "nei", "nen", "neng");
        StringUtils.addAll(this, "ng", "ni", "nian", "niang");
        StringUtils.addAll(this, "niao", "nie", "nin", "ning");
        StringUtils.addAll(this, "niu", "nong", "nou", "nu");
        StringUtils.addAll(this, "nuan", "nue", "nuo", "nv");
        StringUtils.addAll(this, "o", "ou", "pa", "pai");
        StringUtils.addAll(this, "pan", "pang", "pao", "pei");
        StringUtils.addAll(this, "pen", "peng", "pi", "pian");
        StringUtils.addAll(this, "piao", "pie", "pin", "ping");
        StringUtils.addAll(this, "po", "pou", "pu", "qi");
        StringUtils.addAll(this, "qia", "qian", "qiang", "qiao");
        StringUtils.addAll(this, "qie", "qin", "qing", "qiong");
        StringUtils.addAll(this, "qiu", "quan", "que", "qun");
        StringUtils.addAll(this, "qv", "ran", "rang", "rao");
        StringUtils.addAll(this, "re", "ren", "reng", "ri");
        StringUtils.addAll(this, "rong", "rou", "ru", "ruan");
        StringUtils.addAll(this, "rui", "run", "ruo", "sa");
        StringUtils.addAll(this, "sai", "san", "sang", "sao");
        StringUtils.addAll(this, "se", "sen", "seng", "sha");
        StringUtils.addAll(this, "shai", "shan", "shang", "shao");
        StringUtils.addAll(this, "she", "shei", "shen", "sheng");
        StringUtils.addAll(this, "shi", "shou", "shu", "shua");
        StringUtils.addAll(this, "shuai", "shuan", "shuang", "shui");
        StringUtils.addAll(this, "shun", "shuo", "si", "song");
        StringUtils.addAll(this, "sou", "su", "suan", "sui");
        StringUtils.addAll(this, "sun", "suo", "ta", "tai");
        StringUtils.addAll(this, "tan", "tang", "tao", "te");
        StringUtils.addAll(this, "tei", "teng", "ti", "tian");
        StringUtils.addAll(this, "tiao", "tie", "ting", "tong");
        StringUtils.addAll(this, "tou", "tu", "tuan", "tui");
        StringUtils.addAll(this, "tun", "tuo", "wa", "wai");
        StringUtils.addAll(this, "wan", "wang", "wei", "wen");
        StringUtils.addAll(this, "weng", "wo", "wu", "xi");
        StringUtils.addAll(this, "xia", "xian", "xiang", "xiao");
        StringUtils.addAll(this, "xie", "xin", "xing", "xiong");
        StringUtils.addAll(this, "xiu", "xuan", "xue", "xun");
        // "yu" is listed a few lines down, so after y a plain u is accepted even though after x
        // only the v spelling is.
        StringUtils.addAll(this, "xv", "ya", "yan", "yang");
        StringUtils.addAll(this, "yao", "ye", "yi", "yin");
        StringUtils.addAll(this, "ying", "yo", "yong", "you");
        StringUtils.addAll(this, "yu", "yuan", "yue", "yun");
        StringUtils.addAll(this, "za", "zai", "zan", "zang");
        StringUtils.addAll(this, "zao", "ze", "zei", "zen");
        StringUtils.addAll(this, "zeng", "zha", "zhai", "zhan");
        StringUtils.addAll(this, "zhang", "zhao", "zhe", "zhei");
        StringUtils.addAll(this, "zhen", "zheng", "zhi", "zhong");
        StringUtils.addAll(this, "zhou", "zhu", "zhua", "zhuai");
        StringUtils.addAll(this, "zhuan", "zhuang", "zhui", "zhun");
        StringUtils.addAll(this, "zhuo", "zi", "zong", "zou");
        StringUtils.addAll(this, "zu", "zuan", "zui", "zun");
        // Completes the list with its final entry. After construction the set holds every syllable
        // above and nothing else, since nothing else in the class adds to it.
        add("zuo");
    }
}
