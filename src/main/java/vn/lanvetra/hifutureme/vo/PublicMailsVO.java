/*
 * Plain data holder for a message that, unlike MessageVO, also carries numeric sender and receiver
 * ids and has no display flags. Every field has a public getter and setter besides direct access,
 * and both constructors fill every field.
 */
package vn.lanvetra.hifutureme.vo;

public class PublicMailsVO {

    public long to_timestamp;
    /**
     * from_id and to_id are longs next to the string fields fid_sender and fid_receiver, so each
     * side has both a numeric id and a string id.
     */
    public long from_id;
    public String subject;
    public long from_timestamp;
    public long to_id;
    public String content;
    public String fid_sender;
    public String fid_receiver;
    public String sender_name;
    public String receiver_name;

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    /**
     * Four of the arguments are longs, in the order to_timestamp, from_id, from_timestamp, to_id
     * with subject between, so swapped values still compile; callers must keep this order.
     */
    public PublicMailsVO(long to_timestamp, long from_id, String subject, long from_timestamp, long to_id, String content, String fid_sender, String fid_receiver, String sender_name, String receiver_name) {
        super();
        this.to_timestamp = to_timestamp;
        this.from_id = from_id;
        this.subject = subject;
        this.from_timestamp = from_timestamp;
        this.to_id = to_id;
        this.content = content;
        this.fid_sender = fid_sender;
        this.fid_receiver = fid_receiver;
        this.sender_name = sender_name;
        this.receiver_name = receiver_name;
    }

    /**
     * Defaults are zeros and empty strings, so getters return no null for an object built here
     * until a null is stored later.
     */
    public PublicMailsVO() {
        this.to_timestamp = 0;
        this.from_id = 0;
        this.subject = "";
        this.from_timestamp = 0;
        this.to_id = 0;
        this.content = "";
        this.fid_sender = "";
        this.fid_receiver = "";
        this.sender_name = "";
        this.receiver_name = "";
    }

    public long getTo_timestamp() {
        return to_timestamp;
    }

    public void setTo_timestamp(long to_timestamp) {
        this.to_timestamp = to_timestamp;
    }

    public long getFrom_id() {
        return from_id;
    }

    public void setFrom_id(long from_id) {
        this.from_id = from_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getFrom_timestamp() {
        return from_timestamp;
    }

    public void setFrom_timestamp(long from_timestamp) {
        this.from_timestamp = from_timestamp;
    }

    public long getTo_id() {
        return to_id;
    }

    public void setTo_id(long to_id) {
        this.to_id = to_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFid_sender() {
        return fid_sender;
    }

    public void setFid_sender(String fid_sender) {
        this.fid_sender = fid_sender;
    }

    public String getFid_receiver() {
        return fid_receiver;
    }

    public void setFid_receiver(String fid_receiver) {
        this.fid_receiver = fid_receiver;
    }
}
