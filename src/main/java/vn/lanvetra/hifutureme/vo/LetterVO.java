/*
 * Plain public-field data holder for one letter, with no behavior.
 */
package vn.lanvetra.hifutureme.vo;

public class LetterVO {

    public int id;
    public String subject;
    public String to;
    public Long send_on;
    public Long from_timestamp;
    public String content;
    public int policy;
}
