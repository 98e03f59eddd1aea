/*
 * Holds one collected text pair, a source text and a destination text with their codes, plus a
 * term id, a server-sync flag and a collection time, all as nullable fields. LanguageOnlineItemDao
 * maps it to and from one table row and uses key as the primary key.
 */
package cn.talvizo.silkroad.db;

import android.text.TextUtils;

public class LanguageOnlineItem {
	
	private String key;
	private String textSrc;
	private String textDes;
	private String srcCode;
	private String desCode;
	private String termId;
	private Boolean isSyncServer;
	private String collectTime;

	public LanguageOnlineItem() {
	}

	public LanguageOnlineItem(String key) {
		this.key = key;
	}

	/**
	 * The parameter order matches the column order the DAO reads, so readEntity can build an
	 * instance in a single call.
	 */
	public LanguageOnlineItem(String key, String textSrc, String textDes, String srcCode, String desCode, String termId,
			Boolean isSyncServer, String collectTime) {
		this.key = key;
		this.textSrc = textSrc;
		this.textDes = textDes;
		this.srcCode = srcCode;
		this.desCode = desCode;
		this.termId = termId;
		this.isSyncServer = isSyncServer;
		this.collectTime = collectTime;
	}


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTextSrc() {
		return textSrc;
	}

	public void setTextSrc(String textSrc) {
		this.textSrc = textSrc;
	}

	public String getTextDes() {
		return textDes;
	}

	public void setTextDes(String textDes) {
		this.textDes = textDes;
	}

	public String getSrcCode() {
		return srcCode;
	}

	public void setSrcCode(String srcCode) {
		this.srcCode = srcCode;
	}

	public String getDesCode() {
		return desCode;
	}

	public void setDesCode(String desCode) {
		this.desCode = desCode;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public Boolean getIsSyncServer() {
		return isSyncServer;
	}

	public void setIsSyncServer(Boolean isSyncServer) {
		this.isSyncServer = isSyncServer;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	/**
	 * Equality rests on key alone, the same value the DAO uses as primary key, and two items whose
	 * keys are both null are equal.
	 */
	@Override
	public boolean equals(Object object) {
		return object != null
				&& (object instanceof LanguageOnlineItem)
				&& TextUtils.equals(key, ((LanguageOnlineItem) object).key);
	}

}
