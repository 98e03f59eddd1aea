/*
 * Holds one collected piece of text together with the time it was marked, with no key field;
 * ColllectArticleDao stores it as a row of the COLLECTARTICLE table.
 */
package cn.talvizo.silkroad.db;

public class CollectArticle {

    /** Not-null value. */
	private String text;
	private String markTime;

    public String getMarkTime() {
		return markTime;
	}

	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}

	public CollectArticle() {
    }

    public CollectArticle(String text, String markTime) {
        this.text = text;
        this.markTime = markTime;       
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
