/*
 * Holds one downloadable language entry as plain mutable fields: descriptive text, image and
 * download URLs, a version, and download and collection status with sizes. Every field is a boxed
 * type, so each one can be null, and a newly built item leaves unset every field its chosen
 * constructor does not assign. Two items count as equal when their ids match, whatever their other
 * fields hold.
 */
package cn.talvizo.silkroad.db;

import android.text.TextUtils;

public class LanguageItem {
	
	private String id;
	private String name;
	private String content;
	private String picUrl;
	private String thumbUrl;
	private String downloadUrl;
	private String collectItems;
	
	/**
	 * The boxed types here mean each status reads back as null until a setter or the full
	 * constructor assigns it, and unboxing a null one throws NullPointerException.
	 */
	private String version;
	private Boolean isDownloaded;
	private Integer downloadState;
	private Boolean isCollect;
	private Integer fileSize;
	private Integer downloadSize;

	public LanguageItem() {
	}

	/**
	 * Builds an item that carries only its id, which is enough for equals to match it against a
	 * full item with the same id.
	 */
	public LanguageItem(String id) {
		this.id = id;
	}

	public LanguageItem(String id, String name, String content, String picUrl, String thumbUrl, String downloadUrl,
			String collectItems, String version, Boolean isDownloaded, Integer downloadState, Boolean isCollect, Integer fileSize, Integer downloadSize) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.picUrl = picUrl;
		this.thumbUrl = thumbUrl;
		this.downloadUrl = downloadUrl;
		this.collectItems = collectItems;
		this.version = version;
		this.isDownloaded = isDownloaded;
		this.downloadState = downloadState;
		this.isCollect = isCollect;
		this.fileSize = fileSize;
		this.downloadSize = downloadSize;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCollectItems() {
		return collectItems;
	}

	public void setCollectItems(String collectItems) {
		this.collectItems = collectItems;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Boolean getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(Boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	public Boolean getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(Boolean isCollect) {
		this.isCollect = isCollect;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(Integer downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * Compares ids with TextUtils.equals, which treats two null ids as equal, so two items that
	 * both lack an id are equal to each other.
	 */
	@Override
	public boolean equals(Object object) {
		return object != null
				&& (object instanceof LanguageItem)
				&& TextUtils.equals(id, ((LanguageItem) object).id);
	}

}
