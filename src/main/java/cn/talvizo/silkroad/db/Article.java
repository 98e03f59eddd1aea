package cn.talvizo.silkroad.db;

/** A cached feed page (greenDAO entity of ArticleDao): the feed's type and the answer's JSON. */
public class Article {

    private String type;
    private String text;

    /**
     * Lets an entity be built empty and then filled through the setters.
     */
    public Article() {
    }

    public Article(String type, String text) {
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
