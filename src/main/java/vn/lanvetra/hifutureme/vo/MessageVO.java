/*
 * One row of a message list: eight content fields describing a message, plus flags and text that
 * mark rows with other display roles. These roles include year or month headers, notification
 * rows, a show-more row, and the first-message copy made by Util.getCloneOfFirstMessage. Getters
 * and setters cover only the content fields; the flags are read and written directly.
 */
package vn.lanvetra.hifutureme.vo;

public class MessageVO {
    /**
     * Delivery time in milliseconds; Util sorts by it and matches it against days and years.
     */
    public long to_timestamp;
    public String subject;
    public long from_timestamp;
    public String content;
    public String fid_sender;
    public String fid_receiver;
    public String sender_name;
    public String receiver_name;
    //is occur year header, this var will equals true
    public boolean isYearHeader = false;
    //is occur month header, this var will equals true
    public boolean isMonthHeader = false;
    public boolean isNoti = false;
    public String notiMessage = "";
    public boolean isShowmore = false;
    //indicate message is a clone of the first message to FutureMe
    public boolean isFirst = false;
    //indicate new message, "false" by default
    public boolean isNew = false;
    /**
     * Boxed with no initializer, so it is null until assigned.
     */
    public Long notiTime;
    public String notiHeader = "";
    public String notiButton = "";


    /**
     * Gson uses this constructor when parsing server replies, so JSON keys that are missing keep
     * these empty strings and zeros.
     */
    public MessageVO() {
        to_timestamp = 0;
        subject = "";
        from_timestamp = 0;
        content = "";
        fid_sender = "";
        fid_receiver = "";
        sender_name = "";
        receiver_name = "";
    }

    /**
     * Sets the content fields only, so every flag keeps its default and a caller needing isFirst
     * or a header must set it afterwards.
     */
    public MessageVO(long to_timestamp, String subject, long from_timestamp, String content, String fid_sender, String fid_receiver, String sender_name, String receiver_name) {
        super();
        this.to_timestamp = to_timestamp;
        this.subject = subject;
        this.from_timestamp = from_timestamp;
        this.content = content;
        this.fid_sender = fid_sender;
        this.fid_receiver = fid_receiver;
        this.sender_name = sender_name;
        this.receiver_name = receiver_name;
    }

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

    public long getTo_timestamp() {
        return to_timestamp;
    }

    public void setTo_timestamp(long to_timestamp) {
        this.to_timestamp = to_timestamp;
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
