/*
 * Callbacks through which a reader reports parsed entries: begin and end markers, name, count and
 * key, plus further flags, texts and ints.
 */
package app.io.parse;

public interface ParserListener {
    void beginEntry();
    void setName(String name);
    void setCount(String count);
    void setKey(byte key);
    void endEntry();
    void onFlag(byte flag);
    void onAltFlag(byte flag);
    void onText(String text);
    void onOtherFlag(byte flag);
    void onOtherText(String text);
    void onInt(int val);
    void onThirdFlag(byte flag);
    void onFourthFlag(byte flag);
}
