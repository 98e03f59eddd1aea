/*
 * Holds one language detail entry: its id, source and target text, audio path, collect time and
 * two nullable flags. LanguageDetailItemDao reads and writes these column by column.
 */
package cn.talvizo.silkroad.db;

import android.text.TextUtils;

public class LanguageDetailItem {

    /**
     * Primary key. DatabaseManager.getDetailItems selects entries whose id lies between a
     * six-character language id followed by "000" and by "999".
     */
    private String id;

    private String textSrc;

    private String textDes;

    private String audioPath;

    private String collectTime;

    /**
     * Boxed so that a NULL column can stay null; the DAO then leaves that slot unbound on write.
     */
    private Boolean isCollect;
    
    private Boolean isSyncServer;

    public LanguageDetailItem() {
    }

    public LanguageDetailItem(String id) {
        this.id = id;
    }

    public LanguageDetailItem(String id, String textSrc, String textDes, String audioPath, String collectTime, Boolean isCollect, Boolean isSyncServer) {
        this.id = id;
        this.textSrc = textSrc;
        this.textDes = textDes;
        this.audioPath = audioPath;
        this.collectTime = collectTime;
        this.isCollect = isCollect;
        this.isSyncServer = isSyncServer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public Boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Boolean isCollect) {
        this.isCollect = isCollect;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their ids match as strings, so two items with null ids are also
        // equal; all other fields are ignored.
        return o != null && o instanceof LanguageDetailItem ? TextUtils.equals(this.id, ((LanguageDetailItem) o).id) : false;
    }

	public Boolean getIsSyncServer() {
		return isSyncServer;
	}

	public void setIsSyncServer(Boolean isSyncServer) {
		this.isSyncServer = isSyncServer;
	}
    
}
