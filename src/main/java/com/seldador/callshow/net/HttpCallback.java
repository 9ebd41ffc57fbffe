package com.seldador.callshow.net;

import java.io.BufferedReader;
import java.io.InputStream;

public interface HttpCallback {

	/**
	 * 回调返回流
	 * 
	 * @param is 返回的流
	 * @param contentLength 流数据大小
	 */
	public void onStreamResponse(InputStream is, int contentLength);

	/**
	 * 回调返回文本
	 * 
	 * @param reader 包装后的字符流
	 */
	public void onTextResponse(BufferedReader reader);
}
