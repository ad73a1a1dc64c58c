/*
 * Plain bean for one carousel entry: an image path, a link and a name. All three are unvalidated
 * strings that stay null until set.
 */
package com.veldarel.ifwApp.bean;

/**
 * 首页轮播图的一项
 */
public class ViewPagerLink {

	private String path;
	private String link;
	private String name;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
