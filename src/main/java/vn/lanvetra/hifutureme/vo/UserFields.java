/*
 * Pair of name and value strings, both set when constructed.
 */
package vn.lanvetra.hifutureme.vo;

public class UserFields {

    public String name;
    public String val;

    public UserFields(String name, String val) {
        this.name = name;
        this.val = val;
    }
}
