/*
 * A plain string map with a fixed serialVersionUID; SAXPraserHelper fills it.
 */
package com.jalvilio.beans;

import java.util.HashMap;

/**
 * 微信 &lt;xml&gt; 回复的各个字段（return_code、prepay_id 等），以元素名为键
 */
public class Xml extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
