package cn.talvizo.silkroad.db;

/** A cached journey page (greenDAO entity of JourneyInfoDao): its type and the JSON text. */
public class JourneyInfo {

    private String type;
    private String text;

    /**
     * The only constructor, so both fields are given together. Either may be null, since nothing
     * here checks them.
     */
    public JourneyInfo(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
