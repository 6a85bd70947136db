package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for one detail-page section. Every non-transient field must be serializable
 * for writeObject to succeed.
 */
public class AppDetailData implements Serializable{

    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to read back.
     */
    private static final long serialVersionUID = 8823080943212310528L;

	private int id;
	
	/**
	 * Starts at -1 until setIndex is called.
	 */
	private int index = -1;
	
	/**
	 * Starts at -2, a value distinct from index's -1 default.
	 */
	private int position = -2;
	
	private int type;
	
	private int flag;
	
	private String title;
	
	private String subtitle;
	
	private String summary;
	
	private String content;
	
	private String source;
	
	private int count;
	
	private String url;
	
	private String text;
	
	private String label;
	
	private String extra;
	
	/**
	 * AppBean2 must be serializable, or a non-null value makes serialization throw
	 * NotSerializableException.
	 */
	private AppBean2 appBean;
	
	private boolean visible;
	
	private boolean enabled = false;

	
	/**
	 * Starts empty, never null. Its AppInfo elements must also be serializable.
	 */
	private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
	
	/**
	 * Starts at -1 until setMode is called.
	 */
	private int mode = -1;
	
	 private int level;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
		
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return this.position;
	}
	

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public AppBean2 getAppBean() {
		return appBean;
	}

	public void setAppBean(AppBean2 appBean) {
		this.appBean = appBean;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	
}
