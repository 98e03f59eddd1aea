/*
 * Holds a document id together with a collected text and the time it was marked, as plain fields
 * set through the constructor or the setters.
 */
package cn.talvizo.silkroad.db;

public class CollectArticleInfo {
	private String docId;
	private String text;
	private String markTime;
	
	public CollectArticleInfo(){
		
	}
	/**
	 * Arguments go in the order document id, text, mark time; the no-argument constructor leaves
	 * all three null.
	 */
	public CollectArticleInfo(String docId, String text, String markTime){
		this.docId = docId;
		this.text = text;
		this.markTime = markTime;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMarkTime() {
		return markTime;
	}
	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}

}
